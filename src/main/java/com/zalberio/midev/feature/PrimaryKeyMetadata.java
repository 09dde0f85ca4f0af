package com.zalberio.midev.feature;

import java.util.Collections;
import java.util.List;

/**
 * Names of the attributes that make up the primary key, in key order. An empty list means the
 * features have no key.
 */
public class PrimaryKeyMetadata {
    private final List<String> m_attributeNames;

    public PrimaryKeyMetadata(List<String> attributeNames) {
        m_attributeNames = attributeNames == null ? Collections.<String>emptyList() : attributeNames;
    }

    public List<String> getAttributeNames() {
        return m_attributeNames;
    }
}
