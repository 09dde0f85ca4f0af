/*
 * Declares the operations of a feature service: listing and describing tables, searches by SQL,
 * id, point, distance, envelope, polygon and nearness, inserts, updates and deletes, counts and
 * range bins. Many operations come in two forms, sharing a name or carrying a Rest suffix. One
 * form uses the v1 request and response types. The other returns SearchResponse or the JSON bean
 * types, so the argument's static type or the method picked decides which runs. Every operation
 * other than getConfigLocation and dispose declares the checked ServiceException.
 */
package com.zalberio.midev.service.feature.ws.v1;

import com.zalberio.midev.feature.service.SearchResponse;
import com.zalberio.midev.service.common.json.mapping.layer.v1.RangeBinList;
import com.zalberio.midev.service.feature.DescribeNamedTablesRequest;
import com.zalberio.midev.service.feature.DescribeNamedTablesResponse;
import com.zalberio.midev.service.feature.DescribeTableResponse;
import com.zalberio.midev.service.feature.InsertFeaturesResponse;
import com.zalberio.midev.service.feature.response.json.bean.ModifyFeaturesBySQLRequest;
import com.zalberio.midev.service.feature.response.json.bean.delete.DeleteFeaturesResponse;
import com.zalberio.midev.service.feature.rest.v1.CalculateRangeNamedTableRequest;
import com.zalberio.midev.service.feature.v1.DeleteByPrimaryKeyRequest;
import com.zalberio.midev.service.feature.v1.DeleteByPrimaryKeyResponse;
import com.zalberio.midev.service.feature.v1.DeleteBySQLRequest;
import com.zalberio.midev.service.feature.v1.DeleteBySQLResponse;
import com.zalberio.midev.service.feature.v1.DescribeTableRequest;
import com.zalberio.midev.service.feature.v1.InsertBySQLRequest;
import com.zalberio.midev.service.feature.v1.InsertFeaturesRequest;
import com.zalberio.midev.service.feature.v1.ListFeaturesRequest;
import com.zalberio.midev.service.feature.v1.ListFeaturesResponse;
import com.zalberio.midev.service.feature.v1.ListTableNamesRequest;
import com.zalberio.midev.service.feature.v1.ListTableNamesResponse;
import com.zalberio.midev.service.feature.v1.SearchAtPointRequest;
import com.zalberio.midev.service.feature.v1.SearchAtPointResponse;
import com.zalberio.midev.service.feature.v1.SearchByIdRequest;
import com.zalberio.midev.service.feature.v1.SearchByIdResponse;
import com.zalberio.midev.service.feature.v1.SearchBySQLRequest;
import com.zalberio.midev.service.feature.v1.SearchBySQLResponse;
import com.zalberio.midev.service.feature.v1.SearchEnvelopeIntersectsRequest;
import com.zalberio.midev.service.feature.v1.SearchEnvelopeIntersectsResponse;
import com.zalberio.midev.service.feature.v1.SearchIntersectsEnvelopeRequest;
import com.zalberio.midev.service.feature.v1.SearchIntersectsEnvelopeResponse;
import com.zalberio.midev.service.feature.v1.SearchIntersectsRequest;
import com.zalberio.midev.service.feature.v1.SearchIntersectsResponse;
import com.zalberio.midev.service.feature.v1.SearchNearestEdgeRequest;
import com.zalberio.midev.service.feature.v1.SearchNearestEdgeResponse;
import com.zalberio.midev.service.feature.v1.SearchNearestRequest;
import com.zalberio.midev.service.feature.v1.SearchNearestResponse;
import com.zalberio.midev.service.feature.v1.SearchWithinDistanceRequest;
import com.zalberio.midev.service.feature.v1.SearchWithinDistanceResponse;
import com.zalberio.midev.service.feature.v1.SearchWithinEnvelopeRequest;
import com.zalberio.midev.service.feature.v1.SearchWithinEnvelopeResponse;
import com.zalberio.midev.service.feature.v1.SearchWithinPolygonRequest;
import com.zalberio.midev.service.feature.v1.SearchWithinPolygonResponse;
import com.zalberio.midev.service.feature.v1.UpdateBySQLRequest;
import com.zalberio.midev.service.feature.v1.UpdateBySQLResponse;
import com.zalberio.midev.service.feature.v1.UpdateFeaturesRequest;
import com.zalberio.midev.service.feature.v1.UpdateFeaturesResponse;

/**
 * Feature service operations.
 */
public interface IFeatureServiceProxy {

    /**
     * Answers with the v1 response; listTableNamesRest further down is the same operation on the
     * non-versioned types.
     */
    ListTableNamesResponse listTableNames(ListTableNamesRequest parameters)
            throws ServiceException;

    /**
     * Unlike most of its neighbours, both its request and its response are the non-versioned
     * service.feature types, not v1 ones.
     */
    DescribeNamedTablesResponse describeNamedTables(
            DescribeNamedTablesRequest parameters) throws ServiceException;

    /**
     * Takes the v1 request but returns the non-versioned DescribeTableResponse; describeTableRest
     * below uses JSON types on both sides.
     */
    DescribeTableResponse describeTable(DescribeTableRequest parameters)
            throws ServiceException;
    
    com.zalberio.midev.service.feature.json.DescribeTableResponse describeTableRest(
            com.zalberio.midev.service.feature.json.DescribeTableRequest parameters)
            throws ServiceException;

    ListFeaturesResponse listFeatures(ListFeaturesRequest parameters)
            throws ServiceException;

    SearchBySQLResponse searchBySQL(SearchBySQLRequest parameters)
            throws ServiceException;

    SearchWithinDistanceResponse searchWithinDistance(
            final SearchWithinDistanceRequest parameters) throws ServiceException;

    /**
     * Shares its request type with searchAtPointRest, so the result type depends only on which
     * method is called, not on the request.
     */
    SearchAtPointResponse searchAtPoint(final SearchAtPointRequest parameters)
            throws ServiceException;

    SearchWithinEnvelopeResponse searchWithinEnvelope(
            SearchWithinEnvelopeRequest parameters) throws ServiceException;

    SearchIntersectsResponse searchIntersects(SearchIntersectsRequest parameters)
            throws ServiceException;

    SearchNearestResponse searchNearest(SearchNearestRequest parameters)
            throws ServiceException;

    SearchNearestEdgeResponse searchNearestEdge(
            SearchNearestEdgeRequest parameters) throws ServiceException;

    SearchByIdResponse searchById(SearchByIdRequest parameters)
            throws ServiceException;

    /**
     * Shares its name with the JSON-bean insertFeatures further down; the two differ only in the
     * request's package, so a caller must use the intended InsertFeaturesRequest class.
     */
    InsertFeaturesResponse insertFeatures(InsertFeaturesRequest parameters)
            throws ServiceException;

    UpdateFeaturesResponse updateFeatures(UpdateFeaturesRequest parameters)
            throws ServiceException;

    UpdateBySQLResponse updateBySQL(UpdateBySQLRequest parameters)
            throws ServiceException;

    DeleteBySQLResponse deleteBySQL(DeleteBySQLRequest parameters)
            throws ServiceException;

    DeleteByPrimaryKeyResponse deleteByPrimaryKey(
            DeleteByPrimaryKeyRequest parameters) throws ServiceException;

    /**
     * Returns the same InsertFeaturesResponse type as insertFeatures, not a type of its own.
     */
    InsertFeaturesResponse insertBySQL(InsertBySQLRequest parameters)
            throws ServiceException;

    SearchWithinPolygonResponse searchWithinPolygon(
            SearchWithinPolygonRequest parameters) throws ServiceException;

    SearchIntersectsEnvelopeResponse searchIntersectsEnvelope(
            SearchIntersectsEnvelopeRequest parameters) throws ServiceException;

    SearchEnvelopeIntersectsResponse searchEnvelopeIntersects(
            SearchEnvelopeIntersectsRequest parameters) throws ServiceException;

    String getConfigLocation();

    /**
     * Like getConfigLocation, declares no checked exception, so implementations cannot throw
     * ServiceException from it.
     */
    void dispose();

	/**
	 * Same operation as listTableNames but on the non-versioned request and response; the fully
	 * qualified names are needed because the imported v1 types have the same simple names.
	 */
	com.zalberio.midev.service.feature.ListTableNamesResponse listTableNamesRest(
			com.zalberio.midev.service.feature.ListTableNamesRequest parameters)
			throws ServiceException;

	/**
	 * Takes the same v1 request as searchAtPoint but answers with SearchResponse, the result type
	 * shared by the other Rest searches and the feature.service searchBySQL.
	 */
	SearchResponse searchAtPointRest(SearchAtPointRequest searchAtPointRequest)
			throws ServiceException;

	/**
	 * Counts the features at a point, not the features themselves. The point is "x,y" with an
	 * optional SRS after a second comma, the tolerance is "value unit" such as "10 mi" (null for
	 * none), a null geometry name keeps the table's default, and the locale only localises errors.
	 */
	long searchAtPointCount(String tableName, String geomName, String point, String tolerance, String locale)
			throws ServiceException;

	/**
	 * Overloads searchBySQL above; an argument of the feature.service request class selects this
	 * form, which returns SearchResponse, while the imported v1 request selects the other.
	 */
	SearchResponse searchBySQL(
			com.zalberio.midev.feature.service.SearchBySQLRequest searchBySQLRequest) throws ServiceException;
	
	/**
	 * Takes the same v1 request as searchById, with the result as a SearchResponse.
	 */
	SearchResponse searchByIdRest(SearchByIdRequest searchByIdRequest) throws ServiceException;

	/**
	 * Takes the same v1 request as searchNearest, with the result as a SearchResponse.
	 */
	SearchResponse searchNearestRest(SearchNearestRequest searchNearestRequest) throws ServiceException;

	/**
	 * JSON-bean overload of insertFeatures; the fully qualified names keep its request and
	 * response apart from the imported v1 classes of the same simple names.
	 */
	com.zalberio.midev.service.feature.response.json.bean.insert.InsertFeaturesResponse insertFeatures(com.zalberio.midev.service.feature.response.json.bean.insert.InsertFeaturesRequest parameters) throws ServiceException;
	
	/**
	 * JSON-bean overload of updateFeatures, selected by an argument of the update bean request
	 * class.
	 */
	com.zalberio.midev.service.feature.response.json.bean.update.UpdateFeaturesResponse updateFeatures(com.zalberio.midev.service.feature.response.json.bean.update.UpdateFeaturesRequest parameters) throws ServiceException;
	
	/**
	 * Overloads deleteByPrimaryKey; this form takes the JSON delete bean and returns
	 * DeleteFeaturesResponse rather than the v1 DeleteByPrimaryKeyResponse.
	 */
	DeleteFeaturesResponse deleteByPrimaryKey(com.zalberio.midev.service.feature.response.json.bean.delete.DeleteByPrimaryKeyRequest parameters) throws ServiceException;

	/**
	 * The three SQL modification methods here all take the same ModifyFeaturesBySQLRequest, so the
	 * method called, not the request, decides between insert, update and delete; each is set apart
	 * from its v1 overload by the argument's type.
	 */
	com.zalberio.midev.service.feature.response.json.bean.insert.InsertFeaturesResponse insertBySQL(ModifyFeaturesBySQLRequest req) throws ServiceException;

	/**
	 * Returns the JSON update response, the same type as the JSON-bean updateFeatures.
	 */
	com.zalberio.midev.service.feature.response.json.bean.update.UpdateFeaturesResponse updateBySQL(ModifyFeaturesBySQLRequest req) throws ServiceException;

	/**
	 * Returns DeleteFeaturesResponse, the same type as the JSON-bean deleteByPrimaryKey.
	 */
	DeleteFeaturesResponse deleteBySQL(ModifyFeaturesBySQLRequest req) throws ServiceException;

	/**
	 * Returns only the count of all the table's features; the locale only localises errors.
	 */
	long getFeatureCount(String tableName, String locale) throws ServiceException;

	/**
	 * Returns the bins as a RangeBinList, the type that Marshallers.marshalRanges builds, each bin
	 * having a lower and an upper bound.
	 */
	RangeBinList getNamedTableRanges(
			CalculateRangeNamedTableRequest calculateRangeNamedTableRequest)
			throws ServiceException;
}
