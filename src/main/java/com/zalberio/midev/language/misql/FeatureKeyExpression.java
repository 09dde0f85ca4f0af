package com.zalberio.midev.language.misql;

public class FeatureKeyExpression implements IExpression {
    public String getName() {
        throw new UnsupportedOperationException();
    }
}
