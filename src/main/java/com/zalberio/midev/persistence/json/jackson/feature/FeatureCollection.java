package com.zalberio.midev.persistence.json.jackson.feature;

import com.zalberio.midev.persistence.json.jackson.attribute.type.AbstractDataType;
import java.io.Serializable;
import java.util.List;

public class FeatureCollection implements Serializable {
    public List<AbstractDataType> getMetadata() {
        throw new UnsupportedOperationException();
    }

    public List<Feature> getFeatures() {
        throw new UnsupportedOperationException();
    }

    public void setFeatures(List<Feature> features) {
    }
}
