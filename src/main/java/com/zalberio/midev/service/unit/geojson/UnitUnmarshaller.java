package com.zalberio.midev.service.unit.geojson;

import com.zalberio.midev.unit.LinearUnit;

public final class UnitUnmarshaller {
    public static LinearUnit toLinearUnit(String unit) {
        throw new UnsupportedOperationException();
    }
}
