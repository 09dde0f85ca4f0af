/*
 * Mutable bean holding the list of named-table paths; the list is stored and returned as given,
 * and stays null until set.
 */
package com.zalberio.midev.service.common.json.feature.v1;

import java.util.List;

/**
 * The body of a describe-named-tables request: {"namedTablesList":["/Samples/Cities", …]}.
 */
public class NamedTablesList {
    private List<String> m_namedTablesList;

    public List<String> getNamedTablesList() {
        return m_namedTablesList;
    }

    public void setNamedTablesList(List<String> namedTablesList) {
        m_namedTablesList = namedTablesList;
    }
}
