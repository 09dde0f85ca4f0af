package com.zalberio.midev.feature;

import com.zalberio.midev.geometry.SpatialInfo;

/**
 * A geometry attribute. Its SpatialInfo names the coordinate system of the attribute's values.
 */
public interface IGeometryAttributeDefinition extends IAttributeDefinition {
    SpatialInfo getSpatialInfo();

    boolean isNullable();

    boolean isReadOnly();

    Object getDefaultStyle();

    Object getDefaultStyleAttribute();

    Object getDataSourceAttributeMetadata();
}
