/*
 * Holds one parsed GeoJSON feature. Its geometry, properties and id are fixed at construction,
 * while crs and bbox are set afterwards when present. FeatureCollectionConverter reads the
 * properties by attribute name and prefers the feature's crs name to the collection's.
 */
package com.zalberio.midev.persistence.json.jackson.feature;

import com.zalberio.midev.service.common.geojson.v1.GeometryObject;

import java.io.Serializable;
import java.util.Map;

/**
 * A parsed GeoJSON feature: its geometry, properties, id and optional crs and bbox.
 */
public class Feature implements Serializable {
    private final GeometryObject m_geometry;
    /**
     * The converter iterates over this map, so a null map raises NullPointerException there; a
     * null entry value becomes a typed null attribute value.
     */
    private final Map<String, Object> m_properties;
    private final Object m_id;
    private Map<String, Object> m_crs;
    /**
     * Stored by reference, so the caller's later changes to the array show through getBbox.
     */
    private double[] m_bbox;

    public Feature(GeometryObject geometry, Map<String, Object> properties, Object id) {
        m_geometry = geometry;
        m_properties = properties;
        m_id = id;
    }

    public GeometryObject getGeometry() {
        return m_geometry;
    }

    public Map<String, Object> getProperties() {
        return m_properties;
    }

    public Object getId() {
        return m_id;
    }

    /**
     * The GeoJSON named crs, {"type":"name","properties":{"name":"epsg:4326"}}, or null.
     */
    public Map<String, Object> getCrs() {
        return m_crs;
    }

    public void setCrs(Map<String, Object> crs) {
        m_crs = crs;
    }

    public double[] getBbox() {
        return m_bbox;
    }

    public void setBbox(double[] bbox) {
        m_bbox = bbox;
    }
}
