package com.zalberio.midev.persistence.json.jackson.attribute.type;

/**
 * The metadata entry Jackson creates for an AbstractDataType.
 */
public class DataType extends AbstractDataType {
}
