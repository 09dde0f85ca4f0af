/*
 * Static helper that filters an AttributeDefinitionCollection down to its geometry definitions.
 */
package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers over attribute definitions.
 */
public final class FeatureUtilities {
    private FeatureUtilities() {
    }

    /**
     * The geometry definitions in attribute order; empty when there are none.
     */
    public static List<IGeometryAttributeDefinition> getAllGeometryAttributeDefinition(AttributeDefinitionCollection definitions) {
        // A new list is built on each call, and callers such as PseudocolumnResolver and
        // FeatureCollectionConverter take get(0) as the first geometry attribute after checking
        // isEmpty.
        List<IGeometryAttributeDefinition> result = new ArrayList<>();
        for (IAttributeDefinition definition : definitions) {
            if (definition instanceof IGeometryAttributeDefinition) {
                result.add((IGeometryAttributeDefinition) definition);
            }
        }
        return result;
    }
}
