package com.zalberio.midev.service.feature.json;

import java.io.IOException;
import java.io.OutputStream;

public final class DescribeTablesResponseWriterFactory {
    public static DescribeTablesResponseWriter createWriter(OutputStream out) throws IOException {
        throw new UnsupportedOperationException();
    }
}
