/*
 * Parses GeoJSON FeatureCollection text into a FeatureCollection. read checks the root and its
 * "features" array, fills the collection's crs and metadata, then hands each array element to
 * readFeature, which builds one Feature from its geometry, properties, id, crs and bbox. toMap
 * serves both levels and turns an optional object member into a map. Every conversion uses the
 * mapper from ObjectMapperFactory.defaultInstance. Any IllegalArgumentException raised while the
 * result is built is rethrown as GeoJSONException with its message kept.
 */
package com.zalberio.midev.persistence.json.jackson.feature;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalberio.midev.persistence.json.GeoJSONException;
import com.zalberio.midev.persistence.json.jackson.ObjectMapperFactory;
import com.zalberio.midev.persistence.json.jackson.attribute.type.AbstractDataType;
import com.zalberio.midev.service.common.geojson.v1.GeometryObject;
import com.zalberio.midev.service.common.json.GeoJsonObject;
import com.zalberio.midev.service.common.json.serializer.v1.GeoJsonObjectDeserializer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a GeoJSON FeatureCollection body:
 * {"type":"FeatureCollection","crs":{…},"Metadata":[{"name":…,"type":…,"srs":…}],
 * "features":[{"type":"Feature","id":…,"geometry":{…},"properties":{…},"crs":{…},"bbox":[…]}]}.
 * "crs", "Metadata", "id", "geometry", "properties" and "bbox" are optional.
 */
public class FeatureCollectionReader {
    /**
     * Type token so convertValue yields a generic Map<String, Object> instead of a raw type.
     */
    private static final TypeReference<Map<String, Object>> MAP = new TypeReference<Map<String, Object>>() { };
    /**
     * Type token that binds the "Metadata" array to a list of AbstractDataType.
     */
    private static final TypeReference<List<AbstractDataType>> METADATA = new TypeReference<List<AbstractDataType>>() { };

    /**
     * Parses the body. Malformed input raises GeoJSONException.
     */
    public FeatureCollection read(String json) {
        ObjectMapper mapper = ObjectMapperFactory.defaultInstance();
        JsonNode root;
        try {
            // A null body is parsed as empty text, which yields either no root or a node without a
            // "type", so the check below rejects it.
            root = mapper.readTree(json == null ? "" : json);
        } catch (JsonProcessingException e) {
            throw new GeoJSONException("Invalid JSON: " + e.getOriginalMessage(), e);
        }
        // path and asText(null) return null for a missing or non-text "type", so an array root, an
        // object without "type" or {"type":"Feature"} all fail this single test.
        if (root == null || !"FeatureCollection".equals(root.path("type").asText(null))) {
            throw new GeoJSONException("The body is not a GeoJSON FeatureCollection.", null);
        }
        JsonNode features = root.get("features");
        if (features == null || !features.isArray()) {
            throw new GeoJSONException("The FeatureCollection has no \"features\" array.", null);
        }
        // convertValue and the geometry parser report bad values with IllegalArgumentException;
        // this block turns them into GeoJSONException so read fails in the same way as the checks
        // above.
        try {
            FeatureCollection result = new FeatureCollection();
            result.setCrs(toMap(mapper, root, "crs"));
            JsonNode metadata = root.get("Metadata");
            if (metadata != null && !metadata.isNull()) {
                result.setMetadata(mapper.convertValue(metadata, METADATA));
            }
            // Features are added in array order; an empty array gives a collection with no
            // features.
            for (JsonNode node : features) {
                result.getFeatures().add(readFeature(mapper, node));
            }
            return result;
        } catch (IllegalArgumentException e) {
            throw new GeoJSONException("Invalid FeatureCollection: " + e.getMessage(), e);
        }
    }

    private static Feature readFeature(ObjectMapper mapper, JsonNode node) {
        // A non-object element such as a number has no "type" path, so asText(null) gives null and
        // the element is rejected.
        if (!"Feature".equals(node.path("type").asText(null))) {
            throw new GeoJSONException("Each element of \"features\" must be a GeoJSON Feature.", null);
        }
        GeometryObject geometry = null;
        JsonNode geometryNode = node.get("geometry");
        if (geometryNode != null && !geometryNode.isNull()) {
            // The deserializer takes text, so the node is written back to JSON first. It accepts
            // only the six simple geometry types and "Style"; a GeometryCollection throws
            // IllegalArgumentException, which read wraps as "Invalid FeatureCollection".
            GeoJsonObject object = GeoJsonObjectDeserializer.deserializeGeoJsonObject(geometryNode.toString());
            // A {"type":"Style"} geometry passes the deserializer as a Style, so this check keeps
            // it from being used as a geometry.
            if (!(object instanceof GeometryObject)) {
                throw new GeoJSONException("The geometry of a feature is not a GeoJSON geometry.", null);
            }
            geometry = (GeometryObject) object;
        }
        Map<String, Object> properties = toMap(mapper, node, "properties");
        JsonNode id = node.get("id");
        // Missing or null properties become an empty insertion-ordered map, so a Feature never
        // gets null properties. The id is turned into a plain Java value, for example 7 becomes an
        // Integer and "a" a String, and a missing id becomes null.
        Feature feature = new Feature(geometry, properties == null ? new LinkedHashMap<>() : properties,
                                      id == null || id.isNull() ? null : mapper.convertValue(id, Object.class));
        feature.setCrs(toMap(mapper, node, "crs"));
        JsonNode bbox = node.get("bbox");
        if (bbox != null && !bbox.isNull()) {
            // Each bbox element must convert to a double; if one does not, convertValue throws
            // IllegalArgumentException, which read wraps.
            feature.setBbox(mapper.convertValue(bbox, double[].class));
        }
        return feature;
    }

    /**
     * The member as a map; null when it is absent or null.
     */
    private static Map<String, Object> toMap(ObjectMapper mapper, JsonNode parent, String name) {
        // An absent member and an explicit JSON null both give null. Any other non-object, such as
        // "crs":"epsg:4326", is rejected rather than ignored.
        JsonNode node = parent.get(name);
        if (node == null || node.isNull()) {
            return null;
        }
        if (!node.isObject()) {
            throw new GeoJSONException("\"" + name + "\" must be a JSON object.", null);
        }
        return mapper.convertValue(node, MAP);
    }
}
