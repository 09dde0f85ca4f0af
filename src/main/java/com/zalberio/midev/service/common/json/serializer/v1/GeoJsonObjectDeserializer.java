package com.zalberio.midev.service.common.json.serializer.v1;

import com.zalberio.midev.service.common.geojson.v1.GeometryObject;
import com.zalberio.midev.service.common.json.GeoJsonObject;
import com.zalberio.midev.service.common.json.mapping.style.v1.Style;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Parses JSON text into a GeoJSON geometry or a style.
 */
public final class GeoJsonObjectDeserializer {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private GeoJsonObjectDeserializer() {
    }

    /**
     * A GeometryObject for the types Point, LineString, Polygon, MultiPoint, MultiLineString and
     * MultiPolygon, a Style for "Style". Other types and bad JSON raise IllegalArgumentException.
     */
    public static GeoJsonObject deserializeGeoJsonObject(String json) {
        JsonNode node;
        try {
            node = MAPPER.readTree(json);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Invalid GeoJSON: " + e.getOriginalMessage(), e);
        }
        String type = node == null ? "" : node.path("type").asText();
        switch (type) {
            case "Point":
            case "LineString":
            case "Polygon":
            case "MultiPoint":
            case "MultiLineString":
            case "MultiPolygon":
                return new GeometryObject(node);
            case "Style":
                return new Style(node.toString());
            default:
                throw new IllegalArgumentException("Unsupported GeoJSON object type: " + type);
        }
    }
}
