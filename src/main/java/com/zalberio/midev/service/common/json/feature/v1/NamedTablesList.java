package com.zalberio.midev.service.common.json.feature.v1;

import java.util.List;

public class NamedTablesList {
    public List<String> getNamedTablesList() {
        throw new UnsupportedOperationException();
    }
}
