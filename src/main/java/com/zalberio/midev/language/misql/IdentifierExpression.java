package com.zalberio.midev.language.misql;

/**
 * An identifier: a name that is not yet resolved to an attribute or key.
 */
public class IdentifierExpression implements IExpression {
    private final String m_name;

    public IdentifierExpression(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }
}
