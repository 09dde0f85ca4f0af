package com.zalberio.midev.language.misql;

import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

public class PseudocolumnResolver {
    public PseudocolumnResolver(AttributeDefinitionCollection definitions, PrimaryKeyMetadata primaryKeyMetadata) {
    }

    public IExpression resolve(IExpression expression) {
        throw new UnsupportedOperationException();
    }

    public static boolean isPseudoColumn(String name) {
        throw new UnsupportedOperationException();
    }
}
