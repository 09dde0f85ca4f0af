package com.zalberio.midev.service.common.geojson.v1;

import com.zalberio.midev.service.common.json.GeoJsonObject;

public class GeometryObject extends GeoJsonObject {
}
