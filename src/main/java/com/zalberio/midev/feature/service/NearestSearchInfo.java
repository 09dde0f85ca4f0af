/*
 * Holds the parameters of a nearest search as immutable fields: the constructor stores each
 * argument and the getters return it unchanged. NearestEdgeSearchInfo extends it, passing these
 * seven values through its own constructor and adding the within-geometry attribute name.
 */
package com.zalberio.midev.feature.service;

import com.zalberio.midev.geometry.impl.Geometry;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.unit.Offset;

/**
 * A nearest search: the geometry, the optional maximum distance and number of candidates, and the
 * names of the result attributes to add (null adds none).
 */
public class NearestSearchInfo {
    private final Geometry m_geometry;
    private final Offset m_maxDistance;
    /**
     * Boxed Integer rather than int, so the field can hold null when no candidate limit is given.
     */
    private final Integer m_maxCandidates;
    private final String m_distanceAttributeName;
    private final LinearUnit m_distanceUnit;
    private final String m_tablePointAttributeName;
    private final String m_geometryPointAttributeName;

    /**
     * Performs no validation: nulls and any numeric values are kept exactly as passed.
     */
    public NearestSearchInfo(Geometry geometry, Offset maxDistance, Integer maxCandidates, String distanceAttributeName,
                             LinearUnit distanceUnit, String tablePointAttributeName, String geometryPointAttributeName) {
        m_geometry = geometry;
        m_maxDistance = maxDistance;
        m_maxCandidates = maxCandidates;
        m_distanceAttributeName = distanceAttributeName;
        m_distanceUnit = distanceUnit;
        m_tablePointAttributeName = tablePointAttributeName;
        m_geometryPointAttributeName = geometryPointAttributeName;
    }

    public Geometry getGeometry() {
        return m_geometry;
    }

    public Offset getMaxDistance() {
        return m_maxDistance;
    }

    /**
     * May return null; unboxing it to int without a check would throw NullPointerException.
     */
    public Integer getMaxCandidates() {
        return m_maxCandidates;
    }

    public String getDistanceAttributeName() {
        return m_distanceAttributeName;
    }

    public LinearUnit getDistanceUnit() {
        return m_distanceUnit;
    }

    public String getTablePointAttributeName() {
        return m_tablePointAttributeName;
    }

    public String getGeometryPointAttributeName() {
        return m_geometryPointAttributeName;
    }
}
