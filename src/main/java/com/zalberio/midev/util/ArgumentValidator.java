package com.zalberio.midev.util;

public final class ArgumentValidator {
    public static void assertNotEmptyString(String name, String value) {
        throw new UnsupportedOperationException();
    }

    public static void assertNotNullReference(String name, Object value) {
        throw new UnsupportedOperationException();
    }
}
