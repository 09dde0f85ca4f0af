/*
 * Static factory for geometry attribute definitions. GeometryAttributeDefinition's constructor is
 * package-private, so code outside this package builds them through here.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.geometry.SpatialInfo;

/**
 * Creates attribute definitions.
 */
public final class AttributeDefinitionFactory {
    private AttributeDefinitionFactory() {
    }

    public static IGeometryAttributeDefinition createFeatureGeometryAttributeDefinition(String name, SpatialInfo spatialInfo,
                                                                                       boolean nullable, boolean readOnly,
                                                                                       Object defaultStyle,
                                                                                       Object defaultStyleAttribute,
                                                                                       Object dataSourceAttributeMetadata) {
        // Arguments pass through unchanged and the type is set to GEOMETRY by the constructor;
        // nothing here checks spatialInfo or the style objects for null.
        return new GeometryAttributeDefinition(name, spatialInfo, nullable, readOnly, defaultStyle, defaultStyleAttribute,
                                               dataSourceAttributeMetadata);
    }
}
