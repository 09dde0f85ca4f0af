package com.zalberio.midev.feature.service;

import com.zalberio.midev.geometry.impl.Geometry;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.unit.Offset;

/**
 * A nearest-edge search: a nearest search measured to the features' edges, which can also report
 * whether the geometry lies within the feature.
 */
public class NearestEdgeSearchInfo extends NearestSearchInfo {
    private final String m_withinGeometryAttributeName;

    public NearestEdgeSearchInfo(Geometry geometry, Offset maxDistance, Integer maxCandidates, String distanceAttributeName,
                                 LinearUnit distanceUnit, String tablePointAttributeName, String geometryPointAttributeName,
                                 String withinGeometryAttributeName) {
        super(geometry, maxDistance, maxCandidates, distanceAttributeName, distanceUnit, tablePointAttributeName,
              geometryPointAttributeName);
        m_withinGeometryAttributeName = withinGeometryAttributeName;
    }

    public String getWithinGeometryAttributeName() {
        return m_withinGeometryAttributeName;
    }
}
