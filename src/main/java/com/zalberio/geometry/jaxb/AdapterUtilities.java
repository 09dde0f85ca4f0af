package com.zalberio.geometry.jaxb;

import com.zalberio.midev.coordsys.CoordSys;

public final class AdapterUtilities {
    public static CoordSys getCoordSys(String srsName) {
        throw new UnsupportedOperationException();
    }
}
