package com.zalberio.midev.service.common.geojson.v1;

import com.zalberio.midev.service.common.json.GeoJsonObject;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * A parsed GeoJSON geometry: its type, its coordinates as a JSON tree, and the name of its "crs"
 * when it has one.
 */
public class GeometryObject extends GeoJsonObject {
    private final String m_type;
    private final JsonNode m_coordinates;
    private final String m_crs;

    /**
     * Reads a GeoJSON geometry object; Jackson also binds GeometryObject members through it. A node
     * that is not an object with a "type" raises IllegalArgumentException. The coordinates are
     * checked when the geometry is unmarshalled.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public GeometryObject(JsonNode node) {
        if (node == null || !node.path("type").isTextual()) {
            throw new IllegalArgumentException("Invalid GeoJSON geometry: " + node);
        }
        m_type = node.get("type").textValue();
        m_coordinates = node.get("coordinates");
        m_crs = node.path("crs").path("properties").path("name").textValue();
    }

    @Override
    public String getType() {
        return m_type;
    }

    public JsonNode getCoordinates() {
        return m_coordinates;
    }

    /**
     * The name in {"crs":{"type":"name","properties":{"name":"epsg:3857"}}}; null when absent.
     */
    public String getCrs() {
        return m_crs;
    }
}
