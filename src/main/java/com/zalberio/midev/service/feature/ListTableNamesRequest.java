package com.zalberio.midev.service.feature;

public class ListTableNamesRequest {
    public void setLocale(String locale) {
    }

    public String getLocale() {
        throw new UnsupportedOperationException();
    }

    public void setTableType(String tableType) {
    }

    public String getTableType() {
        throw new UnsupportedOperationException();
    }
}
