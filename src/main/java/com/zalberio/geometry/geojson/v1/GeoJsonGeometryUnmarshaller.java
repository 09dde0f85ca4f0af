package com.zalberio.geometry.geojson.v1;

import com.zalberio.midev.service.common.geojson.v1.GeometryObject;
import com.zalberio.midev.service.geometries.v1.FeatureGeometry;
import com.zalberio.midev.service.geometries.v1.Geometry;

public final class GeoJsonGeometryUnmarshaller {
    public static Geometry unmarshal(GeometryObject geometry) {
        throw new UnsupportedOperationException();
    }

    public static FeatureGeometry toFeatureGeometry(Geometry geometry) {
        throw new UnsupportedOperationException();
    }
}
