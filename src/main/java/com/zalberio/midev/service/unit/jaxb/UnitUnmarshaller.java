package com.zalberio.midev.service.unit.jaxb;

import com.zalberio.midev.service.units.v1.DistanceUnit;
import com.zalberio.midev.unit.LinearUnit;

/**
 * Turns v1 distance units into linear units.
 */
public final class UnitUnmarshaller {
    private UnitUnmarshaller() {
    }

    /**
     * The linear unit of the same name; null means meters.
     */
    public static LinearUnit unmarshal(DistanceUnit unit) {
        return unit == null ? LinearUnit.METER : LinearUnit.valueOf(unit.name());
    }
}
