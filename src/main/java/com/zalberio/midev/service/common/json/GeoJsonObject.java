package com.zalberio.midev.service.common.json;

/**
 * A parsed GeoJSON object.
 */
public abstract class GeoJsonObject {
    /**
     * The value of the object's "type" member.
     */
    public abstract String getType();
}
