package com.zalberio.midev.persistence.json.jackson.feature;

import java.io.IOException;
import java.io.OutputStream;

public final class FeatureCollectionWriterFactory {
    public static FeatureCollectionWriter createWriter(OutputStream out) throws IOException {
        throw new UnsupportedOperationException();
    }
}
