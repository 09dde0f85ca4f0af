package com.zalberio.midev.service.feature;

import java.util.List;

public class DescribeNamedTablesRequest {
    public void setNamedTables(List<String> namedTables) {
    }

    public List<String> getNamedTables() {
        throw new UnsupportedOperationException();
    }

    public String getLocale() {
        throw new UnsupportedOperationException();
    }
}
