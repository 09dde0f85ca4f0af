package com.zalberio.midev.service.feature.json;

import com.zalberio.midev.feature.IFeatureMetadata;

/**
 * The description of one named table: its metadata and, for a view, its definition. This store
 * has no geohash index or raster metadata.
 */
public class DescribeTableResponse {
    private final String m_tableName;
    private final IFeatureMetadata m_tableMetaData;
    private final String m_viewTableMetadata;

    public DescribeTableResponse(String tableName, IFeatureMetadata tableMetaData, String viewTableMetadata) {
        m_tableName = tableName;
        m_tableMetaData = tableMetaData;
        m_viewTableMetadata = viewTableMetadata;
    }

    public String getTableName() {
        return m_tableName;
    }

    public IFeatureMetadata getTableMetaData() {
        return m_tableMetaData;
    }

    public Object getGeoHashIndexMetadata() {
        return null;
    }

    public Object getRasterMetadata() {
        return null;
    }

    /**
     * The SQL definition of a view, or null for a table.
     */
    public String getViewTableMetadata() {
        return m_viewTableMetadata;
    }
}
