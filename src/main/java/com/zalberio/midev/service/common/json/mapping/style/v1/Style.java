package com.zalberio.midev.service.common.json.mapping.style.v1;

import com.zalberio.midev.service.common.json.GeoJsonObject;

public class Style extends GeoJsonObject {
}
