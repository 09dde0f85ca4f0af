package com.zalberio.midev.table.geojson.v1;

import com.zalberio.midev.feature.impl.AllType;

import java.time.temporal.TemporalAccessor;

/**
 * Turns attribute values into JSON values.
 */
public final class GeoJsonAttributeMarshaller {
    private GeoJsonAttributeMarshaller() {
    }

    /**
     * The Java value for numbers, booleans and strings, ISO text for dates and times, and null for null.
     */
    public static Object marshal(AllType value) {
        Object result = value == null ? null : value.getValue();
        return result instanceof TemporalAccessor ? result.toString() : result;
    }
}
