package com.zalberio.midev.persistence.json.jackson.feature;

import com.zalberio.midev.persistence.json.jackson.ObjectMapperFactory;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Creates feature collection writers.
 */
public final class FeatureCollectionWriterFactory {
    private FeatureCollectionWriterFactory() {
    }

    /**
     * A writer over a UTF-8 generator on the stream. The stream is not closed by the writer.
     */
    public static FeatureCollectionWriter createWriter(OutputStream out) throws IOException {
        return new FeatureCollectionWriter(ObjectMapperFactory.createGenerator(out));
    }
}
