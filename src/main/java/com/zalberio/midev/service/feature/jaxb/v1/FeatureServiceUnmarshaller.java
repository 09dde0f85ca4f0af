package com.zalberio.midev.service.feature.jaxb.v1;

import com.zalberio.midev.feature.service.DistanceSearchInfo;
import com.zalberio.midev.feature.service.NearestEdgeSearchInfo;
import com.zalberio.midev.feature.service.NearestSearchInfo;
import com.zalberio.midev.feature.service.TableSearchInfo;
import com.zalberio.midev.service.feature.v1.SearchNearestEdgeRequest;
import com.zalberio.midev.service.feature.v1.SearchNearestRequest;
import com.zalberio.midev.service.feature.v1.SearchWithinDistanceRequest;
import com.zalberio.midev.service.feature.v1.SpatialSearchRequest;

public final class FeatureServiceUnmarshaller {
    public static TableSearchInfo getTableSearchInfo(SpatialSearchRequest request) {
        throw new UnsupportedOperationException();
    }

    public static DistanceSearchInfo getDistanceSearchInfo(SearchWithinDistanceRequest request) {
        throw new UnsupportedOperationException();
    }

    public static NearestSearchInfo getNearestSearchInfo(SearchNearestRequest request) {
        throw new UnsupportedOperationException();
    }

    public static NearestEdgeSearchInfo getNearestEdgeSearchInfo(SearchNearestEdgeRequest request) {
        throw new UnsupportedOperationException();
    }
}
