package com.zalberio.midev.service.feature.json;

import com.zalberio.midev.feature.IFeatureMetadata;

public class DescribeTableResponse {
    public IFeatureMetadata getTableMetaData() {
        throw new UnsupportedOperationException();
    }

    public Object getGeoHashIndexMetadata() {
        throw new UnsupportedOperationException();
    }

    public Object getRasterMetadata() {
        throw new UnsupportedOperationException();
    }

    public String getViewTableMetadata() {
        throw new UnsupportedOperationException();
    }
}
