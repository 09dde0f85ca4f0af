/*
 * Rewrites pseudocolumn names in a feature collection into the table's real attribute or key
 * names, using the table metadata. resolve renames metadata entries in place, then replaces every
 * feature with a copy whose property map uses the resolved names. Each name goes through
 * resolveAttributeName, which asks a PseudocolumnResolver to resolve it as an identifier and keeps
 * the original name when the result is neither an attribute nor a key expression.
 */
package com.zalberio.midev.service.feature.rest.v1;

import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.FeatureAttributeExpression;
import com.zalberio.midev.language.misql.FeatureKeyExpression;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.PseudocolumnResolver;
import com.zalberio.midev.persistence.json.jackson.attribute.type.AbstractDataType;
import com.zalberio.midev.persistence.json.jackson.feature.Feature;
import com.zalberio.midev.persistence.json.jackson.feature.FeatureCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class FeatureCollectionResolver {

    private FeatureCollectionResolver() {
    }

    public static void resolve(FeatureCollection fc, IFeatureMetadata iFeatureMetadata) {

        // Metadata is optional, and a null or empty list is skipped, while features are always
        // processed and so must be non-null.
        if (!CollectionUtils.isEmpty(fc.getMetadata())) {
            resolveFeatureCollectionMetadata(fc.getMetadata(), iFeatureMetadata);
        }

        resolveFeaturesProperties(fc, iFeatureMetadata);
    }

    private static void resolveFeatureCollectionMetadata(List<AbstractDataType> metadata, IFeatureMetadata iFeatureMetadata) {
        AttributeDefinitionCollection tableAttributeDefinitions = iFeatureMetadata.getAttributeDefinitions();
        for (AbstractDataType dataType : metadata) {
            String attributeName = dataType.getName();
            // A name that is already a table attribute is never rewritten, even if it also looks
            // like a pseudocolumn, so real columns take precedence.
            if (!tableAttributeDefinitions.contains(attributeName) && PseudocolumnResolver.isPseudoColumn(attributeName)) {
                String resolvedAttributeName = resolveAttributeName(attributeName, tableAttributeDefinitions, iFeatureMetadata.getPrimaryKeyMetadata());
                dataType.setName(resolvedAttributeName);
            }
        }
    }

    private static void resolveFeaturesProperties(FeatureCollection fc, IFeatureMetadata iFeatureMetadata) {
        List<Feature> features = new ArrayList<>();
        for (Feature feature : fc.getFeatures()) {
            Map<String, Object> properties = resolveFeatureProperties(feature.getProperties(), iFeatureMetadata);
            // Only geometry, id, resolved properties, crs and bbox are carried into the
            // replacement feature.
            Feature featureWithResolvedProperties = new Feature(feature.getGeometry(), properties, feature.getId());
            featureWithResolvedProperties.setCrs(feature.getCrs());
            featureWithResolvedProperties.setBbox(feature.getBbox());
            features.add(featureWithResolvedProperties);
        }
        // Clearing empties the original list object in place, so any other reference to it ends up
        // empty before the new list is installed.
        fc.getFeatures().clear();
        fc.setFeatures(features);
    }

    private static Map<String, Object> resolveFeatureProperties(Map<String, Object> properties, IFeatureMetadata iFeatureMetadata) {
        AttributeDefinitionCollection tableAttributeDefinitions = iFeatureMetadata.getAttributeDefinitions();
        // A HashMap does not keep property order, and if two keys resolve to the same name,
        // whichever is iterated last overwrites the other.
        Map<String, Object> newMap = new HashMap<>();

        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            String attributeName = entry.getKey();
            if (!tableAttributeDefinitions.contains(attributeName) && PseudocolumnResolver.isPseudoColumn(attributeName)) {
                String resolvedAttributeName = resolveAttributeName(attributeName, tableAttributeDefinitions, iFeatureMetadata.getPrimaryKeyMetadata());
                newMap.put(resolvedAttributeName, entry.getValue());
            } else {
                newMap.put(attributeName, entry.getValue());
            }
        }

        return newMap;
    }

    private static String resolveAttributeName(String attributeName, AttributeDefinitionCollection tableAttributeDefinitions, PrimaryKeyMetadata primaryKeyMetadata) {

        String resolvedAttributeName = attributeName;

        // A new resolver is built for every name, from the table's attribute definitions and
        // primary key metadata.
        PseudocolumnResolver pseudocolumnResolver = new PseudocolumnResolver(tableAttributeDefinitions, primaryKeyMetadata);

        // For example, if the resolver returns a FeatureKeyExpression the key's name is used; any
        // other expression type leaves attributeName unchanged.
        IExpression expression = pseudocolumnResolver.resolve(ExpressionFactory.createIdentifierExpression(attributeName));
        if (expression instanceof FeatureAttributeExpression) {
            resolvedAttributeName = ((FeatureAttributeExpression) expression).getAttributeDefinition().getName();
        } else if (expression instanceof FeatureKeyExpression) {
            resolvedAttributeName = ((FeatureKeyExpression) expression).getName();
        }

        return resolvedAttributeName;
    }
}
