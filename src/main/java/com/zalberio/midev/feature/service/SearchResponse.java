package com.zalberio.midev.feature.service;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;

/**
 * A search result handed to the REST layer: metadata, an open cursor, the total count and the
 * response coordinate system (null keeps the table's).
 */
public class SearchResponse {
    private final IFeatureCollectionMetadata m_metadata;
    private final ICursor m_cursor;
    private final long m_totalCount;
    private final CoordSys m_coordSys;

    public SearchResponse(IFeatureCollectionMetadata metadata, ICursor cursor, long totalCount, CoordSys coordSys) {
        m_metadata = metadata;
        m_cursor = cursor;
        m_totalCount = totalCount;
        m_coordSys = coordSys;
    }

    public IFeatureCollectionMetadata getMetadata() {
        return m_metadata;
    }

    public ICursor getCursor() {
        return m_cursor;
    }

    public long getTotalCount() {
        return m_totalCount;
    }

    public CoordSys getCoordSys() {
        return m_coordSys;
    }
}
