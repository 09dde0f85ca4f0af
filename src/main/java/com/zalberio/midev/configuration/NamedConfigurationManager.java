package com.zalberio.midev.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Holds the configuration read from a location: a file path when that file exists, otherwise a
 * classpath resource name (a leading "/" is ignored).
 */
public class NamedConfigurationManager<T> implements IConfigurationManager<T> {
    private final String m_location;
    private final IConfigurationFactory<T> m_factory;
    private T m_config;

    public NamedConfigurationManager(String location, IConfigurationFactory<T> factory) {
        m_location = location;
        m_factory = factory;
    }

    /**
     * The location as given.
     */
    public String getConfigLocation() {
        return m_location;
    }

    /**
     * The cached configuration; it is read on first use.
     */
    @Override
    public synchronized T getConfig() {
        if (m_config == null) {
            reload();
        }
        return m_config;
    }

    /**
     * Reads the configuration again. If reading fails, the previous one is kept.
     */
    @Override
    public synchronized void reload() {
        m_config = m_factory.create(() -> {
            File file = new File(m_location);
            if (file.isFile()) {
                return new FileInputStream(file);
            }
            String name = m_location.startsWith("/") ? m_location.substring(1) : m_location;
            InputStream in = NamedConfigurationManager.class.getClassLoader().getResourceAsStream(name);
            if (in == null) {
                throw new FileNotFoundException("No configuration file or resource: " + m_location);
            }
            return in;
        });
    }
}
