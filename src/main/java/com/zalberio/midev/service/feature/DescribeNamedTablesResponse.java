/*
 * Holds per-table descriptions; the constructor keeps the given list reference, so later changes
 * to that list show through getTables.
 */
package com.zalberio.midev.service.feature;

import com.zalberio.midev.service.feature.json.DescribeTableResponse;

import java.util.List;

/**
 * The descriptions of several named tables, in request order.
 */
public class DescribeNamedTablesResponse {
    private final List<DescribeTableResponse> m_tables;

    public DescribeNamedTablesResponse(List<DescribeTableResponse> tables) {
        m_tables = tables;
    }

    public List<DescribeTableResponse> getTables() {
        return m_tables;
    }
}
