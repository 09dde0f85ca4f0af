/*
 * Pairs a JTS geometry with its SpatialInfo and stamps the coordinate system's SRID onto the JTS
 * object at construction. transform either returns this instance or builds a new wrapper around
 * the geometry converted by the source CoordSys.
 */
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.SpatialInfo;

import org.locationtech.jts.geom.GeometryFactory;

/**
 * A JTS geometry together with the SpatialInfo of its coordinates.
 */
public class Geometry {
    public static final GeometryFactory FACTORY = new GeometryFactory();

    private final SpatialInfo m_spatialInfo;
    private final org.locationtech.jts.geom.Geometry m_geometry;

    public Geometry(SpatialInfo spatialInfo, org.locationtech.jts.geom.Geometry geometry) {
        m_spatialInfo = spatialInfo;
        m_geometry = geometry;
        // Sets the SRID on the passed JTS object itself, so any other holder of that object sees
        // it too; a null spatialInfo or coordinate system raises NullPointerException.
        m_geometry.setSRID(spatialInfo.getCoordSys().getSrid());
    }

    public SpatialInfo getSpatialInfo() {
        return m_spatialInfo;
    }

    public org.locationtech.jts.geom.Geometry getGeometry() {
        return m_geometry;
    }

    /**
     * This geometry in the target coordinate system; itself when the systems are equivalent.
     */
    public Geometry transform(CoordSys target) {
        CoordSys source = m_spatialInfo.getCoordSys();
        // A null target means the current system is kept.
        if (target == null || source.equivalent(target)) {
            return this;
        }
        return new Geometry(SpatialInfo.create(target), source.transform(m_geometry, target));
    }
}
