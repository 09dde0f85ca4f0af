package com.zalberio.midev.feature;

/**
 * Data types of feature attributes, bound parameters and range bounds.
 */
public enum AttributeType {
    BOOLEAN, BYTE, SHORT, INT, LONG, FLOAT, DOUBLE, DECIMAL, STRING, DATE, TIME, DATE_TIME, TIME_SPAN,
    BINARY, GEOMETRY, STYLE, GRID, RASTER;

    /**
     * True for the types whose values are java.lang.Number instances.
     */
    public boolean isNumeric() {
        switch (this) {
            case BYTE: case SHORT: case INT: case LONG: case FLOAT: case DOUBLE: case DECIMAL: case TIME_SPAN:
                return true;
            default:
                return false;
        }
    }
}
