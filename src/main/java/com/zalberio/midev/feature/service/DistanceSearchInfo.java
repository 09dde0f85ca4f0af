/*
 * Holds, in final fields, a search geometry and a distance that
 * FeatureService.searchWithinDistance converts to meters before testing each feature.
 */
package com.zalberio.midev.feature.service;

import com.zalberio.midev.geometry.impl.Geometry;
import com.zalberio.midev.unit.Offset;

/**
 * A search geometry and the distance around it.
 */
public class DistanceSearchInfo {
    private final Geometry m_geometry;
    private final Offset m_distance;

    public DistanceSearchInfo(Geometry geometry, Offset distance) {
        m_geometry = geometry;
        m_distance = distance;
    }

    public Geometry getGeometry() {
        return m_geometry;
    }

    public Offset getDistance() {
        return m_distance;
    }
}
