/*
 * Holds a table name and a locale as two mutable strings, set and read back through plain setters
 * and getters; neither setter checks for null or empty values.
 */
package com.zalberio.midev.service.feature.json;

/**
 * Asks for the description of one named table.
 */
public class DescribeTableRequest {
    private String m_tableName;
    private String m_locale;

    public void setTableName(String tableName) {
        m_tableName = tableName;
    }

    public String getTableName() {
        return m_tableName;
    }

    public void setLocale(String locale) {
        m_locale = locale;
    }

    public String getLocale() {
        return m_locale;
    }
}
