package com.zalberio.midev.service.feature;

import com.zalberio.midev.service.table.v1.TableMetadata;

public class DescribeTableResponse {
    public TableMetadata getTableMetaData() {
        throw new UnsupportedOperationException();
    }
}
