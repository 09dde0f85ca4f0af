package com.zalberio.geometry.jaxb;

public final class GeometryUnmarshaller {
    public static com.zalberio.midev.geometry.impl.Geometry unmarshal(com.zalberio.midev.service.geometries.v1.Geometry geometry) {
        throw new UnsupportedOperationException();
    }
}
