package com.zalberio.midev.feature.service;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;

/**
 * The result of a search: metadata, a cursor over the features, and the total count (-1 when not
 * computed).
 */
public class FeatureResultSet {
    private final IFeatureCollectionMetadata m_metadata;
    private final ICursor m_cursor;
    private final long m_totalCount;

    public FeatureResultSet(IFeatureCollectionMetadata metadata, ICursor cursor, long totalCount) {
        m_metadata = metadata;
        m_cursor = cursor;
        m_totalCount = totalCount;
    }

    public IFeatureCollectionMetadata getFeatureCollectionMetadata() {
        return m_metadata;
    }

    public ICursor getCursor() {
        return m_cursor;
    }

    public long getTotalCount() {
        return m_totalCount;
    }

    /**
     * Disposes the cursor. A second call does nothing.
     */
    public void dispose() {
        m_cursor.dispose();
    }
}
