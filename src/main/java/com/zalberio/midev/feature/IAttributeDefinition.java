package com.zalberio.midev.feature;

/**
 * Name and type of one feature attribute.
 */
public interface IAttributeDefinition {
    String getName();

    AttributeType getDataType();
}
