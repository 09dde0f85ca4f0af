/*
 * Wraps a 2D DirectPosition as a JTS point made by the shared FACTORY, with its SRID set from the
 * spatial info by Geometry.
 */
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.SpatialInfo;

import org.locationtech.jts.geom.Coordinate;

/**
 * A point geometry.
 */
public class Point extends Geometry {
    public Point(SpatialInfo spatialInfo, DirectPosition position) {
        super(spatialInfo, FACTORY.createPoint(new Coordinate(position.getX(), position.getY())));
    }
}
