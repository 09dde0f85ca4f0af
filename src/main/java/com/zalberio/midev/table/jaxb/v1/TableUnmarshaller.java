package com.zalberio.midev.table.jaxb.v1;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.service.FeatureService;

/**
 * Resolves a table name of a request to the named table of the current feature service.
 */
public final class TableUnmarshaller {
    private TableUnmarshaller() {
    }

    public static ITable unmarshal(String tableName) {
        return FeatureService.getInstance().getNamedTable(tableName);
    }
}
