package com.zalberio.midev.admin;

import com.zalberio.midev.configuration.IConfigurationReader;

/**
 * Administration entry points called by the hosting server.
 */
public interface IAdministration {
    /**
     * Reloads the configuration; the next request runs on it.
     */
    void requireInitialization(Iterable<IConfigurationReader> readers);
}
