package com.zalberio.geometry.geojson;

import com.zalberio.midev.service.geometries.v1.Geometry;

public final class GeometryConverter {
    public static Geometry decodeGeometry(String geoJson) {
        throw new UnsupportedOperationException();
    }
}
