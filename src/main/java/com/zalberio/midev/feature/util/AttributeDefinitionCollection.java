/*
 * Keeps a private copy of a list of attribute definitions, iterated in that list's order. get
 * looks a definition up by name ignoring case, and contains is built on get.
 */
package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.IAttributeDefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ordered attribute definitions. Names are looked up ignoring case.
 */
public class AttributeDefinitionCollection implements Iterable<IAttributeDefinition> {
    private final List<IAttributeDefinition> m_definitions;

    public AttributeDefinitionCollection(List<IAttributeDefinition> definitions) {
        // Because the list is copied, later changes to the caller's list do not show here; a null
        // list raises NullPointerException.
        m_definitions = new ArrayList<>(definitions);
    }

    public int size() {
        return m_definitions.size();
    }

    /**
     * Returns the definition of that name, or null when there is none.
     */
    public IAttributeDefinition get(String name) {
        // This is a linear scan, so when two names differ only in case the earlier one wins; for
        // example, get("Id") returns "ID" if it comes before "id".
        for (IAttributeDefinition definition : m_definitions) {
            if (definition.getName().equalsIgnoreCase(name)) {
                return definition;
            }
        }
        return null;
    }

    public boolean contains(String name) {
        return get(name) != null;
    }

    @Override
    public Iterator<IAttributeDefinition> iterator() {
        return m_definitions.iterator();
    }
}
