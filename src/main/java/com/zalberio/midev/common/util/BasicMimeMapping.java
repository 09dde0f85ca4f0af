package com.zalberio.midev.common.util;

/**
 * Maps file extensions to MIME types.
 */
public final class BasicMimeMapping {
    private BasicMimeMapping() {
    }

    /**
     * The MIME type of "json" or "geojson" (in any case), otherwise null.
     */
    public static String getMimeForType(String extension) {
        if ("json".equalsIgnoreCase(extension)) {
            return MimeTypes.JSON.m_value;
        }
        if ("geojson".equalsIgnoreCase(extension)) {
            return MimeTypes.GEOJSON.m_value;
        }
        return null;
    }
}
