package com.zalberio.midev.service.feature.util;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.service.common.v1.MapInfoDeveloperException;
import com.zalberio.midev.service.feature.DescribeNamedTablesRequest;
import com.zalberio.midev.service.feature.DescribeNamedTablesResponse;
import com.zalberio.midev.service.feature.DescribeTableResponse;
import com.zalberio.midev.service.feature.v1.DescribeTableRequest;

public final class FeatureServiceUtilities {
    public static DescribeTableResponse describeTable(DescribeTableRequest request) {
        throw new UnsupportedOperationException();
    }

    public static com.zalberio.midev.service.feature.json.DescribeTableResponse describeTableRest(com.zalberio.midev.service.feature.json.DescribeTableRequest request) {
        throw new UnsupportedOperationException();
    }

    public static DescribeNamedTablesResponse describeTables(DescribeNamedTablesRequest request) {
        throw new UnsupportedOperationException();
    }

    public static MapInfoDeveloperException wrapException(Exception ex, String locale) {
        throw new UnsupportedOperationException();
    }

    public static IFeatureCollection createSearchNearestFeatureCollection(ICursor cursor, String tablePointAttributeName, String geomPointAttributeName, CoordSys coordSys) {
        throw new UnsupportedOperationException();
    }
}
