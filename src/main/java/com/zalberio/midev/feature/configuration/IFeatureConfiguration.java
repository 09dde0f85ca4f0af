package com.zalberio.midev.feature.configuration;

import java.util.Map;

/**
 * The feature configuration: the JDBC connection settings and the named tables, each path mapped
 * to an H2 table or view. Two configurations with the same settings are equal.
 */
public interface IFeatureConfiguration {
    String getUrl();

    String getUser();

    String getPassword();

    /**
     * Named-table paths, such as "/Samples/Cities", mapped to H2 table or view names, in file order.
     */
    Map<String, String> getTables();
}
