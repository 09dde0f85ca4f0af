package com.zalberio.midev.table.geojson;

import com.zalberio.midev.service.featurecollection.v1.AttributeValue;
import com.zalberio.midev.service.featurecollection.v1.ScalarAttributeDefinition;

public final class AttributeConverter {
    public static AttributeValue createAttributeValue(ScalarAttributeDefinition definition, String text) {
        throw new UnsupportedOperationException();
    }
}
