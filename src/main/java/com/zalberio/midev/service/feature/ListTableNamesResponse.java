package com.zalberio.midev.service.feature;

import java.util.List;

public class ListTableNamesResponse {
    public void setTables(List<String> tables) {
    }

    public List<String> getTables() {
        throw new UnsupportedOperationException();
    }
}
