/*
 * Mutable bean whose setter stores the list of paths as given; null until set.
 */
package com.zalberio.midev.service.feature;

import java.util.List;

/**
 * The named-table paths found.
 */
public class ListTableNamesResponse {
    private List<String> m_tables;

    public void setTables(List<String> tables) {
        m_tables = tables;
    }

    public List<String> getTables() {
        return m_tables;
    }
}
