package com.zalberio.midev.configuration;

/**
 * Builds a configuration object from a configuration document.
 */
public interface IConfigurationFactory<T> {
    T create(IConfigurationReader reader);
}
