/*
 * Delete request that names rows by their primary-key strings, adding that list to the table,
 * commit interval and locale kept by ModifyFeaturesRequest; the list is stored as passed.
 */
package com.zalberio.midev.service.feature.response.json.bean.delete;

import com.zalberio.midev.service.feature.response.json.bean.ModifyFeaturesRequest;

import java.util.List;

public final class DeleteByPrimaryKeyRequest extends ModifyFeaturesRequest {

    private final List<String> m_primaryKeys;

    public DeleteByPrimaryKeyRequest(List<String> keys, String table, Integer commitInterval, String locale) {
        super(table, commitInterval, locale);
        m_primaryKeys = keys;
    }

    public List<String> getPrimaryKeys() {
        return m_primaryKeys;
    }
}
