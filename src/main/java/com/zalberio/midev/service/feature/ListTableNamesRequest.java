package com.zalberio.midev.service.feature;

/**
 * Asks for the named-table paths of a table type (null for all).
 */
public class ListTableNamesRequest {
    private String m_locale;
    private String m_tableType;

    public void setLocale(String locale) {
        m_locale = locale;
    }

    public String getLocale() {
        return m_locale;
    }

    public void setTableType(String tableType) {
        m_tableType = tableType;
    }

    public String getTableType() {
        return m_tableType;
    }
}
