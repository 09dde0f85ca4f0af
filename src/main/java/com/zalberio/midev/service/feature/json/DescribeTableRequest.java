package com.zalberio.midev.service.feature.json;

public class DescribeTableRequest {
    public void setTableName(String tableName) {
    }

    public String getTableName() {
        throw new UnsupportedOperationException();
    }

    public void setLocale(String locale) {
    }

    public String getLocale() {
        throw new UnsupportedOperationException();
    }
}
