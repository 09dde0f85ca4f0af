package com.zalberio.midev.persistence.json.jackson.feature;

import com.zalberio.midev.service.common.geojson.v1.GeometryObject;
import java.util.Map;

public class Feature {
    public Feature(GeometryObject geometry, Map<String, Object> properties, Object id) {
    }

    public GeometryObject getGeometry() {
        throw new UnsupportedOperationException();
    }

    public Map<String, Object> getProperties() {
        throw new UnsupportedOperationException();
    }

    public Object getId() {
        throw new UnsupportedOperationException();
    }

    public Map<String, Object> getCrs() {
        throw new UnsupportedOperationException();
    }

    public void setCrs(Map<String, Object> crs) {
    }

    public double[] getBbox() {
        throw new UnsupportedOperationException();
    }

    public void setBbox(double[] bbox) {
    }
}
