package com.zalberio.midev.service.feature.json;

import com.zalberio.midev.persistence.json.jackson.ObjectMapperFactory;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Creates DescribeTablesResponseWriter instances over a UTF-8 generator; the stream is left open.
 */
public final class DescribeTablesResponseWriterFactory {
    private DescribeTablesResponseWriterFactory() {
    }

    public static DescribeTablesResponseWriter createWriter(OutputStream out) throws IOException {
        return new DescribeTablesResponseWriter(ObjectMapperFactory.createGenerator(out));
    }
}
