/*
 * Mutable bean carrying the named-table paths and locale of a describe request; each setter stores
 * its argument as given, null until set.
 */
package com.zalberio.midev.service.feature;

import java.util.List;

/**
 * Asks for the metadata of several named tables.
 */
public class DescribeNamedTablesRequest {
    private List<String> m_namedTables;
    private String m_locale;

    public void setNamedTables(List<String> namedTables) {
        m_namedTables = namedTables;
    }

    public List<String> getNamedTables() {
        return m_namedTables;
    }

    public void setLocale(String locale) {
        m_locale = locale;
    }

    public String getLocale() {
        return m_locale;
    }
}
