package com.zalberio.midev.common.util;

public final class BasicMimeMapping {
    public static String getMimeForType(String extension) {
        throw new UnsupportedOperationException();
    }
}
