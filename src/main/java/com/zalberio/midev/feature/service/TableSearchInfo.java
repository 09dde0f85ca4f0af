package com.zalberio.midev.feature.service;

import com.zalberio.midev.data.ITable;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of a search and how its features come back: which attributes (null means all), which
 * geometry attribute to search on (null means the first), and the order.
 */
public class TableSearchInfo {
    private final ITable m_table;
    private String m_geometryAttributeName;
    private List<String> m_attributeNames;
    private boolean m_exclude;
    private final List<String> m_orderBy = new ArrayList<>();
    private final List<Boolean> m_descending = new ArrayList<>();

    public TableSearchInfo(ITable table) {
        m_table = table;
    }

    public ITable getTable() {
        return m_table;
    }

    public String getGeometryAttributeName() {
        return m_geometryAttributeName;
    }

    public void setGeometryAttributeName(String geometryAttributeName) {
        m_geometryAttributeName = geometryAttributeName;
    }

    public List<String> getAttributeNames() {
        return m_attributeNames;
    }

    /**
     * With exclude set, the names are the attributes left out rather than those returned.
     */
    public void setAttributeNames(List<String> attributeNames, boolean exclude) {
        m_attributeNames = attributeNames;
        m_exclude = exclude;
    }

    public boolean isExclude() {
        return m_exclude;
    }

    public void addOrderBy(String attributeName, boolean descending) {
        m_orderBy.add(attributeName);
        m_descending.add(descending);
    }

    public List<String> getOrderBy() {
        return m_orderBy;
    }

    public boolean isDescending(int index) {
        return m_descending.get(index);
    }
}
