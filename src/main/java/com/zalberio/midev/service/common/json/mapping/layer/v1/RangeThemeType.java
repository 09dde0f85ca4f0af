package com.zalberio.midev.service.common.json.mapping.layer.v1;

public enum RangeThemeType {
    BI_QUANTILE, EQUAL_COUNT, EQUAL_RANGE, NATURAL_BREAK, STANDARD_DEVIATION;

    public static RangeThemeType fromValue(String value) {
        throw new UnsupportedOperationException();
    }
}
