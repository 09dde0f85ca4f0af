package com.zalberio.midev.feature.configuration;

import com.zalberio.midev.configuration.IConfigurationReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the feature configuration from a properties file: jdbc.url (required), jdbc.user,
 * jdbc.password, and one "table.&lt;path&gt;=&lt;H2 table&gt;" entry per named table.
 */
public final class FeatureConfigurationReader {
    private static final String TABLE_PREFIX = "table.";

    private FeatureConfigurationReader() {
    }

    /**
     * Tables keep their order in the file. A missing jdbc.url gives IllegalArgumentException and a
     * read failure UncheckedIOException.
     */
    public static IFeatureConfiguration read(IConfigurationReader reader) {
        Map<String, String> tables = new LinkedHashMap<>();
        Properties properties = new Properties() {
            @Override
            public synchronized Object put(Object key, Object value) {
                String name = (String) key;
                if (name.startsWith(TABLE_PREFIX)) {
                    tables.put(name.substring(TABLE_PREFIX.length()), (String) value);
                }
                return super.put(key, value);
            }
        };
        try (InputStream in = reader.open()) {
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the feature configuration", e);
        }
        String url = properties.getProperty("jdbc.url");
        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException("jdbc.url is missing from the feature configuration");
        }
        return new FeatureConfiguration(url, properties.getProperty("jdbc.user", ""),
                properties.getProperty("jdbc.password", ""), tables);
    }
}
