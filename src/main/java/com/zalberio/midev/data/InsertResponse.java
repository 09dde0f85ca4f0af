/*
 * Holds the result of an insert: the keys of the new features and a separate row count.
 */
package com.zalberio.midev.data;

import com.zalberio.midev.feature.IKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys of inserted features and the number of rows inserted.
 */
public class InsertResponse {
    private final List<IKey> m_keys;
    private final long m_count;

    public InsertResponse(List<IKey> keys, long count) {
        m_keys = keys;
        m_count = count;
    }

    public List<IKey> getKeys() {
        return m_keys;
    }

    public List<String> getStringKeys() {
        List<String> keys = new ArrayList<>(m_keys.size());
        // Key order is kept, and each key's text comes from getValue. The count is stored
        // separately, so it need not equal the number of keys.
        for (IKey key : m_keys) {
            keys.add(key.getValue());
        }
        return keys;
    }

    public long getCount() {
        return m_count;
    }
}
