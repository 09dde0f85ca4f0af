package com.zalberio.midev.service.common.json.mapping.layer.v1;

/**
 * The ways of computing ranges, with their text values.
 */
public enum RangeThemeType {
    BI_QUANTILE("BiQuantile"), EQUAL_COUNT("EqualCount"), EQUAL_RANGE("EqualRange"), NATURAL_BREAK("NaturalBreak"),
    STANDARD_DEVIATION("StandardDeviation");

    private final String m_value;

    RangeThemeType(String value) {
        m_value = value;
    }

    /**
     * The type whose text value or constant name matches, ignoring case.
     */
    public static RangeThemeType fromValue(String value) {
        for (RangeThemeType type : values()) {
            if (type.m_value.equalsIgnoreCase(value) || type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown range type: " + value);
    }
}
