package com.zalberio.midev.service.common.json.mapping.style.v1;

import com.zalberio.midev.service.common.json.GeoJsonObject;

/**
 * A JSON object whose "type" is "Style", kept as its JSON text.
 */
public class Style extends GeoJsonObject {
    private final String m_json;

    public Style(String json) {
        m_json = json;
    }

    @Override
    public String getType() {
        return "Style";
    }

    public String getJson() {
        return m_json;
    }
}
