/*
 * Static factory that creates unresolved identifier expressions from names.
 */
package com.zalberio.midev.language.misql;

/**
 * Creates expressions.
 */
public final class ExpressionFactory {
    private ExpressionFactory() {
    }

    public static IExpression createIdentifierExpression(String name) {
        return new IdentifierExpression(name);
    }
}
