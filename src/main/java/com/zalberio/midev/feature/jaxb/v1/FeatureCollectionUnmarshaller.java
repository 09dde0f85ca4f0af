package com.zalberio.midev.feature.jaxb.v1;

import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.service.featurecollection.v1.FeatureCollection;

public final class FeatureCollectionUnmarshaller {
    public static IFeatureCollection unmarshal(FeatureCollection fc, IFeatureMetadata metadata) {
        throw new UnsupportedOperationException();
    }
}
