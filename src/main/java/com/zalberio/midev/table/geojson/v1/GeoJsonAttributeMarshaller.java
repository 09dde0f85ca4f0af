package com.zalberio.midev.table.geojson.v1;

import com.zalberio.midev.feature.impl.AllType;

public final class GeoJsonAttributeMarshaller {
    public static Object marshal(AllType value) {
        throw new UnsupportedOperationException();
    }
}
