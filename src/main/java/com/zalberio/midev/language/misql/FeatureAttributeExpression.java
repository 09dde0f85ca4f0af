package com.zalberio.midev.language.misql;

import com.zalberio.midev.feature.IAttributeDefinition;

public class FeatureAttributeExpression implements IExpression {
    public IAttributeDefinition getAttributeDefinition() {
        throw new UnsupportedOperationException();
    }
}
