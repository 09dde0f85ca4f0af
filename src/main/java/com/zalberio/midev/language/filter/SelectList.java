/*
 * Collects attribute names in insertion order and wraps each in a QueryAttribute; duplicates and
 * null names are kept as given.
 */
package com.zalberio.midev.language.filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The attributes a query returns, in order.
 */
public class SelectList implements Iterable<QueryAttribute> {
    private final List<QueryAttribute> m_attributes = new ArrayList<>();

    public void add(String attributeName) {
        m_attributes.add(new QueryAttribute(attributeName));
    }

    @Override
    public Iterator<QueryAttribute> iterator() {
        return m_attributes.iterator();
    }
}
