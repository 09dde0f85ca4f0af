package com.zalberio.midev.feature.jaxb.v1;

import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.service.featurecollection.v1.AttributeValue;

public final class AttributeUnmarshaller {
    public static AllType unmarshal(AttributeValue value) {
        throw new UnsupportedOperationException();
    }
}
