package com.zalberio.midev.feature.service;

import java.util.Locale;

/**
 * Kinds of named tables: H2 tables, H2 views, or both.
 */
public enum TableType {
    TABLE, VIEW, ALL;

    /**
     * Null or empty text means ALL. Other text matches a constant ignoring case; unknown text raises
     * IllegalArgumentException.
     */
    public static TableType typeOf(String value) {
        if (value == null || value.isEmpty()) {
            return ALL;
        }
        return valueOf(value.toUpperCase(Locale.ROOT));
    }
}
