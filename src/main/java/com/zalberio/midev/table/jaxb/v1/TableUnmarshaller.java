package com.zalberio.midev.table.jaxb.v1;

import com.zalberio.midev.data.ITable;

public final class TableUnmarshaller {
    public static ITable unmarshal(String tableName) {
        throw new UnsupportedOperationException();
    }
}
