/*
 * A GEOMETRY-typed attribute definition that adds a SpatialInfo, nullable and read-only flags, and
 * three untyped objects for the default style, style attribute and data source metadata. Outside
 * this package it can be made only through AttributeDefinitionFactory, since the constructor is
 * package-private, and every value is fixed at construction.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.geometry.SpatialInfo;

/**
 * A geometry attribute definition. Style and data source metadata are carried as given.
 */
public class GeometryAttributeDefinition extends AttributeDefinition implements IGeometryAttributeDefinition {
    private final SpatialInfo m_spatialInfo;
    private final boolean m_nullable;
    private final boolean m_readOnly;
    /**
     * These three are typed Object and kept by reference, with no checks or copies.
     */
    private final Object m_defaultStyle;
    private final Object m_defaultStyleAttribute;
    private final Object m_dataSourceAttributeMetadata;

    GeometryAttributeDefinition(String name, SpatialInfo spatialInfo, boolean nullable, boolean readOnly,
                                Object defaultStyle, Object defaultStyleAttribute, Object dataSourceAttributeMetadata) {
        // The type is always GEOMETRY, so no type argument is taken.
        super(name, AttributeType.GEOMETRY);
        m_spatialInfo = spatialInfo;
        m_nullable = nullable;
        m_readOnly = readOnly;
        m_defaultStyle = defaultStyle;
        m_defaultStyleAttribute = defaultStyleAttribute;
        m_dataSourceAttributeMetadata = dataSourceAttributeMetadata;
    }

    @Override
    public SpatialInfo getSpatialInfo() {
        return m_spatialInfo;
    }

    @Override
    public boolean isNullable() {
        return m_nullable;
    }

    @Override
    public boolean isReadOnly() {
        return m_readOnly;
    }

    @Override
    public Object getDefaultStyle() {
        return m_defaultStyle;
    }

    @Override
    public Object getDefaultStyleAttribute() {
        return m_defaultStyleAttribute;
    }

    @Override
    public Object getDataSourceAttributeMetadata() {
        return m_dataSourceAttributeMetadata;
    }
}
