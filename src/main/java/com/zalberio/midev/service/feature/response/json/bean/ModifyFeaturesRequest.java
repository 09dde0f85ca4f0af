/*
 * Abstract base for modify requests aimed at one table. It holds the table name, a commit interval
 * and a locale, which subclasses pass up through the constructor.
 */
package com.zalberio.midev.service.feature.response.json.bean;

import java.io.Serializable;

public abstract class ModifyFeaturesRequest implements Serializable {

    private static final Integer DEFAULT_COMMIT_INTERVAL = 50;

    private final String m_table;
    private final Integer m_commitInterval;
    private final String m_locale;

    public ModifyFeaturesRequest(String table, Integer commitInterval, String locale) {
        m_table = table;
        // A null interval becomes 50, so getCommitInterval never returns null; an explicit 0 or
        // negative value is kept as given.
        m_commitInterval = commitInterval == null ? DEFAULT_COMMIT_INTERVAL : commitInterval;
        m_locale = locale;
    }

    public String getTable() {
        return m_table;
    }

    public Integer getCommitInterval() {
        return m_commitInterval;
    }

    public String getLocale() {
        return m_locale;
    }
}
