package com.zalberio.geometry.jaxb;

import com.zalberio.midev.coordsys.CoordSys;

/**
 * Helpers shared by the v1 geometry adapters.
 */
public final class AdapterUtilities {
    private AdapterUtilities() {
    }

    /**
     * The coordinate system named like "epsg:4326". A null or empty name, such as a point given
     * without its optional SRS, means epsg:4326.
     */
    public static CoordSys getCoordSys(String srsName) {
        if (srsName == null || srsName.trim().isEmpty()) {
            return CoordSys.fromSrid(4326);
        }
        return CoordSys.create(srsName);
    }
}
