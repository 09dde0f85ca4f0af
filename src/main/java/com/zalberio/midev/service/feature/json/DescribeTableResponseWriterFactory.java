package com.zalberio.midev.service.feature.json;

import com.zalberio.midev.persistence.json.jackson.ObjectMapperFactory;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Creates DescribeTableResponseWriter instances over a UTF-8 generator; the stream is left open.
 */
public final class DescribeTableResponseWriterFactory {
    private DescribeTableResponseWriterFactory() {
    }

    public static DescribeTableResponseWriter createWriter(OutputStream out) throws IOException {
        return new DescribeTableResponseWriter(ObjectMapperFactory.createGenerator(out));
    }
}
