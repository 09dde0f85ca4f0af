package com.zalberio.midev.configuration;

/**
 * Holds the current configuration and reloads it on request.
 */
public interface IConfigurationManager<T> {
    /**
     * The current configuration, never null.
     */
    T getConfig();

    void reload();
}
