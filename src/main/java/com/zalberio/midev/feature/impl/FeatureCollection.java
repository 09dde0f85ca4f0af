/*
 * Keeps features in an ArrayList in the order add is called, together with the metadata that
 * describes them; iteration walks that list directly.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An in-memory feature collection.
 */
public class FeatureCollection implements IFeatureCollection {
    private final FeatureMetadata m_metadata;
    private final List<IFeature> m_features = new ArrayList<>();

    public FeatureCollection(FeatureMetadata metadata) {
        m_metadata = metadata;
    }

    public void add(IFeature feature) {
        m_features.add(feature);
    }

    public int size() {
        return m_features.size();
    }

    @Override
    public IFeatureCollectionMetadata getMetadata() {
        return m_metadata;
    }

    @Override
    public Iterator<IFeature> iterator() {
        // This is the list's own iterator, so calling add during iteration makes the next step
        // throw ConcurrentModificationException.
        return m_features.iterator();
    }
}
