/*
 * Serves SOAP and REST feature requests by checking each request, turning its JAXB or JSON payload
 * into table, geometry, paging and parameter objects, calling a FeatureService, and turning the
 * results or failures back into response beans. Every request operation first calls
 * checkInitialization, which compares the configuration manager's current configuration with the
 * cached one and, under a lock, builds a new service and disposes the old one when they differ.
 * Spatial searches share one sequence: validatePaginationRequest, getPageInfo, the service search,
 * then either setSpatialSearchResponse for SOAP, which marshals and disposes the result set, or
 * getSearchResponse for REST, which hands the cursor on. Any Exception is converted to a
 * ServiceException carrying a localized fault by toServiceException.
 */
package com.zalberio.midev.service.feature.ws.v1;

import com.zalberio.geometry.jaxb.AdapterUtilities;
import com.zalberio.geometry.jaxb.GeometryUnmarshaller;
import com.zalberio.midev.admin.IAdministration;
import com.zalberio.midev.configuration.IConfigurationManager;
import com.zalberio.midev.configuration.IConfigurationReader;
import com.zalberio.midev.configuration.NamedConfigurationManager;
import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.InsertResponse;
import com.zalberio.midev.data.ListCursor;
import com.zalberio.midev.data.PageInfo;
import com.zalberio.midev.data.range.BiQuantileRangesBuilder;
import com.zalberio.midev.data.range.EqualCountRangesBuilder;
import com.zalberio.midev.data.range.EqualRangesBuilder;
import com.zalberio.midev.data.range.IRangesBuilder;
import com.zalberio.midev.data.range.NaturalBreakRangesBuilder;
import com.zalberio.midev.data.range.Range;
import com.zalberio.midev.data.range.StandardDeviationRangesBuilder;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.Key;
import com.zalberio.midev.feature.configuration.IFeatureConfiguration;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.jaxb.v1.AttributeUnmarshaller;
import com.zalberio.midev.feature.jaxb.v1.FeatureCollectionMarshaller;
import com.zalberio.midev.feature.jaxb.v1.FeatureCollectionUnmarshaller;
import com.zalberio.midev.feature.service.FeatureResultSet;
import com.zalberio.midev.feature.service.FeatureService;
import com.zalberio.midev.feature.service.FeatureServiceOperations;
import com.zalberio.midev.feature.service.SearchResponse;
import com.zalberio.midev.feature.service.TableSearchInfo;
import com.zalberio.midev.feature.service.TableType;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.logging.LoggerFactory;
import com.zalberio.midev.security.SecurityContextHolder;
import com.zalberio.midev.security.SpringSecurityContext;
import com.zalberio.midev.service.common.json.mapping.layer.v1.RangeBinList;
import com.zalberio.midev.service.common.v1.MapInfoDeveloperException;
import com.zalberio.midev.service.feature.DescribeNamedTablesRequest;
import com.zalberio.midev.service.feature.DescribeNamedTablesResponse;
import com.zalberio.midev.service.feature.DescribeTableResponse;
import com.zalberio.midev.service.feature.InsertFeaturesResponse;
import com.zalberio.midev.service.feature.jaxb.v1.FeatureServiceUnmarshaller;
import com.zalberio.midev.service.feature.response.json.bean.ModifyFeaturesBySQLRequest;
import com.zalberio.midev.service.feature.response.json.bean.delete.DeleteFeaturesResponse;
import com.zalberio.midev.service.feature.rest.v1.CalculateRangeNamedTableRequest;
import com.zalberio.midev.service.feature.rest.v1.Marshallers;
import com.zalberio.midev.service.feature.rest.v1.RestFeatureCollectionConverter;
import com.zalberio.midev.service.feature.util.FeatureServiceUtilities;
import com.zalberio.midev.service.feature.v1.BoundParameterList;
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
import com.zalberio.midev.service.feature.v1.SearchRequest;
import com.zalberio.midev.service.feature.v1.SearchWithinDistanceRequest;
import com.zalberio.midev.service.feature.v1.SearchWithinDistanceResponse;
import com.zalberio.midev.service.feature.v1.SearchWithinEnvelopeRequest;
import com.zalberio.midev.service.feature.v1.SearchWithinEnvelopeResponse;
import com.zalberio.midev.service.feature.v1.SearchWithinPolygonRequest;
import com.zalberio.midev.service.feature.v1.SearchWithinPolygonResponse;
import com.zalberio.midev.service.feature.v1.SpatialSearchRequest;
import com.zalberio.midev.service.feature.v1.SpatialSearchResponse;
import com.zalberio.midev.service.feature.v1.UpdateBySQLRequest;
import com.zalberio.midev.service.feature.v1.UpdateBySQLResponse;
import com.zalberio.midev.service.feature.v1.UpdateFeaturesRequest;
import com.zalberio.midev.service.feature.v1.UpdateFeaturesResponse;
import com.zalberio.midev.service.featurecollection.v1.FeatureCollection;
import com.zalberio.midev.service.geometries.v1.Envelope;
import com.zalberio.midev.service.unit.geojson.UnitUnmarshaller;
import com.zalberio.midev.table.jaxb.v1.TableUnmarshaller;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.unit.Offset;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.LogExceptions;
import com.zalberio.midev.util.SOAPUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Adapts SOAP JAX-WS and REST feature requests to the feature service.
 */
@LogExceptions
public class FeatureServiceProxy implements IFeatureServiceProxy, IAdministration {
    private static final Logger LOG = LoggerFactory.getLogger(FeatureServiceProxy.class);
    /**
     * Source of the configuration. checkInitialization reads it on every request,
     * requireInitialization reloads it, and getConfigLocation reads a location from it only when
     * it is a NamedConfigurationManager.
     */
    private IConfigurationManager<IFeatureConfiguration> m_configManager;
    /**
     * Built from m_config. Both are replaced together inside checkInitialization, and both are
     * null before the first request. Requests read them outside the lock, so both are volatile.
     */
    private volatile FeatureService m_service;
    private volatile IFeatureConfiguration m_config;

    /**
     * The constructor does not build the service; the first request does that through
     * checkInitialization. It adds a SpringSecurityContext to the global SecurityContextHolder
     * list only when none of that class is registered yet, so creating several proxies leaves a
     * single Spring context in the list.
     */
    public FeatureServiceProxy(IConfigurationManager<IFeatureConfiguration> configurationManager) {
        m_configManager = configurationManager;
        if (SecurityContextHolder.getSecurityContext(SpringSecurityContext.class) == null) {
            SecurityContextHolder.getSecurityContexts().add(new SpringSecurityContext());
        }
    }

    /**
     * The SOAP listing asks the service for every table type, TableType.ALL, and echoes the
     * request id into the response so the caller can match replies to requests.
     */
    @Override
    public ListTableNamesResponse listTableNames(ListTableNamesRequest request) throws ServiceException {
        SOAPUtilities.trace("Request: ", LOG, request);
        try {
            checkInitialization();
            ListTableNamesResponse response = new ListTableNamesResponse();
            response.setId(request.getId());
            response.getTable().addAll(m_service.listTableNames(TableType.ALL));
            return response;
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * The REST listing lets the caller choose the table type: the request's type text is mapped by
     * TableType.typeOf. Unlike the SOAP form, it logs no trace and sets no id.
     */
    @Override
    public com.zalberio.midev.service.feature.ListTableNamesResponse listTableNamesRest(com.zalberio.midev.service.feature.ListTableNamesRequest request) throws ServiceException {
        com.zalberio.midev.service.feature.ListTableNamesResponse response = new com.zalberio.midev.service.feature.ListTableNamesResponse();
        try {
            checkInitialization();
            response.setTables(m_service.listTableNames(TableType.typeOf(request.getTableType())));
            return response;
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * The description itself comes from FeatureServiceUtilities, but checkInitialization still
     * runs first so that a changed configuration is applied before the table is looked up.
     */
    @Override
    public DescribeTableResponse describeTable(DescribeTableRequest request) throws ServiceException {
        SOAPUtilities.trace("Request: ", LOG, request);
        try {
            checkInitialization();
            return FeatureServiceUtilities.describeTable(request);
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * REST form of describeTable, with the same order: the service is refreshed first, then
     * FeatureServiceUtilities builds the JSON description.
     */
    @Override
    public com.zalberio.midev.service.feature.json.DescribeTableResponse describeTableRest(com.zalberio.midev.service.feature.json.DescribeTableRequest request) throws ServiceException {
        try {
            checkInitialization();
            return FeatureServiceUtilities.describeTableRest(request);
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * Describes several named tables in one call through FeatureServiceUtilities.describeTables,
     * after the same initialization check.
     */
    @Override
    public DescribeNamedTablesResponse describeNamedTables(DescribeNamedTablesRequest request) throws ServiceException {
        try {
            checkInitialization();
            return FeatureServiceUtilities.describeTables(request);
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * Lists a table's features with optional paging and optional reprojection to the response srs.
     * setSpatialSearchResponse disposes the result set, so nothing here releases it.
     */
    @Override
    public ListFeaturesResponse listFeatures(ListFeaturesRequest request) throws ServiceException {
        SOAPUtilities.trace("Request: ", LOG, request);
        try {
            checkInitialization();
            ListFeaturesResponse response = new ListFeaturesResponse();
            response.setId(request.getId());
            // The response srs is resolved before the search runs, so an unknown srs name fails
            // without any query being executed.
            CoordSys coordSys = validateResponseSrsNameAndCreateCoordSys(request.getResponseSrsName());
            FeatureResultSet resultSet = getListFeaturesResultSet(request);
            setSpatialSearchResponse(request, response, resultSet, null, coordSys);
            return response;
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * The table name text is turned into an ITable by TableUnmarshaller rather than looked up as a
     * named table, and the count is computed directly by FeatureServiceOperations.
     */
    @Override
    public long getFeatureCount(String tableName, String locale) throws ServiceException {
        try {
            checkInitialization();
            ITable table = TableUnmarshaller.unmarshal(tableName);
            return FeatureServiceOperations.getFeatureCount(table, null);
        } catch (Exception ex) {
            throw toServiceException(ex, locale);
        }
    }

    /**
     * String-based point count: the table, the optional geometry attribute name, the point text
     * and the optional tolerance text are each parsed by the helpers below before the count is
     * requested.
     */
    @Override
    public long searchAtPointCount(String tableName, String geomName,
                                   String point, String tolerance, String locale) throws ServiceException {
        try {
            checkInitialization();
            return FeatureServiceOperations.searchAtPointCount(createTableInfo(tableName, geomName),
                                                               createPoint(point), createOffset(tolerance));
        } catch (Exception ex) {
            throw toServiceException(ex, locale);
        }
    }

    /**
     * The geometry attribute name is set only when one is supplied; with null the TableSearchInfo
     * keeps whatever geometry attribute it chose for the table.
     */
    private static TableSearchInfo createTableInfo(String tableName, String geomName) {
        ITable table = TableUnmarshaller.unmarshal(tableName);
        TableSearchInfo tableInfo = new TableSearchInfo(table);
        if (geomName != null) {
            tableInfo.setGeometryAttributeName(geomName);
        }
        return tableInfo;
    }

    /**
     * Parses tolerance text of the form "<number> <unit>", split at the first space. For example,
     * "10 mi" gives value 10.0 and unit text "mi", which UnitUnmarshaller.toLinearUnit turns into
     * a LinearUnit. "10" with no space and "ten mi" are rejected with IllegalArgumentException. A
     * null tolerance returns null, which callers pass on as "no tolerance".
     */
    private static Offset createOffset(String tolerance) {
        if (tolerance == null) {
            return null;
        }
        int p = tolerance.indexOf(' ');
        if (p < 0) {
            throw new IllegalArgumentException("Illegal value specified: " + tolerance + ". Supported UOM are: ft, km, m, mi, nm. Tolerance format 10 mi.");
        }
        String toleranceValueStr = tolerance.substring(0, p);
        if (!NumberUtils.isCreatable(toleranceValueStr)) {
            throw new IllegalArgumentException("Illegal tolerance value specified: " + toleranceValueStr + ".");
        }
        double toleranceValue = Double.parseDouble(toleranceValueStr);
        String distanceUnit = tolerance.substring(p + 1);
        LinearUnit linearUnit = UnitUnmarshaller.toLinearUnit(distanceUnit);
        return new Offset(toleranceValue, linearUnit);
    }

    /**
     * Parses point text as "x,y" followed by an optional coordinate system part, e.g. "2.5,48.1"
     * gives x 2.5 and y 48.1. The srs text is taken from the split parts at index 2 by
     * Marshallers.getSrs and resolved by AdapterUtilities. Text without a comma, or with a
     * non-numeric x or y, raises IllegalArgumentException.
     */
    private static Point createPoint(String strPoint) {
        ArgumentValidator.assertNotEmptyString("point", strPoint);
        // The comma test runs before splitting so that a value with a single number is reported as
        // an illegal point rather than failing later.
        int p = strPoint.indexOf(',');
        if (p < 0) {
            throw new IllegalArgumentException("Illegal value specified: " + strPoint + ".");
        }
        String[] split = strPoint.split(",");
        String srsName = Marshallers.getSrs(split, 2).trim();
        if (!NumberUtils.isCreatable(split[0])) {
            throw new IllegalArgumentException("Illegal x coordinate  specified: " + split[0] + ".");
        }
        if (!NumberUtils.isCreatable(split[1])) {
            throw new IllegalArgumentException("Illegal y coordinate  specified: " + split[1] + ".");
        }
        double xCoord = Double.parseDouble(split[0]);
        double yCoord = Double.parseDouble(split[1]);
        return new Point(new SpatialInfo(AdapterUtilities.getCoordSys(srsName)), new DirectPosition(xCoord, yCoord));
    }

    /**
     * Shared by listFeatures. Paging is checked and converted first. When no page length is given,
     * PageInfo is null and the service is asked for no total count, even if the request wanted
     * one.
     */
    private FeatureResultSet getListFeaturesResultSet(ListFeaturesRequest request) throws Exception {
        validatePaginationRequest(request);
        PageInfo pageInfo = getPageInfo(request.getPageLength(), request.getPageNumber());
        boolean returnTotalCount = request.isReturnTotalCount();
        // With the service-side total turned off, setSpatialSearchResponse still honours the
        // request flag: if the result set reports -1, it uses the number of features it marshalled
        // as the total.
        if (returnTotalCount && pageInfo == null)
            returnTotalCount = false;
        return m_service.listFeatures(FeatureServiceUnmarshaller.getTableSearchInfo(request), pageInfo, returnTotalCount);
    }

    /**
     * SOAP SQL search. Empty SQL is rejected before paging is checked. Bound parameters are
     * converted by unmarshal, and no response srs or total count is applied here.
     */
    @Override
    public SearchBySQLResponse searchBySQL(SearchBySQLRequest request) throws ServiceException {
        SOAPUtilities.trace("Request: ", LOG, request);
        try {
            checkInitialization();
            SearchBySQLResponse response = new SearchBySQLResponse();
            response.setId(request.getId());
            String sql = request.getSQL();
            if (StringUtils.isEmpty(sql)) {
                throw new FeatureRuntimeException("E022013");
            }
            validatePaginationRequest(request);
            PageInfo pageinfo = getPageInfo(request.getPageLength(), request.getPageNumber());
            List<BoundParameter> boundParameters = unmarshal(request.getBoundParameterList());
            FeatureResultSet resultSet = m_service.searchBySQL(sql, boundParameters, pageinfo);
            // When the result set has no metadata, the response is returned without a feature
            // collection. The finally clause disposes the result set whether or not marshalling
            // succeeds.
            try {
                if (resultSet.getFeatureCollectionMetadata() != null) {
                    IFeatureCollectionMetadata ifcmd = resultSet.getFeatureCollectionMetadata();
                    FeatureCollection featureCollection = FeatureCollectionMarshaller.marshalFeatureCollection(ifcmd, resultSet.getCursor(), null, null);
                    response.setFeatureCollection(featureCollection);
                }
            } finally {
                resultSet.dispose();
            }
            return response;
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * REST SQL search: the whole request goes to FeatureService.search, and the response is
     * returned without being marshalled here. This request's locale is an object, so it is turned
     * to text for the fault.
     */
    @Override
    public SearchResponse searchBySQL(com.zalberio.midev.feature.service.SearchBySQLRequest request) throws ServiceException {
        try {
            checkInitialization();
            return m_service.search(request);
        } catch (Exception e) {
            throw toServiceException(e, request.getLocale().toString());
        }
    }


    /**
     * Geometry and distance are checked in that order, so a request missing both reports the
     * geometry error. Only after both pass are paging and the response srs checked.
     */
    @Override
    public SearchWithinDistanceResponse searchWithinDistance(SearchWithinDistanceRequest request) throws ServiceException {
        SOAPUtilities.trace("Request: ", LOG, request);
        try {
            checkInitialization();
            SearchWithinDistanceResponse response = new SearchWithinDistanceResponse();
            response.setId(request.getId());
            if (request.getGeometry() == null) {
                throw new FeatureRuntimeException("E022002");
            }
            if (request.getDistance() == null) {
                throw new FeatureRuntimeException("E022010");
            }
            validatePaginationRequest(request);
            CoordSys coordSys = validateResponseSrsNameAndCreateCoordSys(request.getResponseSrsName());
            PageInfo pageInfo = getPageInfo(request.getPageLength(), request.getPageNumber());
            boolean returnTotalCount = request.isReturnTotalCount();
            // As in the other searches, a total count is requested from the service only when a
            // page is defined.
            if (returnTotalCount && pageInfo == null)
                returnTotalCount = false;
            FeatureResultSet resultSet = m_service.searchWithinDistance(FeatureServiceUnmarshaller.getTableSearchInfo(request),
                                                                        pageInfo,
                                                                        FeatureServiceUnmarshaller.getDistanceSearchInfo(request),
                                                                        returnTotalCount);
            setSpatialSearchResponse(request, response, resultSet, null, coordSys);
            return response;
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * SOAP search at a point. The result set is built by getSearchAtPointResultSet and then
     * marshalled and disposed by setSpatialSearchResponse.
     */
    @Override
    public SearchAtPointResponse searchAtPoint(SearchAtPointRequest request) throws ServiceException {
        SOAPUtilities.trace("Request: ", LOG, request);
        try {
            checkInitialization();
            SearchAtPointResponse response = new SearchAtPointResponse();
            response.setId(request.getId());
            CoordSys coordSys = validateResponseSrsNameAndCreateCoordSys(request.getResponseSrsName());
            FeatureResultSet resultSet = getSearchAtPointResultSet(request);
            setSpatialSearchResponse(request, response, resultSet, null, coordSys);
            return response;
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * REST variant sharing getSearchAtPointResultSet. It passes no select list to
     * getSearchResponse, so the metadata is not narrowed, and the cursor goes to the caller inside
     * the SearchResponse.
     */
    @Override
    public SearchResponse searchAtPointRest(SearchAtPointRequest request) throws ServiceException {
        try {
            checkInitialization();
            CoordSys coordSys = validateResponseSrsNameAndCreateCoordSys(request.getResponseSrsName());
            FeatureResultSet resultSet = getSearchAtPointResultSet(request);
            return getSearchResponse(request, resultSet, null, coordSys);
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * Computes classification ranges for an expression over a named table. The table is looked up
     * by name and rejected if it has a raster attribute. The request type selects the range
     * builder; rounding and the optional zero exclusion are then applied, and the ranges are
     * computed and marshalled into a RangeBinList.
     */
    @Override
    public RangeBinList getNamedTableRanges(CalculateRangeNamedTableRequest request) throws ServiceException {
        try {
            checkInitialization();
            ITable table = m_service.getNamedTable(request.getNamedTable());
            validateVectorTable(table);
            IRangesBuilder rangesBuilder;
            switch (request.getType()) {
                case BI_QUANTILE:
                    // For BI_QUANTILE an empty quantile expression falls back to the main
                    // expression. For example, expression "POP" with no quantile expression passes
                    // "POP" for both.
                    String quantileExpression = request.getQuantileExpression();
                    if (StringUtils.isEmpty(quantileExpression)) {
                        quantileExpression = request.getExpression();
                    }
                    rangesBuilder = new BiQuantileRangesBuilder(table, request.getExpression(),
                                                                request.getNumRanges(), quantileExpression);
                    break;
                case EQUAL_COUNT:
                    rangesBuilder = new EqualCountRangesBuilder(table, request.getExpression(),
                                                                request.getNumRanges());
                    break;
                case EQUAL_RANGE:
                    rangesBuilder = new EqualRangesBuilder(table, request.getExpression(), request.getNumRanges());
                    break;
                case NATURAL_BREAK:
                    rangesBuilder = new NaturalBreakRangesBuilder(table, request.getExpression(),
                                                                  request.getNumRanges());
                    break;
                case STANDARD_DEVIATION:
                    rangesBuilder = new StandardDeviationRangesBuilder(table, request.getExpression(),
                                                                       request.getNumRanges());
                    break;
                default:
                    // Any type not listed above raises UnsupportedOperationException, which the
                    // catch below converts to a ServiceException.
                    throw new UnsupportedOperationException("RangeType:" + request.getType());
            }
            rangesBuilder.setRoundBy(request.getRoundBy());
            // Zero becomes the ignored value only when the builder's existing ignored value has a
            // numeric data type; otherwise the request's ignoreZero flag has no effect.
            if (request.ignoreZero() && rangesBuilder.getIgnoredValue().getDataType().isNumeric()) {
                rangesBuilder.setIgnoredValue(new AllType(0));
            }
            List<Range> ranges = rangesBuilder.compute();
            return Marshallers.marshalRanges(ranges);
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * Checks every attribute definition of the table; a single RASTER attribute makes the whole
     * table unsupported for range calculation.
     */
    private void validateVectorTable(ITable table) {
        AttributeDefinitionCollection adc = table.getMetadata().getAttributeDefinitions();
        for (IAttributeDefinition ad : adc) {
            if (ad.getDataType() == AttributeType.RASTER) {
                throw new UnsupportedOperationException("Raster Table");
            }
        }
    }

    /**
     * The point must be present with both coordinates not NaN before paging is checked. The
     * optional tolerance is built from its value and unit through the JAXB UnitUnmarshaller, not
     * the text parser used by createOffset.
     */
    private FeatureResultSet getSearchAtPointResultSet(SearchAtPointRequest request) throws Exception {
        if (request.getPoint() == null ||
                Double.isNaN(request.getPoint().getPos().getX()) ||
                Double.isNaN(request.getPoint().getPos().getY())) {
            throw new FeatureRuntimeException("E022020");
        }
        validatePaginationRequest(request);
        Offset tolerance = null;
        if (request.getTolerance() != null) {
            tolerance = new Offset(request.getTolerance().getValue(),
                                   com.zalberio.midev.service.unit.jaxb.UnitUnmarshaller.unmarshal(request.getTolerance().getUom()));
        }
        PageInfo pageInfo = getPageInfo(request.getPageLength(), request.getPageNumber());
        boolean returnTotalCount = request.isReturnTotalCount();
        if (returnTotalCount && pageInfo == null)
            returnTotalCount = false;
        return m_service.searchAtPoint(FeatureServiceUnmarshaller.getTableSearchInfo(request), pageInfo,
                                       GeometryUnmarshaller.unmarshal(request.getPoint()), tolerance, returnTotalCount);
    }


    /**
     * SOAP search for features within an envelope. The envelope must be present and carry at least
     * two positions; the service receives it, converted to a geometry, as a rectangle search.
     */
    @Override
    public SearchWithinEnvelopeResponse searchWithinEnvelope(SearchWithinEnvelopeRequest request) throws ServiceException {
        SOAPUtilities.trace("Request: ", LOG, request);
        try {
            checkInitialization();
            SearchWithinEnvelopeResponse response = new SearchWithinEnvelopeResponse();
            response.setId(request.getId());
            Envelope envelope = request.getEnvelope();
            if (envelope == null) {
                throw new FeatureRuntimeException("E022003");
            }

            // An envelope with fewer than two positions is rejected with its own error before any
            // paging check.
            if (envelope.getPos().size() < 2) {
                throw new FeatureRuntimeException("E022012");
            }
            validatePaginationRequest(request);
            CoordSys coordSys = validateResponseSrsNameAndCreateCoordSys(request.getResponseSrsName());
            PageInfo pageInfo = getPageInfo(request.getPageLength(), request.getPageNumber());
            boolean returnTotalCount = request.isReturnTotalCount();
            if (returnTotalCount && pageInfo == null) {
                returnTotalCount = false;
            }
            FeatureResultSet resultSet = m_service.searchWithinRectangle(FeatureServiceUnmarshaller.getTableSearchInfo(request),
                                                                         pageInfo, GeometryUnmarshaller.unmarshal(request.getEnvelope()),
                                                                         returnTotalCount);
            setSpatialSearchResponse(request, response, resultSet, null, coordSys);
            return response;
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * Same flow as searchWithinEnvelope, but the request must carry a multi-polygon, which is
     * unmarshalled and passed to the service's polygon search.
     */
    @Override
    public SearchWithinPolygonResponse searchWithinPolygon(SearchWithinPolygonRequest request) throws ServiceException {
        SOAPUtilities.trace("Request: ", LOG, request);
        try {
            checkInitialization();
            SearchWithinPolygonResponse response = new SearchWithinPolygonResponse();
            response.setId(request.getId());
            if (request.getMultiPolygon() == null) {
                throw new FeatureRuntimeException("E022004");
            }
            validatePaginationRequest(request);
            CoordSys coordSys = validateResponseSrsNameAndCreateCoordSys(request.getResponseSrsName());
            PageInfo pageInfo = getPageInfo(request.getPageLength(), request.getPageNumber());
            boolean returnTotalCount = request.isReturnTotalCount();
            if (returnTotalCount && pageInfo == null) {
                returnTotalCount = false;
            }
            FeatureResultSet resultSet = m_service.searchWithinPolygon(FeatureServiceUnmarshaller.getTableSearchInfo(request),
                                                                       pageInfo, GeometryUnmarshaller.unmarshal(request.getMultiPolygon()),
                                                                       returnTotalCount);
            setSpatialSearchResponse(request, response, resultSet, null, coordSys);
            return response;
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * Intersection search with an arbitrary request geometry. A missing geometry is reported
     * before paging and srs are checked.
     */
    @Override
    public SearchIntersectsResponse searchIntersects(SearchIntersectsRequest request) throws ServiceException {
        SOAPUtilities.trace("Request: ", LOG, request);
        try {
            checkInitialization();
            SearchIntersectsResponse response = new SearchIntersectsResponse();
            response.setId(request.getId());
            if (request.getGeometry() == null) {
                throw new FeatureRuntimeException("E022002");
            }
            validatePaginationRequest(request);
            CoordSys coordSys = validateResponseSrsNameAndCreateCoordSys(request.getResponseSrsName());
            PageInfo pageInfo = getPageInfo(request.getPageLength(), request.getPageNumber());
            boolean returnTotalCount = request.isReturnTotalCount();
            if (returnTotalCount && pageInfo == null) {
                returnTotalCount = false;
            }
            FeatureResultSet resultSet = m_service.searchIntersects(FeatureServiceUnmarshaller.getTableSearchInfo(request),
                                                                    pageInfo, GeometryUnmarshaller.unmarshal(request.getGeometry()), returnTotalCount);
            setSpatialSearchResponse(request, response, resultSet, null, coordSys);
            return response;
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * Takes an envelope instead of a geometry but calls the same service method as
     * searchIntersects, after converting the envelope with GeometryUnmarshaller. A missing
     * envelope raises the same error as a missing geometry.
     */
    @Override
    public SearchIntersectsEnvelopeResponse searchIntersectsEnvelope(SearchIntersectsEnvelopeRequest request) throws ServiceException {
        SOAPUtilities.trace("Request: ", LOG, request);
        try {
            checkInitialization();
            SearchIntersectsEnvelopeResponse response = new SearchIntersectsEnvelopeResponse();
            response.setId(request.getId());
            if (request.getEnvelope() == null) {
                throw new FeatureRuntimeException("E022002");
            }
            validatePaginationRequest(request);
            CoordSys coordSys = validateResponseSrsNameAndCreateCoordSys(request.getResponseSrsName());
            PageInfo pageInfo = getPageInfo(request.getPageLength(), request.getPageNumber());
            boolean returnTotalCount = request.isReturnTotalCount();
            if (returnTotalCount && pageInfo == null) {
                returnTotalCount = false;
            }
            FeatureResultSet resultSet = m_service.searchIntersects(FeatureServiceUnmarshaller.getTableSearchInfo(request),
                                                                    pageInfo, GeometryUnmarshaller.unmarshal(request.getEnvelope()), returnTotalCount);
            setSpatialSearchResponse(request, response, resultSet, null, coordSys);
            return response;
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * Uses the service's searchEnvelopeIntersects with the request geometry. Its checks, paging
     * and total-count handling match searchIntersects.
     */
    @Override
    public SearchEnvelopeIntersectsResponse searchEnvelopeIntersects(
            SearchEnvelopeIntersectsRequest request) throws ServiceException {
        SOAPUtilities.trace("Request: ", LOG, request);
        try {
            checkInitialization();
            SearchEnvelopeIntersectsResponse response = new SearchEnvelopeIntersectsResponse();
            response.setId(request.getId());
            if (request.getGeometry() == null) {
                throw new FeatureRuntimeException("E022002");
            }
            validatePaginationRequest(request);
            CoordSys coordSys = validateResponseSrsNameAndCreateCoordSys(request.getResponseSrsName());
            PageInfo pageInfo = getPageInfo(request.getPageLength(), request.getPageNumber());
            boolean returnTotalCount = request.isReturnTotalCount();
            if (returnTotalCount && pageInfo == null) {
                returnTotalCount = false;
            }
            FeatureResultSet resultSet = m_service.searchEnvelopeIntersects(FeatureServiceUnmarshaller.getTableSearchInfo(request),
                                                                            pageInfo, GeometryUnmarshaller.unmarshal(request.getGeometry()), returnTotalCount);
            setSpatialSearchResponse(request, response, resultSet, null, coordSys);
            return response;
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * The result set is created before the select list. The finally clause therefore also releases
     * it when building the select list fails, before setSpatialSearchResponse is reached.
     */
    @Override
    public SearchNearestResponse searchNearest(SearchNearestRequest request) throws ServiceException {
        SOAPUtilities.trace("Request: ", LOG, request);
        try {
            checkInitialization();
            SearchNearestResponse response = new SearchNearestResponse();
            response.setId(request.getId());
            CoordSys coordSys = validateResponseSrsNameAndCreateCoordSys(request.getResponseSrsName());
            TableSearchInfo tableInfo = FeatureServiceUnmarshaller.getTableSearchInfo(request);
            FeatureResultSet resultSet = getSearchNearestResultSet(request, tableInfo);
            try {
                SelectList selectList = getSearchNearestSelectList(request, tableInfo);
                setSpatialSearchResponse(request, response, resultSet, selectList, coordSys);
            } finally {
                resultSet.dispose();
            }
            return response;
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * REST nearest search. The select list built from the request narrows the returned metadata in
     * getSearchResponse, and the cursor stays open inside the returned SearchResponse.
     */
    @Override
    public SearchResponse searchNearestRest(SearchNearestRequest request) throws ServiceException {
        try {
            checkInitialization();
            CoordSys coordSys = validateResponseSrsNameAndCreateCoordSys(request.getResponseSrsName());
            TableSearchInfo tableInfo = FeatureServiceUnmarshaller.getTableSearchInfo(request);
            FeatureResultSet resultSet = getSearchNearestResultSet(request, tableInfo);
            SelectList selectList = getSearchNearestSelectList(request, tableInfo);
            return getSearchResponse(request, resultSet, selectList, coordSys);
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * Shared by both nearest searches. The geometry must be present before paging is checked, and
     * the nearest-search settings come from FeatureServiceUnmarshaller.getNearestSearchInfo.
     */
    private FeatureResultSet getSearchNearestResultSet(SearchNearestRequest request, TableSearchInfo tableInfo) {
        if (request.getGeometry() == null) {
            throw new FeatureRuntimeException("E022002");
        }
        validatePaginationRequest(request);
        PageInfo pageInfo = getPageInfo(request.getPageLength(), request.getPageNumber());
        boolean returnTotalCount = request.isReturnTotalCount();
        if (returnTotalCount && pageInfo == null) {
            returnTotalCount = false;
        }
        return m_service.searchNearest(tableInfo, pageInfo,
                                       FeatureServiceUnmarshaller.getNearestSearchInfo(request),
                                       returnTotalCount);
    }

    /**
     * Starts from the table's select list and appends each computed attribute the request names,
     * in a fixed order: distance, table point, geometry point. updateFeatureCollectionMetadata
     * keeps select-list order, so this order is the order of those attributes in the REST
     * metadata.
     */
    private SelectList getSearchNearestSelectList(SearchNearestRequest request, TableSearchInfo tableInfo) {
        SelectList selectList = com.zalberio.midev.feature.service.FeatureServiceUtilities.createSelectList(tableInfo);
        // Add the requested result attributes to the select list
        if (request.getReturnedDistanceAttributeName() != null) {
            selectList.add(request.getReturnedDistanceAttributeName());
        }

        if (request.getReturnedTablePointAttributeName() != null) {
            selectList.add(request.getReturnedTablePointAttributeName());
        }

        if (request.getReturnedGeometryPointAttributeName() != null) {
            selectList.add(request.getReturnedGeometryPointAttributeName());
        }
        return selectList;
    }

    /**
     * Like searchNearest, but it uses the nearest-edge search settings. Its select list also takes
     * a within-geometry attribute, in the order distance, within geometry, table point, geometry
     * point. Marshalling and disposal happen inside the try, with dispose also in the finally
     * clause.
     */
    @Override
    public SearchNearestEdgeResponse searchNearestEdge(SearchNearestEdgeRequest request) throws ServiceException {
        SOAPUtilities.trace("Request: ", LOG, request);
        try {
            checkInitialization();
            SearchNearestEdgeResponse response = new SearchNearestEdgeResponse();
            response.setId(request.getId());
            if (request.getGeometry() == null) {
                throw new FeatureRuntimeException("E022002");
            }
            validatePaginationRequest(request);
            CoordSys coordSys = validateResponseSrsNameAndCreateCoordSys(request.getResponseSrsName());
            PageInfo pageInfo = getPageInfo(request.getPageLength(), request.getPageNumber());
            boolean returnTotalCount = request.isReturnTotalCount();
            if (returnTotalCount && pageInfo == null) {
                returnTotalCount = false;
            }
            TableSearchInfo tableInfo = FeatureServiceUnmarshaller.getTableSearchInfo(request);
            FeatureResultSet resultSet = m_service.searchNearestEdge(tableInfo,
                                                                     pageInfo, FeatureServiceUnmarshaller.getNearestEdgeSearchInfo(request),
                                                                     returnTotalCount);
            try {
                SelectList selectList = com.zalberio.midev.feature.service.FeatureServiceUtilities.createSelectList(tableInfo);
                // Add the requested result attributes to the select list
                if (request.getReturnedDistanceAttributeName() != null) {
                    selectList.add(request.getReturnedDistanceAttributeName());
                }
                if (request.getReturnedWithinGeometryAttributeName() != null) {
                    selectList.add(request.getReturnedWithinGeometryAttributeName());
                }
                if (request.getReturnedTablePointAttributeName() != null) {
                    selectList.add(request.getReturnedTablePointAttributeName());
                }
                if (request.getReturnedGeometryPointAttributeName() != null) {
                    selectList.add(request.getReturnedGeometryPointAttributeName());
                }
                setSpatialSearchResponse(request, response, resultSet, selectList, coordSys);
            } finally {
                resultSet.dispose();
            }
            return response;
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * Looks up features by the request key. No paging check and no PageInfo are involved. The
     * response srs is resolved before the table info and the select list are built.
     */
    @Override
    public SearchByIdResponse searchById(SearchByIdRequest request) throws ServiceException {
        SOAPUtilities.trace("Request: ", LOG, request);
        try {
            checkInitialization();
            CoordSys coordSys = validateResponseSrsNameAndCreateCoordSys(request.getResponseSrsName());
            SearchByIdResponse response = new SearchByIdResponse();
            response.setId(request.getId());
            TableSearchInfo tableInfo = FeatureServiceUnmarshaller.getTableSearchInfo(request);
            SelectList selectList = com.zalberio.midev.feature.service.FeatureServiceUtilities.createSelectList(tableInfo);
            FeatureResultSet resultSet = m_service.searchById(tableInfo, request.getKey());
            setSpatialSearchResponse(request, response, resultSet, selectList, coordSys);
            return response;
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * REST key lookup. It uses the same select list as the SOAP form, so getSearchResponse narrows
     * the metadata to the table's selected attributes.
     */
    @Override
    public SearchResponse searchByIdRest(SearchByIdRequest request) throws ServiceException {
        try {
            checkInitialization();
            CoordSys coordSys = validateResponseSrsNameAndCreateCoordSys(request.getResponseSrsName());
            TableSearchInfo tableInfo = FeatureServiceUnmarshaller.getTableSearchInfo(request);
            SelectList selectList = com.zalberio.midev.feature.service.FeatureServiceUtilities.createSelectList(tableInfo);
            FeatureResultSet resultSet = m_service.searchById(tableInfo, request.getKey());
            return getSearchResponse(request, resultSet, selectList, coordSys);
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * The named table is fetched from the service first, so the SOAP feature collection is
     * unmarshalled against that table's metadata. The commit interval is passed through unchanged,
     * and the response carries the new keys as strings plus the inserted count.
     */
    @Override
    public InsertFeaturesResponse insertFeatures(InsertFeaturesRequest request) throws ServiceException {
        SOAPUtilities.trace("Request: ", LOG, request);
        try {
            checkInitialization();
            ITable table = m_service.getNamedTable(request.getTable());
            FeatureCollection featureCollection = request.getFeatureCollection();
            IFeatureCollection ifc = FeatureCollectionUnmarshaller.unmarshal(featureCollection, table.getMetadata());
            InsertResponse insertResponse = m_service.insertFeatures(table, ifc, request.getCommitInterval());
            return new InsertFeaturesResponse(insertResponse.getStringKeys(), insertResponse.getCount());
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * Same table lookup and unmarshalling as insertFeatures. The response reports only how many
     * features the service updated.
     */
    @Override
    public UpdateFeaturesResponse updateFeatures(UpdateFeaturesRequest request) throws ServiceException {
        SOAPUtilities.trace("Request: ", LOG, request);
        try {
            checkInitialization();
            UpdateFeaturesResponse response = new UpdateFeaturesResponse();
            response.setId(request.getId());
            ITable table = m_service.getNamedTable(request.getTable());
            FeatureCollection fc = request.getFeatureCollection();
            IFeatureCollection ifc = FeatureCollectionUnmarshaller.unmarshal(fc, table.getMetadata());
            int successfulUpdates = m_service.updateFeatures(table, ifc, request.getCommitInterval());
            response.setSuccessfulUpdates(successfulUpdates);
            return response;
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * Empty SQL is rejected before parameters are converted. The SQL and the parameters go to the
     * service unchanged, and the response reports the number of rows it updated.
     */
    @Override
    public UpdateBySQLResponse updateBySQL(UpdateBySQLRequest request) throws ServiceException {
        SOAPUtilities.trace("Request: ", LOG, request);
        try {
            checkInitialization();
            UpdateBySQLResponse response = new UpdateBySQLResponse();
            response.setId(request.getId());
            String sql = request.getSQL();
            if (StringUtils.isEmpty(sql)) {
                throw new FeatureRuntimeException("E022013");
            }
            List<BoundParameter> boundParameters = unmarshal(request.getBoundParameterList());
            int successfulUpdates = m_service.updateBySQL(sql, boundParameters);
            response.setSuccessfulUpdates(successfulUpdates);
            return response;
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * Same checks as updateBySQL; the response reports the number of rows the service deleted.
     */
    @Override
    public DeleteBySQLResponse deleteBySQL(DeleteBySQLRequest request) throws ServiceException {
        SOAPUtilities.trace("Request: ", LOG, request);
        try {
            checkInitialization();
            DeleteBySQLResponse response = new DeleteBySQLResponse();
            response.setId(request.getId());
            String sql = request.getSQL();
            if (StringUtils.isEmpty(sql)) {
                throw new FeatureRuntimeException("E022013");
            }
            List<BoundParameter> boundParameters = unmarshal(request.getBoundParameterList());
            int successfulDeletes = m_service.deleteBySQL(sql, boundParameters);
            response.setSuccessfulDeletes(successfulDeletes);
            return response;
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * Same checks as the other SQL modifications. The result is wrapped in the same
     * InsertFeaturesResponse as insertFeatures, with string keys and a count, and no request id is
     * echoed.
     */
    @Override
    public InsertFeaturesResponse insertBySQL(InsertBySQLRequest request) throws ServiceException {
        SOAPUtilities.trace("Request : ", LOG, request);
        try {
            checkInitialization();
            String sql = request.getSQL();
            if (StringUtils.isEmpty(sql)) {
                throw new FeatureRuntimeException("E022013");
            }
            List<BoundParameter> boundParameters = unmarshal(request.getBoundParameterList());
            InsertResponse insertResponse = m_service.insertBySQL(sql, boundParameters);
            return new InsertFeaturesResponse(insertResponse.getStringKeys(), insertResponse.getCount());
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * Converts SOAP bound parameters to language BoundParameters in their original order,
     * converting each value with AttributeUnmarshaller. A missing list or an empty list gives null
     * rather than an empty list, so the service sees null whenever no parameters were sent.
     */
    private List<BoundParameter> unmarshal(BoundParameterList bpl) {
        if (bpl == null) {
            return null;
        }
        List<com.zalberio.midev.service.feature.v1.BoundParameter> bps = bpl.getBoundParameter();
        if (bps == null || bps.isEmpty()) {
            return null;
        }
        List<BoundParameter> boundParameters = new ArrayList<BoundParameter>(bps.size());
        for (com.zalberio.midev.service.feature.v1.BoundParameter bp : bps) {
            boundParameters.add(new BoundParameter(bp.getName(),
                                                   AttributeUnmarshaller.unmarshal(bp.getValue())));
        }
        return boundParameters;
    }

    /**
     * All keys are checked and parsed before the service is called, so one empty key aborts the
     * whole request and nothing is deleted. For example, keys ["1", "", "3"] fail on the second
     * entry. Non-empty keys are parsed with Key.valueOf, and the commit interval is passed
     * through.
     */
    @Override
    public DeleteByPrimaryKeyResponse deleteByPrimaryKey(DeleteByPrimaryKeyRequest request) throws ServiceException {
        SOAPUtilities.trace("Request: ", LOG, request);
        try {
            checkInitialization();
            DeleteByPrimaryKeyResponse response = new DeleteByPrimaryKeyResponse();
            response.setId(request.getId());
            ITable table = m_service.getNamedTable(request.getTable());
            List<String> featureKeys = request.getFeatureKeyList().getKey();
            List<IKey> ikeys = new ArrayList<IKey>(featureKeys.size());
            for (String key : featureKeys) {
                if (StringUtils.isEmpty(key)) {
                    throw new FeatureRuntimeException("E022013", "Invalid Key: " + key);
                }
                ikeys.add(Key.valueOf(key));
            }
            int successfulDeletes = m_service.deleteFeaturesByPrimaryKey(table, ikeys, request.getCommitInterval());
            response.setSuccessfulDeletes(successfulDeletes);
            return response;
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * Only a NamedConfigurationManager exposes a location. A leading "/" is added when absent,
     * e.g. "feature" becomes "/feature" while "/feature" is unchanged. Any other manager type
     * gives null.
     */
    @Override
    public String getConfigLocation() {
        if (m_configManager instanceof NamedConfigurationManager) {
            String location = ((NamedConfigurationManager) m_configManager).getConfigLocation();
            return StringUtils.prependIfMissing(location, "/");
        }
        return null;
    }

    /**
     * Disposes the current service if one has been built; before the first request there is none
     * and nothing happens.
     */
    @Override
    public void dispose() {
        if (m_service != null) {
            m_service.dispose();
        }
    }

    /**
     * Sets the current thread's context class loader to this class's loader before reloading, so
     * anything the reload loads through the context loader resolves against this class's loader.
     * The service is not rebuilt here: the next request's checkInitialization rebuilds it when the
     * reloaded configuration is not equal to m_config.
     */
    public void requireInitialization(Iterable<IConfigurationReader> readers) {
        Thread.currentThread().setContextClassLoader(FeatureServiceProxy.class.getClassLoader());
        m_configManager.reload();
    }

    /**
     * A null page length means no paging and passes; zero or more passes; a negative length fails.
     * The page number must be at least 1 even when no page length is given, so page 0 fails.
     */
    private void validatePaginationRequest(SearchRequest request) {
        if ((request.getPageLength() != null) && (request.getPageLength() < 0)) {
            throw new FeatureRuntimeException("E022015", request.getPageLength());
        }
        if (request.getPageNumber() < 1) {
            throw new FeatureRuntimeException("E022016", request.getPageNumber());
        }
    }

    /**
     * Returns a PageInfo only when a non-negative length and a positive page number are given;
     * note the argument order is page then length. For example, length 20 and page 3 give
     * PageInfo(3, 20). A null length returns null, which callers read as "no paging" and use to
     * turn off the service-side total.
     */
    private PageInfo getPageInfo(Integer pageLength, int pageNumber) {
        PageInfo pageinfo = null;
        if ((pageLength != null) && (pageLength >= 0) && (pageNumber > 0)) {
            pageinfo = new PageInfo(pageNumber, pageLength);
        }
        return pageinfo;
    }

    /**
     * SOAP result pipeline. It adjusts the metadata to the response srs when one is given,
     * marshals the cursor with the select list and srs into the response, sets the total count,
     * and always disposes the result set in the finally clause, even when marshalling fails.
     */
    private void setSpatialSearchResponse(SpatialSearchRequest request,
                                          SpatialSearchResponse response,
                                          FeatureResultSet resultSet, SelectList selectList, final CoordSys coordSys) {
        try {
            IFeatureCollectionMetadata ifcmd = resultSet.getFeatureCollectionMetadata();

            if (coordSys != null) {
                // The reprojected metadata is built from the result set's metadata and keeps its
                // attributes; only geometry definitions in a different coordinate system are
                // replaced.
                ifcmd = createFeatureCollectionMetadata(resultSet.getFeatureCollectionMetadata(), coordSys);
            }
            FeatureCollection featureCollection = FeatureCollectionMarshaller
                    .marshalFeatureCollection(ifcmd, resultSet.getCursor(), selectList, coordSys);
            response.setFeatureCollection(featureCollection);
            // When the request asked for a total and the result set reports -1, the total is the
            // number of features just marshalled, e.g. 42 for a 42-feature collection. Otherwise a
            // reported total of 0 or more is used even if the request did not ask for one. When
            // the result set reports -1 and no total was asked for, none is set.
            if (request.isReturnTotalCount() && resultSet.getTotalCount() == -1) {
                response.setTotalCount(response.getFeatureCollection().getFeatureCollectionMetadata()
                                               .getCount());
            } else if (resultSet.getTotalCount() > -1) {
                response.setTotalCount(resultSet.getTotalCount());
            }
        } finally {
            resultSet.dispose();
        }
    }

    /**
     * REST counterpart of setSpatialSearchResponse. Unlike that method, it disposes the result set
     * only when narrowing the metadata fails or when the rows are read for a total; otherwise its
     * cursor goes into the SearchResponse together with the adjusted metadata.
     */
    private SearchResponse getSearchResponse(SpatialSearchRequest request,
                                             FeatureResultSet resultSet, SelectList selectList, CoordSys coordSys) {
        // Metadata adjustments are applied in order: first the srs replacement, then the
        // select-list narrowing, which looks up the selected attribute names in the adjusted
        // metadata.
        IFeatureCollectionMetadata ifcmd = resultSet.getFeatureCollectionMetadata();
        if (coordSys != null) {
            ifcmd = createFeatureCollectionMetadata(resultSet.getFeatureCollectionMetadata(), coordSys);
        }
        if (selectList != null) {
            try {
                ifcmd = updateFeatureCollectionMetadata(ifcmd, selectList);
            } catch (RuntimeException ex) {
                resultSet.dispose();
                throw ex;
            }
        }
        long totalCount = 0;
        ICursor cursor = resultSet.getCursor();
        // When a total is requested and the result set has none (-1), the total is the number of
        // rows the cursor yields; the rows read are handed on in a cursor of their own. When
        // neither applies, it stays 0.
        if (request.isReturnTotalCount() && resultSet.getTotalCount() == -1) {
            List<IFeature> features = new ArrayList<IFeature>();
            while (cursor.hasNext()) {
                features.add(cursor.next());
            }
            totalCount = features.size();
            // The list cursor keeps the drained cursor's attribute definitions, so consumers see
            // the same columns. The original result set can be disposed because the rows now live
            // in the list.
            ICursor counted = new ListCursor(cursor.getAttributeDefinitions(), features);
            resultSet.dispose();
            cursor = counted;
        } else if (resultSet.getTotalCount() > -1) {
            totalCount = resultSet.getTotalCount();
        }
        // The response carries the metadata, the cursor (the original or the list copy), the total
        // and the target srs, so the caller must finish with the cursor.
        return new SearchResponse(ifcmd, cursor, totalCount, coordSys);
    }

    /**
     * For each geometry attribute whose coordinate system is not equivalent to the target,
     * rebuilds the metadata with that attribute's spatial info replaced. The metadata keeps the
     * same primary key metadata and is wrapped through a FeatureCollection to get an
     * IFeatureCollectionMetadata. Metadata without geometry attributes is returned unchanged.
     */
    private IFeatureCollectionMetadata createFeatureCollectionMetadata(IFeatureCollectionMetadata ifcmd, CoordSys coordSys) {

        List<IGeometryAttributeDefinition> allGeometryAttributeDefinition = FeatureUtilities.getAllGeometryAttributeDefinition(ifcmd.getAttributeDefinitions());
        if (allGeometryAttributeDefinition.isEmpty()) {
            return ifcmd;
        }
        // The list comes from the original metadata, while each rebuild starts from the latest
        // ifcmd. With two geometry columns that both differ from the target, the second rebuild
        // therefore keeps the first replacement.
        for (IGeometryAttributeDefinition geometryAttributeDefinition : allGeometryAttributeDefinition) {

            if (geometryAttributeDefinition != null) {
                // target system srs is different from originating table srs?
                if (!geometryAttributeDefinition.getSpatialInfo().getCoordSys().equivalent(coordSys)) {
                    AttributeDefinitionCollection adc = getAttributeDefinitions(ifcmd.getAttributeDefinitions(), coordSys,
                                                                                geometryAttributeDefinition);
                    FeatureMetadata fmd = new FeatureMetadata(adc, ifcmd.getPrimaryKeyMetadata());
                    ifcmd = new com.zalberio.midev.feature.impl.FeatureCollection(fmd).getMetadata();
                }
            }
        }
        return ifcmd;
    }

    /**
     * Narrows metadata to the attributes of the select list, in select-list order. For example,
     * attributes [id, name, geom] with a select list [geom, id] give [geom, id]. A name missing
     * from the metadata raises IllegalArgumentException, and a null select list returns the
     * metadata unchanged. The primary key metadata is carried over.
     */
    public static IFeatureCollectionMetadata updateFeatureCollectionMetadata(IFeatureCollectionMetadata ifcmd,
                                                                             SelectList selectList) {
        if (selectList == null) {
            return ifcmd;
        }
        AttributeDefinitionCollection adc = ifcmd.getAttributeDefinitions();
        List<IAttributeDefinition> newAttributeDefinitions = new ArrayList<IAttributeDefinition>(adc.size());
        for (QueryAttribute attr : selectList) {
            IAttributeDefinition iad = adc.get(attr.getAttributeName());
            if (iad == null) {
                throw new IllegalArgumentException("Invalid attribute name" + attr.getAttributeName());
            }
            newAttributeDefinitions.add(iad);
        }
        AttributeDefinitionCollection attributeDefinitions = new AttributeDefinitionCollection(newAttributeDefinitions);
        FeatureMetadata fmd = new FeatureMetadata(attributeDefinitions, ifcmd.getPrimaryKeyMetadata());
        return new com.zalberio.midev.feature.impl.FeatureCollection(fmd).getMetadata();
    }

    /**
     * Builds a copy of the geometry definition that differs only in its SpatialInfo, which is
     * created for the target srs; name, nullability, read-only flag, default style, style
     * attribute and data source metadata are kept. Each definition whose name matches ignoring
     * case, e.g. "Obj" and "OBJ", is swapped for the copy. All other definitions are kept in their
     * original positions.
     */
    private AttributeDefinitionCollection getAttributeDefinitions(AttributeDefinitionCollection attributeDefinitions,
                                                                  CoordSys coordSys, IGeometryAttributeDefinition geometryAttributeDefinition) {

        geometryAttributeDefinition = AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition(geometryAttributeDefinition.getName(),
                                                                                                          SpatialInfo.create(coordSys),
                                                                                                          geometryAttributeDefinition.isNullable(),
                                                                                                          geometryAttributeDefinition.isReadOnly(),
                                                                                                          geometryAttributeDefinition.getDefaultStyle(),
                                                                                                          geometryAttributeDefinition.getDefaultStyleAttribute(),
                                                                                                          geometryAttributeDefinition.getDataSourceAttributeMetadata());

        List<IAttributeDefinition> newAttributeDefinitions = new ArrayList<IAttributeDefinition>(attributeDefinitions.size());
        for (IAttributeDefinition attributeDefinition : attributeDefinitions) {
            if (attributeDefinition.getName().equalsIgnoreCase(geometryAttributeDefinition.getName())) {
                attributeDefinition = geometryAttributeDefinition;
            }

            newAttributeDefinitions.add(attributeDefinition);
        }

        return new AttributeDefinitionCollection(newAttributeDefinitions);
    }

    /**
     * The ServiceException keeps the original message and the original exception as its cause. The
     * localized fault detail is built by FeatureServiceUtilities.wrapException for the given
     * locale.
     */
    private ServiceException toServiceException(Exception ex, String locale) {
        MapInfoDeveloperException fault = FeatureServiceUtilities.wrapException(ex, locale);
        return new ServiceException(ex.getMessage(), fault, ex);
    }

    /**
     * Reads the configuration outside the lock and compares it with equals. A different object
     * that is equal therefore causes no rebuild, while a configuration that is not equal makes the
     * first thread through the lock build a new service. The new service is assigned before the
     * old one is disposed, and m_config is set last. If construction throws, both fields keep
     * their old values, and the next request tries again.
     */
    private void checkInitialization() {
        IFeatureConfiguration config = m_configManager.getConfig();
        if (!config.equals(m_config)) {
            synchronized (this) {
                try {
                    // Re-check needed because of multiple-thread interleaving
                    if (!config.equals(m_config)) {
                        FeatureService oldService = m_service;
                        m_service = new FeatureService(config);
                        if (oldService != null) {
                            LOG.debug("Dispose old Feature Service instance...");
                            oldService.dispose();
                        }
                        m_config = config;
                    }
                    LOG.debug("FEATURE: Feature Service is initialized.");
                } catch (FeatureRuntimeException exp) {
                    LOG.fatal("FEATURE: Feature Service failed to initialize.");
                    // A FeatureRuntimeException is rethrown unchanged; any other failure is
                    // wrapped in a FeatureRuntimeException with the initialization error code and
                    // the original message and cause.
                    throw exp;
                } catch (Exception exp) {
                    LOG.fatal("FEATURE: Feature Service failed to initialize.");
                    throw new FeatureRuntimeException("E021001", exp.getMessage(), exp);
                }
            }
        }
    }

    /**
     * Null or empty srs text gives null, which callers read as "return geometries in their stored
     * coordinate system". Any other text is resolved by AdapterUtilities, and a failure there
     * reaches the calling operation's catch.
     */
    private CoordSys validateResponseSrsNameAndCreateCoordSys(String responseSrsName) {
        if (!StringUtils.isEmpty(responseSrsName)) {
            return AdapterUtilities.getCoordSys(responseSrsName);
        }
        return null;
    }

    /**
     * REST insert. The JSON feature collection is converted by RestFeatureCollectionConverter
     * against the named table's metadata, and the rest follows the SOAP insertFeatures.
     */
    @Override
    public com.zalberio.midev.service.feature.response.json.bean.insert.InsertFeaturesResponse insertFeatures(com.zalberio.midev.service.feature.response.json.bean.insert.InsertFeaturesRequest request) throws ServiceException {
        try {
            checkInitialization();
            ITable table = m_service.getNamedTable(request.getTable());
            IFeatureCollection ifc = RestFeatureCollectionConverter.convert(request.getFeatureCollection(), table.getMetadata());
            InsertResponse insertResponse = m_service.insertFeatures(table, ifc, request.getCommitInterval());
            return new com.zalberio.midev.service.feature.response.json.bean.insert.InsertFeaturesResponse(insertResponse.getStringKeys(), insertResponse.getCount());
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * REST update, converting the JSON collection the same way as the REST insert. It returns only
     * the number of successful updates.
     */
    @Override
    public com.zalberio.midev.service.feature.response.json.bean.update.UpdateFeaturesResponse updateFeatures(com.zalberio.midev.service.feature.response.json.bean.update.UpdateFeaturesRequest request) throws ServiceException {
        try {
            checkInitialization();
            ITable table = m_service.getNamedTable(request.getTable());
            IFeatureCollection ifc = RestFeatureCollectionConverter.convert(request.getFeatureCollection(), table.getMetadata());
            int successfulUpdates = m_service.updateFeatures(table, ifc, request.getCommitInterval());
            return new com.zalberio.midev.service.feature.response.json.bean.update.UpdateFeaturesResponse(successfulUpdates);
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }


    /**
     * REST delete by key with the same rule as the SOAP form: every key must be non-empty and is
     * parsed before anything is deleted.
     */
    @Override
    public DeleteFeaturesResponse deleteByPrimaryKey(com.zalberio.midev.service.feature.response.json.bean.delete.DeleteByPrimaryKeyRequest request) throws ServiceException {
        try {
            checkInitialization();
            ITable table = m_service.getNamedTable(request.getTable());
            List<String> featureKeys = request.getPrimaryKeys();
            List<IKey> ikeys = new ArrayList<>(featureKeys.size());
            for (String key : featureKeys) {
                if (StringUtils.isEmpty(key)) {
                    throw new FeatureRuntimeException("E022013", "Invalid Key: " + key);
                }
                ikeys.add(Key.valueOf(key));
            }
            int successfulDeletes = m_service.deleteFeaturesByPrimaryKey(table, ikeys, request.getCommitInterval());
            return new DeleteFeaturesResponse(successfulDeletes);
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }


    /**
     * The REST request already carries its parameters as a list, so they go to the service without
     * the unmarshal conversion used for SOAP, and they may be null or empty as sent.
     */
    @Override
    public com.zalberio.midev.service.feature.response.json.bean.insert.InsertFeaturesResponse insertBySQL(ModifyFeaturesBySQLRequest request) throws ServiceException {
        try {
            checkInitialization();
            String sql = request.getQuery();
            if (StringUtils.isEmpty(sql)) {
                throw new FeatureRuntimeException("E022013");
            }
            InsertResponse insertResponse = m_service.insertBySQL(sql, request.getParameters());
            return new com.zalberio.midev.service.feature.response.json.bean.insert.InsertFeaturesResponse(insertResponse.getStringKeys(), insertResponse.getCount());
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * REST SQL update. Empty SQL is rejected; the query and its parameters are passed straight to
     * the service, and the update count is returned.
     */
    @Override
    public com.zalberio.midev.service.feature.response.json.bean.update.UpdateFeaturesResponse updateBySQL(ModifyFeaturesBySQLRequest request) throws ServiceException {
        try {
            checkInitialization();
            String sql = request.getQuery();
            if (StringUtils.isEmpty(sql)) {
                throw new FeatureRuntimeException("E022013");
            }
            int successfulUpdates = m_service.updateBySQL(sql, request.getParameters());
            return new com.zalberio.midev.service.feature.response.json.bean.update.UpdateFeaturesResponse(successfulUpdates);
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }

    /**
     * REST SQL delete with the same checks as the REST update, returning the number of deleted
     * rows.
     */
    @Override
    public DeleteFeaturesResponse deleteBySQL(ModifyFeaturesBySQLRequest request) throws ServiceException {
        try {
            checkInitialization();
            String sql = request.getQuery();
            if (StringUtils.isEmpty(sql)) {
                throw new FeatureRuntimeException("E022013");
            }
            int successfulDeletes = m_service.deleteBySQL(sql, request.getParameters());

            return new DeleteFeaturesResponse(successfulDeletes);
        } catch (Exception ex) {
            throw toServiceException(ex, request.getLocale());
        }
    }
}
