package com.zalberio.midev.service.feature.json;

import com.zalberio.midev.service.feature.DescribeNamedTablesResponse;
import java.io.IOException;

public class DescribeTablesResponseWriter {
    public void writeDescribeTables(DescribeNamedTablesResponse response) throws IOException {
        throw new UnsupportedOperationException();
    }
}
