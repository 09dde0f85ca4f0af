package com.zalberio.midev.service.unit.geojson;

import com.zalberio.midev.unit.LinearUnit;

import java.util.Locale;

/**
 * Reads unit abbreviations of the REST and GeoJSON requests.
 */
public final class UnitUnmarshaller {
    private UnitUnmarshaller() {
    }

    /**
     * The unit of "ft", "km", "m", "mi" or "nm", ignoring case and surrounding space. Anything else
     * raises IllegalArgumentException.
     */
    public static LinearUnit toLinearUnit(String unit) {
        switch (unit == null ? "" : unit.trim().toLowerCase(Locale.ROOT)) {
            case "ft":
                return LinearUnit.FOOT;
            case "km":
                return LinearUnit.KILOMETER;
            case "m":
                return LinearUnit.METER;
            case "mi":
                return LinearUnit.MILE;
            case "nm":
                return LinearUnit.NAUTICAL_MILE;
            default:
                throw new IllegalArgumentException("Illegal value specified: " + unit
                                                   + ". Supported UOM are: ft, km, m, mi, nm. Tolerance format 10 mi.");
        }
    }
}
