package com.zalberio.midev.language.misql;

public final class ExpressionFactory {
    public static IExpression createIdentifierExpression(String name) {
        throw new UnsupportedOperationException();
    }
}
