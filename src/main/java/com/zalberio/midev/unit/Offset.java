package com.zalberio.midev.unit;

/**
 * A distance: a value in a linear unit.
 */
public class Offset {
    private final double m_value;
    private final LinearUnit m_unit;

    public Offset(double value, LinearUnit unit) {
        m_value = value;
        m_unit = unit;
    }

    public double getValue() {
        return m_value;
    }

    public double toMeters() {
        return m_unit.toMeters(m_value);
    }
}
