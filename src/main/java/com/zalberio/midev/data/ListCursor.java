/*
 * Serves features from an in-memory list through the cursor interface, together with the attribute
 * definitions given at construction.
 */
package com.zalberio.midev.data;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A cursor over features already read into memory.
 */
public class ListCursor implements ICursor {
    private final AttributeDefinitionCollection m_attributeDefinitions;
    private Iterator<IFeature> m_iterator;

    public ListCursor(AttributeDefinitionCollection attributeDefinitions, List<IFeature> features) {
        m_attributeDefinitions = attributeDefinitions;
        m_iterator = features.iterator();
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_attributeDefinitions;
    }

    @Override
    public boolean hasNext() {
        return m_iterator.hasNext();
    }

    @Override
    public IFeature next() {
        return m_iterator.next();
    }

    @Override
    public void dispose() {
        // After dispose, hasNext is false and next throws NoSuchElementException. Calling it again
        // only swaps in another empty iterator, and the list itself is left untouched.
        m_iterator = Collections.emptyIterator();
    }
}
