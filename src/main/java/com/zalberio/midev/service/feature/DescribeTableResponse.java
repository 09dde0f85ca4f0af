/*
 * Wraps one table's metadata; the constructor keeps the given reference, which the getter returns
 * unchanged, null included.
 */
package com.zalberio.midev.service.feature;

import com.zalberio.midev.service.table.v1.TableMetadata;

/**
 * The v1 metadata of one named table.
 */
public class DescribeTableResponse {
    private final TableMetadata m_tableMetaData;

    public DescribeTableResponse(TableMetadata tableMetaData) {
        m_tableMetaData = tableMetaData;
    }

    public TableMetadata getTableMetaData() {
        return m_tableMetaData;
    }
}
