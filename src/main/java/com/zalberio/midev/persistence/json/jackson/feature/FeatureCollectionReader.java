package com.zalberio.midev.persistence.json.jackson.feature;

public class FeatureCollectionReader {
    public FeatureCollection read(String json) {
        throw new UnsupportedOperationException();
    }
}
