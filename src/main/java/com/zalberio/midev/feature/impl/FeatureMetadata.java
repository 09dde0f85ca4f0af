/*
 * Pairs the attribute definitions with the primary key metadata; a null primary key becomes an
 * empty one, so getPrimaryKeyMetadata never returns null and an empty name list means the features
 * have no key.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * Attribute definitions together with the primary key metadata.
 */
public class FeatureMetadata implements IFeatureCollectionMetadata {
    /**
     * Stored as given, without a null check.
     */
    private final AttributeDefinitionCollection m_attributeDefinitions;
    private final PrimaryKeyMetadata m_primaryKeyMetadata;

    public FeatureMetadata(AttributeDefinitionCollection attributeDefinitions, PrimaryKeyMetadata primaryKeyMetadata) {
        m_attributeDefinitions = attributeDefinitions;
        m_primaryKeyMetadata = primaryKeyMetadata == null ? new PrimaryKeyMetadata(null) : primaryKeyMetadata;
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_attributeDefinitions;
    }

    @Override
    public PrimaryKeyMetadata getPrimaryKeyMetadata() {
        return m_primaryKeyMetadata;
    }
}
