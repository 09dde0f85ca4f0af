package com.zalberio.midev.service.common.json.serializer.v1;

import com.zalberio.midev.service.common.json.GeoJsonObject;

public final class GeoJsonObjectDeserializer {
    public static GeoJsonObject deserializeGeoJsonObject(String json) {
        throw new UnsupportedOperationException();
    }
}
