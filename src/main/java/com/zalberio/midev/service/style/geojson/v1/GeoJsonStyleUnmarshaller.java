package com.zalberio.midev.service.style.geojson.v1;

import com.zalberio.midev.service.common.json.mapping.style.v1.Style;

/**
 * Turns a parsed style into the value of a style attribute: its JSON text.
 */
public final class GeoJsonStyleUnmarshaller {
    private GeoJsonStyleUnmarshaller() {
    }

    public static String unmarshal(Style style) {
        return style.getJson();
    }
}
