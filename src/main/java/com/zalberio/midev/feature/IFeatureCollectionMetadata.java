package com.zalberio.midev.feature;

/**
 * Metadata of a feature collection.
 */
public interface IFeatureCollectionMetadata extends IFeatureMetadata {
}
