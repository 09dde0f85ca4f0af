/*
 * Holds a feature's key and its attribute values in insertion order; getAttribute tries an exact
 * name lookup first and falls back to a case-insensitive scan.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IKey;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A feature holding its values in attribute order. Names are looked up ignoring case.
 */
public class Feature implements IFeature {
    private final IKey m_key;
    private final Map<String, AllType> m_attributes;

    public Feature(IKey key, Map<String, AllType> attributes) {
        m_key = key;
        // The copy keeps the caller's iteration order, and later changes to the caller's map do
        // not reach the feature.
        m_attributes = new LinkedHashMap<>(attributes);
    }

    @Override
    public IKey getKey() {
        return m_key;
    }

    @Override
    public AllType getAttribute(String name) {
        AllType value = m_attributes.get(name);
        // A present name with a null value also lands here; the first entry matching while
        // ignoring case wins, so with "Name" and "NAME" both present the earlier one is returned.
        if (value == null) {
            for (Map.Entry<String, AllType> entry : m_attributes.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name)) {
                    return entry.getValue();
                }
            }
        }
        return value;
    }

    @Override
    public Map<String, AllType> getAttributes() {
        // The internal map itself is returned, so changes through it alter the feature.
        return m_attributes;
    }
}
