/*
 * Holds one SQL search, built through the nested Builder. newBuilder takes the SQL, the optional
 * setters add bound parameters, paging and a locale, and build copies the builder's fields into an
 * immutable request. Parameters and paging stay null unless they are set. The locale is
 * Locale.getDefault(), read when the builder is created, unless setLocale replaces it.
 */
package com.zalberio.midev.feature.service;

import com.zalberio.midev.data.PageInfo;
import com.zalberio.midev.language.BoundParameter;

import java.util.List;
import java.util.Locale;

/**
 * An SQL search: the SQL, its bound parameters (null for none), optional paging and the locale,
 * which defaults to the JVM's.
 */
public final class SearchBySQLRequest {
    private final String m_sql;
    private final List<BoundParameter> m_parameters;
    private final PageInfo m_pageInfo;
    private final Locale m_locale;

    /**
     * Copies field references only, so the request shares the parameter list object with the
     * builder and the caller, and later changes to that list show in the request.
     */
    private SearchBySQLRequest(Builder builder) {
        m_sql = builder.m_sql;
        m_parameters = builder.m_parameters;
        m_pageInfo = builder.m_pageInfo;
        m_locale = builder.m_locale;
    }

    public static Builder newBuilder(String sql) {
        return new Builder(sql);
    }

    public String getSql() {
        return m_sql;
    }

    public List<BoundParameter> getParameters() {
        return m_parameters;
    }

    public PageInfo getPageInfo() {
        return m_pageInfo;
    }

    public Locale getLocale() {
        return m_locale;
    }

    /**
     * Builds a SearchBySQLRequest.
     */
    public static final class Builder {
        private final String m_sql;
        private List<BoundParameter> m_parameters;
        private PageInfo m_pageInfo;
        /**
         * Read once per builder, so a later change of the JVM default does not affect it;
         * setLocale(null) replaces it with null.
         */
        private Locale m_locale = Locale.getDefault();

        private Builder(String sql) {
            m_sql = sql;
        }

        public Builder setParameters(List<BoundParameter> parameters) {
            m_parameters = parameters;
            return this;
        }

        public Builder setPageInfo(PageInfo pageInfo) {
            m_pageInfo = pageInfo;
            return this;
        }

        public Builder setLocale(Locale locale) {
            m_locale = locale;
            return this;
        }

        public SearchBySQLRequest build() {
            return new SearchBySQLRequest(this);
        }
    }
}
