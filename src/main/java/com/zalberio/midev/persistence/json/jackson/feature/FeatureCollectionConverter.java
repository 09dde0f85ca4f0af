package com.zalberio.midev.persistence.json.jackson.feature;

import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureMetadata;

public final class FeatureCollectionConverter {
    public static IFeatureCollection convert(FeatureCollection fc, IFeatureMetadata metadata) {
        throw new UnsupportedOperationException();
    }
}
