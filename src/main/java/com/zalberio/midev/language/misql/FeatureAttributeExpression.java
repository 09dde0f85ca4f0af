/*
 * Expression bound to one attribute definition; PseudocolumnResolver produces it for Obj with the
 * table's first geometry attribute.
 */
package com.zalberio.midev.language.misql;

import com.zalberio.midev.feature.IAttributeDefinition;

/**
 * An expression that refers to a feature attribute.
 */
public class FeatureAttributeExpression implements IExpression {
    private final IAttributeDefinition m_attributeDefinition;

    public FeatureAttributeExpression(IAttributeDefinition attributeDefinition) {
        m_attributeDefinition = attributeDefinition;
    }

    public IAttributeDefinition getAttributeDefinition() {
        return m_attributeDefinition;
    }
}
