/*
 * Converts v1 search requests into the feature service's search info. getTableSearchInfo resolves
 * the table, the attribute selection and the ordering. The distance and nearest methods unmarshal
 * the request geometry and turn v1 distances into Offset values through toOffset.
 * getNearestEdgeSearchInfo reuses getNearestSearchInfo and copies its fields into a
 * NearestEdgeSearchInfo, adding one attribute name. Every method is static and keeps no state
 * between calls.
 */
package com.zalberio.midev.service.feature.jaxb.v1;

import com.zalberio.geometry.jaxb.GeometryUnmarshaller;
import com.zalberio.midev.feature.service.DistanceSearchInfo;
import com.zalberio.midev.feature.service.NearestEdgeSearchInfo;
import com.zalberio.midev.feature.service.NearestSearchInfo;
import com.zalberio.midev.feature.service.TableSearchInfo;
import com.zalberio.midev.service.feature.v1.AttributeList;
import com.zalberio.midev.service.feature.v1.OrderBy;
import com.zalberio.midev.service.feature.v1.OrderByDirection;
import com.zalberio.midev.service.feature.v1.SearchNearestEdgeRequest;
import com.zalberio.midev.service.feature.v1.SearchNearestRequest;
import com.zalberio.midev.service.feature.v1.SearchWithinDistanceRequest;
import com.zalberio.midev.service.feature.v1.SpatialSearchRequest;
import com.zalberio.midev.service.unit.jaxb.UnitUnmarshaller;
import com.zalberio.midev.service.units.v1.Distance;
import com.zalberio.midev.table.jaxb.v1.TableUnmarshaller;
import com.zalberio.midev.unit.Offset;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns v1 search requests into the search info of the feature service.
 */
public final class FeatureServiceUnmarshaller {
    private FeatureServiceUnmarshaller() {
    }

    /**
     * The table, geometry attribute name, attribute list and order of the request.
     */
    public static TableSearchInfo getTableSearchInfo(SpatialSearchRequest request) {
        // The table is checked before anything else is converted, so a request without a table
        // fails with this message rather than with a NullPointerException.
        if (request.getTable() == null) {
            throw new IllegalArgumentException("Table is missing");
        }
        TableSearchInfo info = new TableSearchInfo(TableUnmarshaller.unmarshal(request.getTable().getName()));
        info.setGeometryAttributeName(request.getGeometryAttributeName());
        AttributeList attributeList = request.getAttributeList();
        if (attributeList != null) {
            List<String> names = new ArrayList<>();
            // Names are trimmed, so " Name " matches "Name". The exclude flag decides whether the
            // list selects or omits attributes.
            for (String name : attributeList.getAttributeName()) {
                names.add(name.trim());
            }
            info.setAttributeNames(names, attributeList.isExclude());
        }
        // Without an order list no ordering is added. Entries are added in request order, and any
        // direction other than DESCENDING, null included, counts as ascending.
        if (request.getOrderByList() != null) {
            for (OrderBy orderBy : request.getOrderByList().getOrderBy()) {
                info.addOrderBy(orderBy.getAttributeName(), orderBy.getOrderByDirection() == OrderByDirection.DESCENDING);
            }
        }
        return info;
    }

    public static DistanceSearchInfo getDistanceSearchInfo(SearchWithinDistanceRequest request) {
        // A request without a distance gives a null offset.
        return new DistanceSearchInfo(GeometryUnmarshaller.unmarshal(request.getGeometry()), toOffset(request.getDistance()));
    }

    public static NearestSearchInfo getNearestSearchInfo(SearchNearestRequest request) {
        // A null returned-distance unit stays null instead of being unmarshalled.
        return new NearestSearchInfo(GeometryUnmarshaller.unmarshal(request.getGeometry()), toOffset(request.getMaxDistance()),
                                     request.getMaxNumberOfCandidates(), request.getReturnedDistanceAttributeName(),
                                     request.getReturnedDistanceUnit() == null ? null
                                         : UnitUnmarshaller.unmarshal(request.getReturnedDistanceUnit()),
                                     request.getReturnedTablePointAttributeName(),
                                     request.getReturnedGeometryPointAttributeName());
    }

    public static NearestEdgeSearchInfo getNearestEdgeSearchInfo(SearchNearestEdgeRequest request) {
        // The edge request is converted as a nearest request first, so the geometry, distances and
        // unit are resolved in one place.
        NearestSearchInfo info = getNearestSearchInfo(request);
        return new NearestEdgeSearchInfo(info.getGeometry(), info.getMaxDistance(), info.getMaxCandidates(),
                                         info.getDistanceAttributeName(), info.getDistanceUnit(),
                                         info.getTablePointAttributeName(), info.getGeometryPointAttributeName(),
                                         request.getReturnedWithinGeometryAttributeName());
    }

    /**
     * The offset of a v1 distance; null gives null.
     */
    private static Offset toOffset(Distance distance) {
        // The value is kept as given, and only the unit of measure is converted.
        return distance == null ? null : new Offset(distance.getValue(), UnitUnmarshaller.unmarshal(distance.getUom()));
    }
}
