package com.zalberio.midev.service.feature;

import java.util.List;

public class InsertFeaturesResponse {
    public InsertFeaturesResponse(List<String> keys, Long count) {
    }

    public List<String> getKeys() {
        throw new UnsupportedOperationException();
    }
}
