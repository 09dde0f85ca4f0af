package com.zalberio.midev.feature.service;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.InsertResponse;
import com.zalberio.midev.data.PageInfo;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.configuration.IFeatureConfiguration;
import com.zalberio.midev.geometry.impl.Geometry;
import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.unit.Offset;

import java.util.List;

/**
 * The feature service engine: it reads and writes the named tables of a configuration.
 */
public class FeatureService {

    public FeatureService(IFeatureConfiguration configuration) {
        throw new UnsupportedOperationException();
    }

    public List<String> listTableNames(TableType type) {
        throw new UnsupportedOperationException();
    }

    public ITable getNamedTable(String name) {
        throw new UnsupportedOperationException();
    }

    public FeatureResultSet listFeatures(TableSearchInfo tableInfo, PageInfo pageInfo, boolean returnTotalCount) {
        throw new UnsupportedOperationException();
    }

    public FeatureResultSet searchBySQL(String sql, List<BoundParameter> parameters, PageInfo pageInfo) {
        throw new UnsupportedOperationException();
    }

    public SearchResponse search(SearchBySQLRequest request) {
        throw new UnsupportedOperationException();
    }

    public FeatureResultSet searchById(TableSearchInfo tableInfo, String key) {
        throw new UnsupportedOperationException();
    }

    public FeatureResultSet searchAtPoint(TableSearchInfo tableInfo, PageInfo pageInfo, Geometry point, Offset tolerance,
                                          boolean returnTotalCount) {
        throw new UnsupportedOperationException();
    }

    public FeatureResultSet searchWithinDistance(TableSearchInfo tableInfo, PageInfo pageInfo, DistanceSearchInfo searchInfo,
                                                 boolean returnTotalCount) {
        throw new UnsupportedOperationException();
    }

    public FeatureResultSet searchWithinRectangle(TableSearchInfo tableInfo, PageInfo pageInfo, Geometry envelope,
                                                  boolean returnTotalCount) {
        throw new UnsupportedOperationException();
    }

    public FeatureResultSet searchWithinPolygon(TableSearchInfo tableInfo, PageInfo pageInfo, Geometry polygon,
                                                boolean returnTotalCount) {
        throw new UnsupportedOperationException();
    }

    public FeatureResultSet searchIntersects(TableSearchInfo tableInfo, PageInfo pageInfo, Geometry geometry,
                                             boolean returnTotalCount) {
        throw new UnsupportedOperationException();
    }

    public FeatureResultSet searchEnvelopeIntersects(TableSearchInfo tableInfo, PageInfo pageInfo, Geometry geometry,
                                                     boolean returnTotalCount) {
        throw new UnsupportedOperationException();
    }

    public FeatureResultSet searchNearest(TableSearchInfo tableInfo, PageInfo pageInfo, NearestSearchInfo searchInfo,
                                          boolean returnTotalCount) {
        throw new UnsupportedOperationException();
    }

    public FeatureResultSet searchNearestEdge(TableSearchInfo tableInfo, PageInfo pageInfo, NearestEdgeSearchInfo searchInfo,
                                              boolean returnTotalCount) {
        throw new UnsupportedOperationException();
    }

    public InsertResponse insertFeatures(ITable table, IFeatureCollection features, Integer commitInterval) {
        throw new UnsupportedOperationException();
    }

    public int updateFeatures(ITable table, IFeatureCollection features, Integer commitInterval) {
        throw new UnsupportedOperationException();
    }

    public int deleteFeaturesByPrimaryKey(ITable table, List<IKey> keys, Integer commitInterval) {
        throw new UnsupportedOperationException();
    }

    public InsertResponse insertBySQL(String sql, List<BoundParameter> parameters) {
        throw new UnsupportedOperationException();
    }

    public int updateBySQL(String sql, List<BoundParameter> parameters) {
        throw new UnsupportedOperationException();
    }

    public int deleteBySQL(String sql, List<BoundParameter> parameters) {
        throw new UnsupportedOperationException();
    }

    public void dispose() {
    }
}
