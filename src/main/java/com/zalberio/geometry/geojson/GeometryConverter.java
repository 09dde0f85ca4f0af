package com.zalberio.geometry.geojson;

import com.zalberio.geometry.geojson.v1.GeoJsonGeometryUnmarshaller;
import com.zalberio.midev.service.common.geojson.v1.GeometryObject;
import com.zalberio.midev.service.common.json.GeoJsonObject;
import com.zalberio.midev.service.common.json.serializer.v1.GeoJsonObjectDeserializer;
import com.zalberio.midev.service.geometries.v1.Geometry;

/**
 * Decodes GeoJSON geometry text into v1 geometries.
 */
public final class GeometryConverter {
    private GeometryConverter() {
    }

    /**
     * The v1 geometry of the GeoJSON text (a Point for a GeoJSON Point). Its srsName is the crs
     * name, or null when the text names none. Anything but a geometry raises IllegalArgumentException.
     */
    public static Geometry decodeGeometry(String geoJson) {
        GeoJsonObject object = GeoJsonObjectDeserializer.deserializeGeoJsonObject(geoJson);
        if (!(object instanceof GeometryObject)) {
            throw new IllegalArgumentException("Not a GeoJSON geometry: " + object.getType());
        }
        return GeoJsonGeometryUnmarshaller.unmarshal((GeometryObject) object);
    }
}
