package com.zalberio.midev.persistence.json.jackson.feature;

import com.zalberio.midev.persistence.json.jackson.attribute.type.AbstractDataType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A parsed GeoJSON feature collection: optional metadata, the features and an optional crs.
 */
public class FeatureCollection implements Serializable {
    private List<AbstractDataType> m_metadata;
    private List<Feature> m_features = new ArrayList<>();
    private Map<String, Object> m_crs;

    /**
     * The "Metadata" entries, or null when the body has none.
     */
    public List<AbstractDataType> getMetadata() {
        return m_metadata;
    }

    public void setMetadata(List<AbstractDataType> metadata) {
        m_metadata = metadata;
    }

    public List<Feature> getFeatures() {
        return m_features;
    }

    public void setFeatures(List<Feature> features) {
        m_features = features;
    }

    public Map<String, Object> getCrs() {
        return m_crs;
    }

    public void setCrs(Map<String, Object> crs) {
        m_crs = crs;
    }
}
