package com.zalberio.midev.service.unit.jaxb;

import com.zalberio.midev.service.units.v1.DistanceUnit;
import com.zalberio.midev.unit.LinearUnit;

public final class UnitUnmarshaller {
    public static LinearUnit unmarshal(DistanceUnit unit) {
        throw new UnsupportedOperationException();
    }
}
