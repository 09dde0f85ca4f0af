package com.zalberio.midev.configuration;

public class NamedConfigurationManager<T> implements IConfigurationManager<T> {
    public NamedConfigurationManager(String location, IConfigurationFactory<T> factory) {
        throw new UnsupportedOperationException();
    }

    public String getConfigLocation() {
        throw new UnsupportedOperationException();
    }

    @Override
    public T getConfig() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void reload() {
        throw new UnsupportedOperationException();
    }
}
