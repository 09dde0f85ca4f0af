/*
 * Turns a v1 JAXB feature collection back into an in-memory feature collection whose metadata
 * reuses the given metadata's attribute definitions and primary key metadata. Each incoming value
 * is matched to a definition by name, decoded by AttributeUnmarshaller and stored in input order.
 * A feature keeps its key as a Key when one is present.
 */
package com.zalberio.midev.feature.jaxb.v1;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.Key;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.service.featurecollection.v1.AttributeValue;
import com.zalberio.midev.service.featurecollection.v1.FeatureCollection;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a v1 feature collection into features of a table's metadata.
 */
public final class FeatureCollectionUnmarshaller {
    private FeatureCollectionUnmarshaller() {
    }

    /**
     * Each value is stored under the name of the metadata's attribute it names; a name the
     * metadata lacks raises IllegalArgumentException.
     */
    public static IFeatureCollection unmarshal(FeatureCollection fc, IFeatureMetadata metadata) {
        com.zalberio.midev.feature.impl.FeatureCollection result = new com.zalberio.midev.feature.impl.FeatureCollection(
                new FeatureMetadata(metadata.getAttributeDefinitions(), metadata.getPrimaryKeyMetadata()));
        for (com.zalberio.midev.service.featurecollection.v1.Feature feature : fc.getFeature()) {
            // LinkedHashMap keeps the incoming order. A repeated name keeps its first position,
            // but the later value replaces the earlier one.
            Map<String, AllType> values = new LinkedHashMap<>();
            for (AttributeValue value : feature.getAttribute()) {
                // A value with no name fails just like an unknown name, instead of reaching the
                // lookup with null.
                IAttributeDefinition definition = value.getName() == null ? null : metadata.getAttributeDefinitions().get(value.getName());
                if (definition == null) {
                    throw new IllegalArgumentException("Unknown attribute: " + value.getName());
                }
                // Stored under the definition's name rather than the incoming one, so map keys
                // follow the metadata's spelling.
                values.put(definition.getName(), AttributeUnmarshaller.unmarshal(value));
            }
            // A missing key gives a feature with a null key. Attributes absent from the input are
            // simply absent from the map.
            result.add(new Feature(feature.getKey() == null ? null : Key.valueOf(feature.getKey()), values));
        }
        return result;
    }
}
