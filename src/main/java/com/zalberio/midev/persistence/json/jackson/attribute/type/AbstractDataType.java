package com.zalberio.midev.persistence.json.jackson.attribute.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;

/**
 * One "Metadata" entry of a GeoJSON feature collection: the attribute name, its type (an
 * AttributeType name such as "INT" or "GEOMETRY") and, for a geometry, its srs.
 */
@JsonDeserialize(as = DataType.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public abstract class AbstractDataType implements Serializable {
    private String m_name;
    private String m_type;
    private String m_srs;

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getType() {
        return m_type;
    }

    public void setType(String type) {
        m_type = type;
    }

    public String getSrs() {
        return m_srs;
    }

    public void setSrs(String srs) {
        m_srs = srs;
    }
}
