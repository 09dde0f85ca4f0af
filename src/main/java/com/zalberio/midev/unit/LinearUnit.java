package com.zalberio.midev.unit;

/**
 * Units of length, each with its size in meters.
 */
public enum LinearUnit {
    FOOT(0.3048), KILOMETER(1000.0), METER(1.0), MILE(1609.344), NAUTICAL_MILE(1852.0);

    private final double m_meters;

    LinearUnit(double meters) {
        m_meters = meters;
    }

    public double toMeters(double value) {
        return value * m_meters;
    }

    public double fromMeters(double meters) {
        return meters / m_meters;
    }
}
