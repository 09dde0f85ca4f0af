/*
 * Wraps one key value as text. Instances come only from valueOf, and equals, hashCode and toString
 * all go by that text, so two keys built from equal strings act as the same map key.
 */
package com.zalberio.midev.feature;

/**
 * A single-valued feature key, kept as text.
 */
public final class Key implements IKey {
    private final String m_value;

    private Key(String value) {
        m_value = value;
    }

    public static Key valueOf(String value) {
        return new Key(value);
    }

    @Override
    public String getValue() {
        return m_value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Key && m_value.equals(((Key) other).m_value);
    }

    @Override
    public int hashCode() {
        return m_value.hashCode();
    }

    @Override
    public String toString() {
        return m_value;
    }
}
