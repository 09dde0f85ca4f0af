package com.zalberio.midev.data;

import com.zalberio.midev.feature.IFeatureMetadata;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A named table: its configured path, its metadata, and the H2 table or view behind it.
 */
public interface ITable {
    /**
     * The configured path, for example "/Samples/Cities".
     */
    String getName();

    IFeatureMetadata getMetadata();

    /**
     * The quoted H2 name of the table or view, ready to be put in SQL.
     */
    String getSourceName();

    boolean isView();

    /**
     * The SQL that defines the view, or null for a table.
     */
    String getViewDefinition();

    /**
     * A new connection to the table's database. The caller closes it.
     */
    Connection getConnection() throws SQLException;
}
