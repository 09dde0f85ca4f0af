package com.zalberio.midev.common.util;

public enum MimeTypes {
    JSON, GEOJSON;

    public static MimeTypes fromValue(String mime) {
        throw new UnsupportedOperationException();
    }
}
