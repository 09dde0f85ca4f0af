package com.zalberio.midev.common.util;

/**
 * The MIME types the service writes.
 */
public enum MimeTypes {
    JSON("application/json"), GEOJSON("application/geo+json");

    final String m_value;

    MimeTypes(String value) {
        m_value = value;
    }

    /**
     * The constant with this MIME type; IllegalArgumentException for any other.
     */
    public static MimeTypes fromValue(String mime) {
        for (MimeTypes type : values()) {
            if (type.m_value.equals(mime)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown MIME type: " + mime);
    }
}
