package com.zalberio.midev.feature;

/**
 * Features with the metadata that describes them.
 */
public interface IFeatureCollection extends Iterable<IFeature> {
    IFeatureCollectionMetadata getMetadata();
}
