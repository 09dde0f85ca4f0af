/*
 * Immutable x,y pair from which Point builds its JTS coordinate.
 */
package com.zalberio.midev.geometry;

/**
 * A 2D position.
 */
public class DirectPosition {
    private final double m_x;
    private final double m_y;

    public DirectPosition(double x, double y) {
        m_x = x;
        m_y = y;
    }

    public double getX() {
        return m_x;
    }

    public double getY() {
        return m_y;
    }
}
