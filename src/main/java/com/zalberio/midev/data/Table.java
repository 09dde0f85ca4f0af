/*
 * Describes one configured table: its name, metadata, the H2 table or view it reads from and, for
 * a view, its definition. It holds the shared feature configuration and uses it to open a fresh
 * JDBC connection on each getConnection call. Range builders call getSourceName and getConnection
 * to query the table.
 */
package com.zalberio.midev.data;

import com.zalberio.midev.feature.configuration.IFeatureConfiguration;
import com.zalberio.midev.feature.impl.FeatureMetadata;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A named table of the feature configuration, backed by an H2 table or view.
 */
public class Table implements ITable {
    private final String m_name;
    private final FeatureMetadata m_metadata;
    private final String m_sourceName;
    private final boolean m_view;
    private final String m_viewDefinition;
    /**
     * Held by reference rather than copying its settings, so the URL, user and password are read
     * from it at each connection.
     */
    private final IFeatureConfiguration m_configuration;

    public Table(String name, FeatureMetadata metadata, String sourceName, boolean view, String viewDefinition,
                 IFeatureConfiguration configuration) {
        m_name = name;
        m_metadata = metadata;
        m_sourceName = sourceName;
        m_view = view;
        m_viewDefinition = viewDefinition;
        m_configuration = configuration;
    }

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public FeatureMetadata getMetadata() {
        return m_metadata;
    }

    @Override
    public String getSourceName() {
        return m_sourceName;
    }

    @Override
    public boolean isView() {
        return m_view;
    }

    @Override
    public String getViewDefinition() {
        return m_viewDefinition;
    }

    /**
     * Each call opens a new connection through DriverManager, and the caller owns it and must
     * close it, as AbstractRangesBuilder does with try-with-resources.
     */
    @Override
    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(m_configuration.getUrl(), m_configuration.getUser(), m_configuration.getPassword());
    }
}
