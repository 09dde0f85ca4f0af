/*
 * Pairs an attribute's name with its AttributeType, both fixed at construction;
 * GeometryAttributeDefinition extends it with the GEOMETRY type and spatial details.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;

/**
 * A scalar attribute definition.
 */
public class AttributeDefinition implements IAttributeDefinition {
    private final String m_name;
    private final AttributeType m_dataType;

    public AttributeDefinition(String name, AttributeType dataType) {
        m_name = name;
        m_dataType = dataType;
    }

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public AttributeType getDataType() {
        return m_dataType;
    }
}
