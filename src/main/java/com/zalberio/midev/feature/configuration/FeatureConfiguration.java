/*
 * Holds the JDBC URL, user and password and the map from table paths to H2 names that
 * FeatureConfigurationReader builds. It is immutable and compares by value, so two reads of the
 * same settings give equal configurations; Table reads its settings to open connections.
 */
package com.zalberio.midev.feature.configuration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * An immutable feature configuration.
 */
public final class FeatureConfiguration implements IFeatureConfiguration {
    private final String m_url;
    private final String m_user;
    private final String m_password;
    private final Map<String, String> m_tables;

    public FeatureConfiguration(String url, String user, String password, Map<String, String> tables) {
        m_url = url;
        m_user = user;
        m_password = password;
        // Copying into a LinkedHashMap keeps the caller's order (file order from the reader) and
        // detaches it from later changes to the given map; the unmodifiable wrapper blocks changes
        // through getTables.
        m_tables = Collections.unmodifiableMap(new LinkedHashMap<>(tables));
    }

    @Override
    public String getUrl() {
        return m_url;
    }

    @Override
    public String getUser() {
        return m_user;
    }

    @Override
    public String getPassword() {
        return m_password;
    }

    @Override
    public Map<String, String> getTables() {
        return m_tables;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FeatureConfiguration)) {
            return false;
        }
        FeatureConfiguration other = (FeatureConfiguration) o;
        // The URL is compared directly and so must be non-null, which the reader ensures, while
        // user and password go through Objects.equals and may be null.
        return m_url.equals(other.m_url) && Objects.equals(m_user, other.m_user)
                && Objects.equals(m_password, other.m_password) && m_tables.equals(other.m_tables);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_url, m_user, m_password, m_tables);
    }
}
