package com.zalberio.midev.service.feature;

import java.util.Collections;
import java.util.List;

/**
 * The keys of the inserted features and how many were inserted.
 */
public class InsertFeaturesResponse {
    private final List<String> m_keys;
    private final Long m_count;

    public InsertFeaturesResponse(List<String> keys, Long count) {
        m_keys = keys == null ? Collections.<String>emptyList() : keys;
        m_count = count;
    }

    public List<String> getKeys() {
        return m_keys;
    }

    public Long getCount() {
        return m_count;
    }
}
