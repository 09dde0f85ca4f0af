package com.zalberio.midev.service.common.json;

public abstract class GeoJsonObject {
}
