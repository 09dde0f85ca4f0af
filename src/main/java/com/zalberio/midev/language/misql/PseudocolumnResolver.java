package com.zalberio.midev.language.misql;

import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;

import java.util.List;

/**
 * Resolves the pseudocolumns "Key" (the single primary-key attribute) and "Obj" (the first
 * geometry attribute), matched ignoring case.
 */
public class PseudocolumnResolver {
    private static final String KEY = "Key";
    private static final String OBJ = "Obj";

    private final AttributeDefinitionCollection m_definitions;
    private final PrimaryKeyMetadata m_primaryKeyMetadata;

    public PseudocolumnResolver(AttributeDefinitionCollection definitions, PrimaryKeyMetadata primaryKeyMetadata) {
        m_definitions = definitions;
        m_primaryKeyMetadata = primaryKeyMetadata;
    }

    /**
     * A FeatureKeyExpression for "Key", a FeatureAttributeExpression for "Obj"; any other
     * expression, or a pseudocolumn the table cannot resolve, comes back unchanged.
     */
    public IExpression resolve(IExpression expression) {
        if (!(expression instanceof IdentifierExpression)) {
            return expression;
        }
        String name = ((IdentifierExpression) expression).getName();
        if (KEY.equalsIgnoreCase(name) && m_primaryKeyMetadata != null && m_primaryKeyMetadata.getAttributeNames().size() == 1) {
            return new FeatureKeyExpression(m_primaryKeyMetadata.getAttributeNames().get(0));
        }
        if (OBJ.equalsIgnoreCase(name)) {
            List<IGeometryAttributeDefinition> geometries = FeatureUtilities.getAllGeometryAttributeDefinition(m_definitions);
            if (!geometries.isEmpty()) {
                return new FeatureAttributeExpression(geometries.get(0));
            }
        }
        return expression;
    }

    public static boolean isPseudoColumn(String name) {
        return KEY.equalsIgnoreCase(name) || OBJ.equalsIgnoreCase(name);
    }
}
