package com.zalberio.midev.service.feature.json;

import com.zalberio.midev.feature.IFeatureMetadata;
import java.io.IOException;

public class DescribeTableResponseWriter {
    public void writeDescribeTableAsObject(IFeatureMetadata tableMetadata, Object geoHashIndexMetadata, Object rasterMetadata, String viewTableMetadata) throws IOException {
        throw new UnsupportedOperationException();
    }
}
