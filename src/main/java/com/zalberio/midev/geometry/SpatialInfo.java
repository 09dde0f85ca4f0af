package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;

/**
 * The spatial reference of a geometry or geometry attribute.
 */
public class SpatialInfo {
    private final CoordSys m_coordSys;

    public SpatialInfo(CoordSys coordSys) {
        m_coordSys = coordSys;
    }

    public static SpatialInfo create(CoordSys coordSys) {
        return new SpatialInfo(coordSys);
    }

    public CoordSys getCoordSys() {
        return m_coordSys;
    }
}
