package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.AttributeType;

import java.io.Serializable;
import java.util.Objects;

/**
 * A typed value: the attribute type and the Java value, which may be null. Values are held as
 * Boolean, Byte, Short, Integer, Long, Float, Double, BigDecimal, String, LocalDate, LocalTime,
 * LocalDateTime, Long (time span), byte[] and geometry.impl.Geometry.
 */
public final class AllType implements Serializable {
    private final AttributeType m_dataType;
    private final Object m_value;

    public AllType(AttributeType dataType, Object value) {
        m_dataType = dataType;
        m_value = value;
    }

    public AllType(int value) {
        this(AttributeType.INT, value);
    }

    public AttributeType getDataType() {
        return m_dataType;
    }

    public Object getValue() {
        return m_value;
    }

    public boolean isNull() {
        return m_value == null;
    }

    /**
     * Numeric values compare by their double value, so INT 0 equals DOUBLE 0.0.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AllType)) {
            return false;
        }
        Object value = ((AllType) other).m_value;
        if (m_value instanceof Number && value instanceof Number) {
            return ((Number) m_value).doubleValue() == ((Number) value).doubleValue();
        }
        return m_dataType == ((AllType) other).m_dataType && Objects.equals(m_value, value);
    }

    @Override
    public int hashCode() {
        return m_value instanceof Number ? Double.hashCode(((Number) m_value).doubleValue()) : Objects.hashCode(m_value);
    }

    @Override
    public String toString() {
        return String.valueOf(m_value);
    }
}
