/*
 * Holds the name of one selected attribute; SelectList creates these from plain names.
 */
package com.zalberio.midev.language.filter;

/**
 * One attribute of a select list.
 */
public class QueryAttribute {
    private final String m_attributeName;

    public QueryAttribute(String attributeName) {
        m_attributeName = attributeName;
    }

    public String getAttributeName() {
        return m_attributeName;
    }
}
