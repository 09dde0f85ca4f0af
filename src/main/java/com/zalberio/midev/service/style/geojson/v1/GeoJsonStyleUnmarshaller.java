package com.zalberio.midev.service.style.geojson.v1;

import com.zalberio.midev.service.common.json.mapping.style.v1.Style;

public final class GeoJsonStyleUnmarshaller {
    public static String unmarshal(Style style) {
        throw new UnsupportedOperationException();
    }
}
