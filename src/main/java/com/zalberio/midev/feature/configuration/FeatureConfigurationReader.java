package com.zalberio.midev.feature.configuration;

import com.zalberio.midev.configuration.IConfigurationReader;

public final class FeatureConfigurationReader {
    public static IFeatureConfiguration read(IConfigurationReader reader) {
        throw new UnsupportedOperationException();
    }
}
