/*
 * Rejects null or empty arguments by throwing IllegalArgumentException whose message starts with
 * the argument's name, e.g. "tableName must not be empty".
 */
package com.zalberio.midev.util;

/**
 * Checks arguments and throws IllegalArgumentException naming the bad one.
 */
public final class ArgumentValidator {
    private ArgumentValidator() {
    }

    public static void assertNotEmptyString(String name, String value) {
        // Only null and length zero fail; whitespace such as " " passes.
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name + " must not be empty");
        }
    }

    public static void assertNotNullReference(String name, Object value) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }
}
