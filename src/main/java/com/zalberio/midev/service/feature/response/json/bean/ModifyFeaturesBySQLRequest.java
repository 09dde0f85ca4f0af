/*
 * Holds a SQL modify statement, its bound parameters and a locale as a serializable value. The
 * constructor sets each field once, and the getters read them back. The parameter list is stored
 * as passed, with no checks.
 */
package com.zalberio.midev.service.feature.response.json.bean;

import com.zalberio.midev.language.BoundParameter;

import java.io.Serializable;
import java.util.List;

public final class ModifyFeaturesBySQLRequest implements Serializable {

    private final String m_query;
    private final List<BoundParameter> m_parameters;
    private final String m_locale;

    public ModifyFeaturesBySQLRequest(String query, List<BoundParameter> parameters, String locale) {
        m_query = query;
        m_parameters = parameters;
        m_locale = locale;
    }

    public String getQuery() {
        return m_query;
    }

    public List<BoundParameter> getParameters() {
        return m_parameters;
    }

    public String getLocale() {
        return m_locale;
    }
}
