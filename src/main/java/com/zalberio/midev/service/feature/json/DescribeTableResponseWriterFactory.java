package com.zalberio.midev.service.feature.json;

import java.io.IOException;
import java.io.OutputStream;

public final class DescribeTableResponseWriterFactory {
    public static DescribeTableResponseWriter createWriter(OutputStream out) throws IOException {
        throw new UnsupportedOperationException();
    }
}
