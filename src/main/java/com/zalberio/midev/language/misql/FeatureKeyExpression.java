package com.zalberio.midev.language.misql;

/**
 * An expression that refers to the feature key, held in the named key attribute.
 */
public class FeatureKeyExpression implements IExpression {
    private final String m_name;

    public FeatureKeyExpression(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }
}
