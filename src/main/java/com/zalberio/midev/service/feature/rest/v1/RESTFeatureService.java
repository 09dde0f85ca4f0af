/*
 * Exposes a feature service over JAX-RS as JSON endpoints for listing and describing tables,
 * searching features by id, SQL, point or nearest geometry, counting features, inserting, updating
 * and deleting features, and computing value ranges. Each endpoint checks its parameters, stores
 * the caller's Authorization header and SecurityContext in the shared m_security, builds a request
 * bean and calls the IFeatureServiceProxy. Results go back as StreamingOutput bodies that Jackson
 * or the feature collection writers fill only when the runtime writes the entity. Most handlers
 * map IllegalArgumentException to 400, rethrow ServiceException (some turn partial-failure causes
 * into 400 bodies with counts), and log anything else as 500. Search cursors are disposed inside
 * the streaming write.
 */
package com.zalberio.midev.service.feature.rest.v1;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.zalberio.geometry.geojson.GeometryConverter;
import com.zalberio.midev.common.util.BasicMimeMapping;
import com.zalberio.midev.common.util.MimeTypes;
import com.zalberio.midev.data.FeatureDeleteException;
import com.zalberio.midev.data.FeatureInsertException;
import com.zalberio.midev.data.FeatureUpdateException;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.PageInfo;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.service.FeatureServiceOperations;
import com.zalberio.midev.feature.service.SearchBySQLRequest;
import com.zalberio.midev.feature.service.SearchResponse;
import com.zalberio.midev.json.BoundParameterUnmarshaller2;
import com.zalberio.midev.json.JSONUtilities;
import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.logging.LoggerFactory;
import com.zalberio.midev.persistence.json.GeoJSONException;
import com.zalberio.midev.persistence.json.jackson.ObjectMapperFactory;
import com.zalberio.midev.persistence.json.jackson.feature.FeatureCollectionReader;
import com.zalberio.midev.persistence.json.jackson.feature.FeatureCollectionWriter;
import com.zalberio.midev.persistence.json.jackson.feature.FeatureCollectionWriterFactory;
import com.zalberio.midev.security.RSSecurityContext;
import com.zalberio.midev.security.SecurityContextHolder;
import com.zalberio.midev.service.common.json.feature.v1.NamedTablesList;
import com.zalberio.midev.service.common.json.mapping.layer.v1.RangeBinList;
import com.zalberio.midev.service.common.json.mapping.layer.v1.RangeThemeType;
import com.zalberio.midev.service.feature.DescribeNamedTablesRequest;
import com.zalberio.midev.service.feature.DescribeNamedTablesResponse;
import com.zalberio.midev.service.feature.ListTableNamesRequest;
import com.zalberio.midev.service.feature.ListTableNamesResponse;
import com.zalberio.midev.service.feature.json.DescribeTableRequest;
import com.zalberio.midev.service.feature.json.DescribeTableResponse;
import com.zalberio.midev.service.feature.json.DescribeTableResponseWriter;
import com.zalberio.midev.service.feature.json.DescribeTableResponseWriterFactory;
import com.zalberio.midev.service.feature.json.DescribeTablesResponseWriter;
import com.zalberio.midev.service.feature.json.DescribeTablesResponseWriterFactory;
import com.zalberio.midev.service.feature.response.json.bean.ModifyFeaturesBySQLRequest;
import com.zalberio.midev.service.feature.response.json.bean.delete.DeleteByPrimaryKeyRequest;
import com.zalberio.midev.service.feature.response.json.bean.delete.DeleteErrorResponse;
import com.zalberio.midev.service.feature.response.json.bean.delete.DeleteFeaturesResponse;
import com.zalberio.midev.service.feature.response.json.bean.insert.InsertErrorResponse;
import com.zalberio.midev.service.feature.response.json.bean.insert.InsertFeaturesRequest;
import com.zalberio.midev.service.feature.response.json.bean.insert.InsertFeaturesResponse;
import com.zalberio.midev.service.feature.response.json.bean.update.UpdateErrorResponse;
import com.zalberio.midev.service.feature.response.json.bean.update.UpdateFeaturesRequest;
import com.zalberio.midev.service.feature.response.json.bean.update.UpdateFeaturesResponse;
import com.zalberio.midev.service.feature.util.FeatureServiceUtilities;
import com.zalberio.midev.service.feature.v1.SearchAtPointRequest;
import com.zalberio.midev.service.feature.v1.SearchByIdRequest;
import com.zalberio.midev.service.feature.v1.SearchNearestRequest;
import com.zalberio.midev.service.feature.ws.v1.FeatureRuntimeException;
import com.zalberio.midev.service.feature.ws.v1.IFeatureServiceProxy;
import com.zalberio.midev.service.feature.ws.v1.ServiceException;
import com.zalberio.midev.service.geometries.v1.Geometry;
import com.zalberio.midev.service.geometries.v1.Point;
import com.zalberio.midev.service.geometries.v1.Pos;
import com.zalberio.midev.service.table.v1.NamedTable;
import com.zalberio.midev.service.units.v1.Distance;
import com.zalberio.midev.service.units.v1.DistanceUnit;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.MatrixParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.StringUtils;

@Path("/")
public final class RESTFeatureService {

  /**
   * One mapper serves every request and every streaming write. Jackson's ObjectMapper can be
   * shared across threads for writing once configured, and nothing here reconfigures it;
   * getFeatureKeyList builds its own mapper for its lenient settings instead.
   */
  private static final ObjectMapper JACKSON_OBJECT_MAPPER = ObjectMapperFactory
      .defaultInstance();
  private static final Logger LOG = LoggerFactory
      .getLogger(RESTFeatureService.class);
  /**
   * Carries a charset parameter, so the bodies that use it go out as
   * application/json;charset=utf-8. The modification results use the plain
   * MediaType.APPLICATION_JSON_TYPE, which has no charset.
   */
  private static final MediaType APPLICATION_JSON_TYPE_UTF8 = new MediaType(
      "application", "json", "utf-8");

  /**
   * The single gateway to the feature service: every query, count, modification and metadata
   * lookup in this class goes through one of its calls.
   */
  private IFeatureServiceProxy m_proxy;
  /**
   * One credential holder per resource instance. Each endpoint calls setCredential with the
   * request's Authorization header and SecurityContext before its proxy call, so the credential is
   * in place when the proxy runs.
   */
  private final RSSecurityContext m_security;

  public RESTFeatureService(IFeatureServiceProxy proxy) {
    m_proxy = proxy;
    m_security = new RSSecurityContext();
    // Adds the context to the holder's collection when the resource is built, so each constructed
    // instance adds one more entry.
    SecurityContextHolder.getSecurityContexts().add(m_security);
    LOG.info("RESTFeatureService is started.");
  }


  /**
   * Gets the list of named tables that are available.
   *
   * @return a list of available named tables
   * @throws ServiceException
   */
  @GET
  @Path("/tables.json")
  @Produces(MediaType.APPLICATION_JSON)
  public Response listTableNames(@MatrixParam("l") String locale,
      @QueryParam("tableType") String tableType,
      @Context SecurityContext securityContext,
      @HeaderParam("Authorization") final String theAuthString)
          throws ServiceException {

    try {

      m_security.setCredential(theAuthString, securityContext);
      ListTableNamesRequest request = new ListTableNamesRequest();
      request.setLocale(locale);
      request.setTableType(tableType);

      final ListTableNamesResponse response =
          m_proxy.listTableNamesRest(request);
      // The proxy call has already finished by this point, but the JSON is written later, when the
      // runtime streams the entity. The catch blocks below therefore cover request building and
      // the proxy call, not failures inside write.
      final Response.ResponseBuilder builder =
          Response.ok(new StreamingOutput() {

            @Override
            public void write(final OutputStream outputStream)
                throws IOException, WebApplicationException {

              // wrapResult makes a one-key object, so the body has the form {"Tables":[...]}.
              JACKSON_OBJECT_MAPPER.writeValue(outputStream,
                  wrapResult("Tables", response.getTables()));
            }
          }, APPLICATION_JSON_TYPE_UTF8);
      return builder.build();
    } catch (final ServiceException e) {
      // ServiceException is passed on unchanged, so its status comes from the runtime's handling.
      // IllegalArgumentException means bad input and gets 400. Anything else is logged and
      // reported as 500 with its message. Most endpoints below repeat this mapping.
      throw e;
    } catch (final IllegalArgumentException e) {
      return JSONUtilities.createJsonResponse(Status.BAD_REQUEST,
          e.getMessage());
    } catch (final Exception e) {
      LOG.error("Internal server error:", e);
      return JSONUtilities.createJsonResponse(
          Status.INTERNAL_SERVER_ERROR, e.getMessage());
    }
  }

  @GET
  @Path("/tables/count")
  public Response tablesTotalCount(@MatrixParam("l") String locale,
      @Context SecurityContext securityContext,
      @HeaderParam("Authorization") final String theAuthString)
          throws ServiceException {
    try {
      m_security.setCredential(theAuthString, securityContext);
      final ListTableNamesRequest request = new ListTableNamesRequest();
      request.setLocale(locale);
      final ListTableNamesResponse response =
          m_proxy.listTableNamesRest(request);
      Response.ResponseBuilder builder =
          Response.ok(new StreamingOutput() {
            @Override
            public void write(final OutputStream outputStream)
                throws IOException, WebApplicationException {
              JACKSON_OBJECT_MAPPER.writeValue(outputStream,
                  wrapResult("TablesTotalCount",
                      response.getTables().size()));
            }
          }, APPLICATION_JSON_TYPE_UTF8);

      return builder.build();
    } catch (final ServiceException e) {
      throw e;
    } catch (final IllegalArgumentException e) {
      return JSONUtilities.createJsonResponse(Status.BAD_REQUEST,
          e.getMessage());
    } catch (final Exception e) {
      LOG.error("Internal server error:", e);
      return JSONUtilities.createJsonResponse(
          Status.INTERNAL_SERVER_ERROR, e.getMessage());
    }
  }

  @GET
  @Path("/tables/{tableName:.*}/features.json/{Key}")
  @Produces(MediaType.APPLICATION_JSON)
  public Response searchById(
      @PathParam("tableName") String tableName,
      @MatrixParam("attributes") String attributes, 
      @PathParam("Key") String Key,
      @MatrixParam("l") String locale,
      @QueryParam("destinationSrs") String destinationSrs,
      @Context SecurityContext securityContext,
      @HeaderParam("Authorization") final String theAuthString)
          throws ServiceException {
    
    try {
      // The key is checked before the table name. An empty key gives 400 through the outer
      // handler, while an empty table name gives 404 through the inner catch just below.
      assertKey(Key);
      try {
        assertTableName(tableName);
      } catch (IllegalArgumentException e) {
        return JSONUtilities.createJsonResponse(Status.NOT_FOUND,
            e.getMessage());
      }
      
      m_security.setCredential(theAuthString, securityContext);
      
      SearchByIdRequest request = new SearchByIdRequest();
      request.setResponseSrsName(destinationSrs);
      NamedTable table = new NamedTable();
      table.setName(tableName);
      request.setTable(table);      
      // attributes is optional. Without it no attribute list is set, and the proxy decides which
      // attributes come back.
      if (attributes!=null)
        request.setAttributeList(Marshallers.toAttributeList(attributes));
      request.setLocale(locale);
      request.setKey(Key);
     
      SearchResponse response =m_proxy.searchByIdRest(request);
      
      return buildSearchResponse(response);
    } catch (ServiceException e) {
      throw e;
    } catch (IllegalArgumentException e) {
      return JSONUtilities.createJsonResponse(Status.BAD_REQUEST,
          e.getMessage());
    } catch (Exception e) {
      LOG.error("Internal server error:", e);
      return JSONUtilities.createJsonResponse(
          Status.INTERNAL_SERVER_ERROR, e.getMessage());
    }
  }

  /**
   * Describes the metadata of a named table.
   */
  @GET
  @Path("/tables/{tableName:.*}/metadata.json")
  public Response describeTable(@PathParam("tableName") String tableName,
      @MatrixParam("l") String locale,
      @Context SecurityContext securityContext,
      @HeaderParam("Authorization") final String theAuthString)
          throws ServiceException {

    try {
      // Here the outer IllegalArgumentException handler also maps to NOT_FOUND. Any
      // IllegalArgumentException, whether from validation or from the proxy call, therefore yields
      // 404, and the generic handler at the end does not log.
      try {
        assertTableName(tableName);
      } catch (IllegalArgumentException e) {
        return JSONUtilities.createJsonResponse(Status.NOT_FOUND,
            e.getMessage());
      }

      m_security.setCredential(theAuthString, securityContext);
      DescribeTableRequest request = new DescribeTableRequest();

      request.setTableName(tableName);
      request.setLocale(locale);
      final DescribeTableResponse response =
          m_proxy.describeTableRest(request);
      Response.ResponseBuilder builder =
          Response.ok(new StreamingOutput() {

            @Override
            public void write(final OutputStream outputStream)
                throws IOException, WebApplicationException {
              final DescribeTableResponseWriter describeTableWriter =
                  DescribeTableResponseWriterFactory
                  .createWriter(outputStream);
              // The table, geo-hash index, raster and view metadata from one proxy response are
              // written together as a single JSON object.
              describeTableWriter.writeDescribeTableAsObject(
                  response.getTableMetaData(),
                  response.getGeoHashIndexMetadata(),
                          response.getRasterMetadata(),
                          response.getViewTableMetadata());
            }
          }, APPLICATION_JSON_TYPE_UTF8);

      return builder.build();

    } catch (ServiceException e) {
      throw e;
    } catch (IllegalArgumentException e) {
      return JSONUtilities.createJsonResponse(Status.NOT_FOUND,
          e.getMessage());
    } catch (Exception e) {
      return JSONUtilities.createJsonResponse(
          Status.INTERNAL_SERVER_ERROR, e.getMessage());
    }
  }

  /**
   * SearchBySQL API: GET /tables/features.json?q={sql}&page={page}&pageLength={pageLength}
   */
  @GET
  @Path("/tables/features.json")
  @Produces(MediaType.APPLICATION_JSON)
  public Response searchBySQL(
      @QueryParam("q") String query,
      @QueryParam("page") String page,
      @QueryParam("pageLength") String pageLength,
      @MatrixParam("l") String locale,
      @Context SecurityContext securityContext,
      @HeaderParam("Authorization") final String theAuthString)
          throws ServiceException {

    // Passes null for the body, whereas the POST route on the same path passes the request body so
    // it can supply bound parameters.
    return queryBySQL(query, page, pageLength, locale, securityContext, theAuthString, null);
  }

  /**
   * SearchAtPoint and SearchNearest API: GET /tables/{tableName}/features.json?q=SearchAtPoint or q=SearchNearest
   */
  @GET
  @Path("/tables/{tableName:.*}/features.{rep}")
  public Response getFeatures(@PathParam("tableName") String tableName, @PathParam("rep") String rep,
      @MatrixParam("attributes") String attributes,
      @MatrixParam("orderBy") String orderBy,
      @QueryParam("q") String q,
      @QueryParam("point") String point,
      @QueryParam("tolerance") String tolerance,
      @QueryParam("geometryAttributeName") String geometryAttributeName,
      @QueryParam("page") String page,
      @QueryParam("pageLength") String pageLength,
      @QueryParam("geometry") String GeoJSON,
      @QueryParam("withinDistance") String withinDistance,
      @QueryParam("distanceAttributeName") String distanceAttributeName,
      @QueryParam("maxFeatures") String maxFeatures,
      @QueryParam("tablePointAttributeName") String tablePointAttributeName,
      @QueryParam("geomPointAttributeName") String geomPointAttributeName,
      @MatrixParam("l") String locale,
      @QueryParam("destinationSrs") String destinationSrs,
          @Context SecurityContext securityContext,
          @HeaderParam("Authorization") final String theAuthString)
          throws ServiceException {

    try {

      // The representation is checked first. An extension with no MIME mapping, or one that maps
      // to anything other than GEOJSON or JSON, gives 400 before the table name is looked at.
      MimeTypes mimeType = getMIMEFromRepresentation(rep);
      if( (mimeType != MimeTypes.GEOJSON) && (mimeType != MimeTypes.JSON) ) {
        throw new IllegalArgumentException("unsupported representation.");
      }

      try {
        assertTableName(tableName);
      } catch (IllegalArgumentException e) {
        return JSONUtilities.createJsonResponse(Status.NOT_FOUND,
            e.getMessage());
      }
      // Only a page given without a pageLength is rejected here. The q check runs after it, so a
      // request with both faults reports the paging error.
      assertPageAndPageLength(page, pageLength);
      assertQ(q);

      m_security.setCredential(theAuthString, securityContext);

      QueryTypes queryType;
      // Replaces fromValue's IllegalArgumentException so the client sees "q=<value> is not
      // supported." instead of the enum's own message.
      try {
        queryType = QueryTypes.fromValue(q);
      } catch (IllegalArgumentException e) {
        throw new IllegalArgumentException("q=" + q + " is not supported.");
      }

      SearchResponse response = null;
      // Both branches pass returnTotalCount as false. SearchNearest uses the geometry,
      // withinDistance and maxFeatures parameters. SearchAtPoint uses point and tolerance instead
      // and ignores those.
      switch (queryType) {
      case SEARCH_NEAREST:
        response = searchNearest(tableName, GeoJSON, withinDistance, distanceAttributeName, attributes,
            geometryAttributeName, orderBy, locale, false, page, pageLength, maxFeatures, destinationSrs,
            tablePointAttributeName, geomPointAttributeName);
        break;
      case SEARCH_AT_POINT:
        response = searchAtPoint(tableName, point, tolerance,
            attributes, geometryAttributeName, orderBy, locale, false, page,
            pageLength, destinationSrs);
        break;
      default:
        throw new IllegalArgumentException("q=" + q + " is not supported.");
      }

      // Both query types go through buildSearchNearestResponse. When neither point-attribute name
      // is given, as in a plain SearchAtPoint request, it falls back to buildSearchResponse.
      return buildSearchNearestResponse( response, tablePointAttributeName, geomPointAttributeName );

    } catch (ServiceException e) {
      throw e;
    } catch (IllegalArgumentException e) {
      return JSONUtilities.createJsonResponse(Status.BAD_REQUEST,
          e.getMessage());
    } catch (Exception e) {
      LOG.error("Internal server error:", e);
      return JSONUtilities.createJsonResponse(
          Status.INTERNAL_SERVER_ERROR, e.getMessage());
    }
  }

  @GET
  @Path("/tables/{tableName:.*}/features/count")
  public Response getFeaturesCount(
      @PathParam("tableName") String tableName,
      @QueryParam("q") String q,
      @QueryParam("point") String point,
      @QueryParam("tolerance") String tolerance,
      @QueryParam("geometryAttributeName") String geometryAttributeName,
      @MatrixParam("l") String locale,
      @Context SecurityContext securityContext,
      @HeaderParam("Authorization") final String theAuthString)
          throws ServiceException {
    try {
      try {
        assertTableName(tableName);
      } catch (IllegalArgumentException e) {
        return JSONUtilities.createJsonResponse(Status.NOT_FOUND,
            e.getMessage());
      }
      m_security.setCredential(theAuthString, securityContext);
      long featuresCount;
      // Without q the whole table is counted. q=SearchAtPoint also needs a non-empty point. Any
      // other q, including one that fromValue rejects with an IllegalArgumentException, ends in
      // 400.
      if (q != null) {
        QueryTypes queryType = QueryTypes.fromValue(q);
        switch (queryType) {
        case SEARCH_AT_POINT:
          if(StringUtils.isEmpty(point)) {
            throw new IllegalArgumentException("point attribute is required.");
          }
          featuresCount = m_proxy.searchAtPointCount(tableName,
              geometryAttributeName, point, tolerance, locale);
          break;
        default:
          throw new IllegalArgumentException("q=" + q + " is not supported.");
        }
      } else {
        featuresCount = m_proxy.getFeatureCount(tableName, locale);
      }
      // Every path that reaches this line has assigned featuresCount once, so it is effectively
      // final, which the lambda capture requires. For example, a table World with 250 features
      // gives {"Table":"/World","FeaturesTotalCount":250}; the key order follows HashMap.
      Response.ResponseBuilder builder =
          Response.ok((StreamingOutput) outputStream -> {
            Map<String, Object> responseValuesMap = new HashMap<>();
            responseValuesMap.put("Table", "/" + tableName);
            responseValuesMap.put("FeaturesTotalCount", featuresCount);
            JACKSON_OBJECT_MAPPER.writeValue(outputStream,
              responseValuesMap);
          }, APPLICATION_JSON_TYPE_UTF8);

      return builder.build();
    } catch (final ServiceException e) {
      throw e;
    } catch (final IllegalArgumentException e) {
      return JSONUtilities.createJsonResponse(Status.BAD_REQUEST,
          e.getMessage());
    } catch (final Exception e) {
      LOG.error("Internal server error:", e);
      return JSONUtilities.createJsonResponse(
          Status.INTERNAL_SERVER_ERROR, e.getMessage());
    }
  }

  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  @Path("/tables/{tableName:.*}/features.json")
  public Response modifyFeatures(@PathParam("tableName") String tableName,
      @QueryParam("action") String action,
      @DefaultValue("50")@QueryParam("commitInterval") Integer commitInterval, 
      @MatrixParam("l") String locale,
      @Context SecurityContext securityContext,
      @HeaderParam("Authorization") final String theAuthString,
      String json)throws ServiceException {
    try {
      m_security.setCredential(theAuthString, securityContext);
      Response response = null;
      // getActionType turns an unknown action into a 400 that quotes the raw value. The default
      // branch is reached only by ActionTypes constants other than INSERT, UPDATE and DELETE.
      ActionTypes actionType = getActionType(action);
      switch (actionType) {
      case INSERT:
        // INSERT and UPDATE read the body as a GeoJSON feature collection. DELETE reads a keys
        // object such as {"keys":["1","2"]} through getFeatureKeyList.
        final InsertFeaturesRequest insertRequest = new InsertFeaturesRequest(new FeatureCollectionReader()
            .read(json), tableName, commitInterval, locale);
        response = insert(insertRequest, MediaType.APPLICATION_JSON_TYPE); 
        break;
      case UPDATE:
        final UpdateFeaturesRequest updateRequest = new UpdateFeaturesRequest(new FeatureCollectionReader()
            .read(json), tableName, commitInterval, locale);
        response = update(updateRequest, MediaType.APPLICATION_JSON_TYPE);   
        break;
      case DELETE:
        final DeleteByPrimaryKeyRequest deleteRequest = new DeleteByPrimaryKeyRequest(getFeatureKeyList(json), 
            tableName, commitInterval, locale);
        response = delete(deleteRequest, MediaType.APPLICATION_JSON_TYPE); 
        break;
      default:
        throw new IllegalArgumentException("action parameter (\"" + actionType
                    + "\") not valid.");
      }
      return response;
    } catch (final ServiceException e) {
      throw e;
    } catch (final IllegalArgumentException e) {
      return JSONUtilities.createJsonResponse(Status.BAD_REQUEST, e.getMessage());
    } catch (final GeoJSONException e) {
      return JSONUtilities.createJsonResponse(Status.BAD_REQUEST, e.getMessage());
    } catch (final Exception e) {
      // indexOfType walks the whole cause chain and also matches subclasses. A
      // JsonMappingException wrapped in a RuntimeException still yields 400 instead of the logged
      // 500.
      if (ExceptionUtils.indexOfType(e, JsonMappingException.class) >= 0) {
        return JSONUtilities.createJsonResponse(Status.BAD_REQUEST, e.getMessage());
      }
      LOG.error("Internal server error:", e);
      return JSONUtilities.createJsonResponse(Status.INTERNAL_SERVER_ERROR,
          e.getMessage());
    }
  }

  @DELETE
  @Path("/tables/{tableName:.*}/features.json/{key}")
  @Produces(MediaType.APPLICATION_JSON)
  public Response deleteByPrimaryKey(@PathParam("tableName") String tableName,
      @PathParam("key") String key,@QueryParam("commitInterval") Integer commitInterval,  
      @MatrixParam("l") String locale, @Context SecurityContext securityContext,
      @HeaderParam("Authorization") final String theAuthString) throws ServiceException {
    try {

      m_security.setCredential(theAuthString, securityContext);

      // The single path key becomes a one-element list, so this route shares delete with the batch
      // DELETE action. commitInterval has no default here and may be null.
      DeleteByPrimaryKeyRequest request = new DeleteByPrimaryKeyRequest(Collections.singletonList(key), tableName, commitInterval, locale);
      return delete(request, MediaType.APPLICATION_JSON_TYPE);

    } catch (final ServiceException e) {
      throw e;
    } catch (final IllegalArgumentException e) {
      return JSONUtilities.createJsonResponse(Status.BAD_REQUEST,
          e.getMessage());
    } catch (final Exception e) {
      LOG.error("Internal server error:", e);
      return JSONUtilities.createJsonResponse(
          Status.INTERNAL_SERVER_ERROR, e.getMessage());
    }
  }

  /**
   * Modify features API
   */
  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  @Path("/tables/features.json")
  public Response modifyFeatures(
      @QueryParam("update") String update,
      @QueryParam("delete") String delete,
      @QueryParam("insert") String insert,
      @QueryParam("q") String query,
      @QueryParam("page") String page,
      @QueryParam("pageLength") String pageLength,
      @MatrixParam("l") String locale,
      @Context SecurityContext securityContext,
      @HeaderParam("Authorization") final String theAuthString,
      String json) throws ServiceException {   
    try {
      // Only the first non-empty one of update, delete, insert and q is acted on, in that order.
      // For example, a request carrying both update and delete runs only the update SQL. Empty
      // strings count as absent.
      if (StringUtils.isNotEmpty(update)) {
        return updateFeaturesBySql(MediaType.APPLICATION_JSON_TYPE, update, locale, securityContext, 
            theAuthString, json);
      } else if (StringUtils.isNotEmpty(delete)) {
        return deleteFeaturesBySql(MediaType.APPLICATION_JSON_TYPE, delete, locale, securityContext, theAuthString, json);
      } else if (StringUtils.isNotEmpty(insert)) {
        return insertFeaturesBySql(MediaType.APPLICATION_JSON_TYPE, insert, locale, securityContext, theAuthString, json);
      } else if (StringUtils.isNotEmpty(query)) {// query through post.
        // Sending q by POST lets the body carry bound parameters. page and pageLength are used
        // only on this branch.
        return queryBySQL(query, page, pageLength, locale, securityContext, theAuthString, json);
      } else {
        throw new IllegalArgumentException("Query is missing.");
      }
    } catch (final ServiceException e) {
      throw e;
    } catch (final IllegalArgumentException e) {
      return JSONUtilities.createJsonResponse(Status.BAD_REQUEST, e.getMessage());
    } catch (final GeoJSONException e) {
      return JSONUtilities.createJsonResponse(Status.BAD_REQUEST, e.getMessage());
    } catch (final Exception e) {
      // indexOfThrowable matches only the exact JsonMappingException class in the cause chain, not
      // its subclasses. This differs from the indexOfType check in the table-level modifyFeatures.
      if (ExceptionUtils.indexOfThrowable(e, JsonMappingException.class) >= 0) {
        return JSONUtilities.createJsonResponse(Status.BAD_REQUEST, e.getMessage());
      }
      LOG.error("Internal server error:", e);
      return JSONUtilities.createJsonResponse(Status.INTERNAL_SERVER_ERROR,
          e.getMessage());
    }
  }

  /**
   * DescribeNamedTables.
   * 
   * @param namedTablesList received list of named tables.
   * @return the described named tables.
   * @throws ServiceException
   */
  @POST
  @Path("tables/metadata.json")
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  public Response describeNamedTables(
      NamedTablesList namedTablesList,
      @HeaderParam("Authorization") String authorizationString,
      @Context SecurityContext securityContext) throws ServiceException {

    try {
      // A missing body or an empty list is rejected with 400 before any credential is set.
      if (namedTablesList == null || namedTablesList.getNamedTablesList().isEmpty()) {
        throw new IllegalArgumentException("namedTablesList is null or empty");
      } 

      m_security.setCredential(authorizationString, securityContext);
      DescribeNamedTablesRequest describeNamedTablesRequest = new DescribeNamedTablesRequest();
      describeNamedTablesRequest.setNamedTables(namedTablesList.getNamedTablesList());

      final DescribeNamedTablesResponse response = m_proxy.describeNamedTables(describeNamedTablesRequest);

      Response.ResponseBuilder builder =
          Response.ok(new StreamingOutput() {

            @Override
            public void write(final OutputStream outputStream)
                throws IOException, WebApplicationException {
              final DescribeTablesResponseWriter describeTablesWriter =
                  DescribeTablesResponseWriterFactory
                  .createWriter(outputStream);
              // The whole DescribeNamedTablesResponse goes to the writer, which produces the body
              // for all requested tables.
              describeTablesWriter.writeDescribeTables(response);
            }
          }, APPLICATION_JSON_TYPE_UTF8);

      return builder.build();
    } catch (final ServiceException e) {
      throw e;
    } catch (final IllegalArgumentException e) {
      return JSONUtilities.createJsonResponse(Status.BAD_REQUEST, e.getMessage());
    } catch (final Exception e) {
      LOG.error("Internal server error:", e);
      return JSONUtilities.createJsonResponse(Status.INTERNAL_SERVER_ERROR, e.getMessage());
    }
  }

  /**
   * The GET and POST SQL search routes share this path. Its own handlers turn validation, parsing
   * and proxy failures into responses, so a caller's handlers see only a rethrown
   * ServiceException.
   */
  private Response queryBySQL(String query, String page, String pageLength, String strLocale, 
      SecurityContext securityContext, 
      final String theAuthString, String json)
          throws ServiceException {
    // Query must be provided.
    try {

      // The check is repeated here because the GET route reaches this method without any earlier
      // check on q. An empty q becomes 400.
      Preconditions.checkArgument(StringUtils.isNotEmpty(query),
          "Required query is missing or empty.");
      m_security.setCredential(theAuthString, securityContext);
      SearchBySQLRequest.Builder builder = SearchBySQLRequest.newBuilder(query);
      builder.setParameters(parseBoundParameters(json));

      //add page info to request
      if(StringUtils.isNotEmpty(page) && StringUtils.isNotEmpty(pageLength)) {
        builder.setPageInfo(new PageInfo(Integer.parseInt(page), Integer.parseInt(pageLength)));
      }
      if (StringUtils.isNotEmpty(strLocale)) {
        // forLanguageTag takes BCP 47 tags such as en-US. It does not throw on bad input;
        // ill-formed subtags and everything after them are dropped.
        builder.setLocale(Locale.forLanguageTag(strLocale));
      }

      SearchResponse response = m_proxy.searchBySQL(builder.build());

      return buildSearchResponse(response);
    } catch (IllegalArgumentException e) {
      return JSONUtilities.createJsonResponse(Status.BAD_REQUEST,
          e.getMessage());
    } catch (ServiceException e) {
      throw e;
    } catch (Exception e) {
      LOG.error("Internal server error:", e);
      return JSONUtilities.createJsonResponse(
          Status.INTERNAL_SERVER_ERROR, e.getMessage());
    }
  }

  /**
   * The single point where a JSON body becomes bound parameters for the SQL search, update, insert
   * and delete paths.
   */
  private static List<BoundParameter> parseBoundParameters(String json) {
    return BoundParameterUnmarshaller2.parse(json);
  }

  private Response updateFeaturesBySql(MediaType mediaType, String update, String locale, 
      SecurityContext securityContext,
      final String theAuthString,      
      String json)
          throws ServiceException {  
    try {
      m_security.setCredential(theAuthString, securityContext);
      final ModifyFeaturesBySQLRequest request = 
          new ModifyFeaturesBySQLRequest(update, parseBoundParameters(json), locale);
      UpdateFeaturesResponse response = m_proxy.updateBySQL(request);
      // The callers in this class pass APPLICATION_JSON_TYPE. The result bean is serialized by
      // toStreamingOutput when the runtime writes the body.
      if (mediaType.equals(MediaType.APPLICATION_JSON_TYPE)) {
        return Response.status(Status.OK)
            .type(MediaType.APPLICATION_JSON_TYPE).entity(toStreamingOutput(response))
            .build();
      } else {
        throw new IllegalArgumentException("representation not supported.");
      }
    } catch (ServiceException e) {
      throw e;
    } catch (IllegalArgumentException e) {
      return JSONUtilities.createJsonResponse(Status.BAD_REQUEST,
          e.getMessage());
    } catch (Exception e) {
      LOG.error("Internal server error:", e);
      return JSONUtilities.createJsonResponse(
          Status.INTERNAL_SERVER_ERROR, e.getMessage());
    }
  }

  /**
   * Serializes any result or error bean with the shared mapper. This write declares no checked
   * exceptions, so an IOException is logged and rethrown unchecked. Because it runs while the
   * runtime writes the entity, none of the resource methods' catch blocks see it.
   */
  private StreamingOutput toStreamingOutput(final Object response) {
    return new StreamingOutput() { 
      @Override
      public void write(OutputStream outputStream) {
        try {
          JACKSON_OBJECT_MAPPER.writeValue(outputStream, response);
        } catch (final IOException e) {
          LOG.error("Json processing error:", e);
          throw new RuntimeException(e);
        }
      }
    };

  }

  private Response insertFeaturesBySql(MediaType rep, String insert, String locale,
      SecurityContext securityContext, 
      final String theAuthString, 
      String json)
          throws ServiceException {   
    try {
      m_security.setCredential(theAuthString, securityContext);
      ModifyFeaturesBySQLRequest request = 
          new ModifyFeaturesBySQLRequest(insert, parseBoundParameters(json), locale);
      InsertFeaturesResponse response = m_proxy.insertBySQL(request);
      if (MediaType.APPLICATION_JSON_TYPE.equals(rep)) {
        return Response.status(Status.OK)
            .type(MediaType.APPLICATION_JSON_TYPE)
            .entity(toStreamingOutput(response)).build();
      } else {
        throw new IllegalArgumentException("representation not supported.");
      }
    } catch (ServiceException e) {
      // A FeatureInsertException cause marks a partial failure and becomes a 400 body listing what
      // was already inserted. Any other ServiceException propagates unchanged.
      Throwable cause = e.getCause();
      if (cause instanceof FeatureInsertException) {
        return getInsertErrorResponse((FeatureInsertException) cause);
      } else {
        throw e;
      }
    } catch (IllegalArgumentException e) {
      return JSONUtilities.createJsonResponse(Status.BAD_REQUEST,
          e.getMessage());
    } catch (Exception e) {
      LOG.error("Internal server error:", e);
      return JSONUtilities.createJsonResponse(
          Status.INTERNAL_SERVER_ERROR, e.getMessage());
    }
  }

  private Response deleteFeaturesBySql(MediaType rep, String delete, String locale,
      SecurityContext securityContext, 
      final String theAuthString, 
      String json)
      throws ServiceException {
    try {
      m_security.setCredential(theAuthString, securityContext);
        ModifyFeaturesBySQLRequest request = 
            new ModifyFeaturesBySQLRequest(delete, parseBoundParameters(json), locale);
      DeleteFeaturesResponse response = m_proxy.deleteBySQL(request);
      if (MediaType.APPLICATION_JSON_TYPE.equals(rep)) {
        return Response.status(Status.OK).entity(
            toStreamingOutput(response)).type(MediaType.APPLICATION_JSON_TYPE).build();
      } else {
        throw new IllegalArgumentException("representation not supported.");
      }
    } catch (ServiceException e) {
      // The delete counterpart of the insert handling: a FeatureDeleteException cause becomes a
      // 400 body with the number of successful deletes, and other ServiceExceptions are rethrown.
      Throwable cause = e.getCause();
      if (cause instanceof FeatureDeleteException) {
        return getDeleteErrorResponse((FeatureDeleteException) cause);
      } else {
        throw e;
      }
    } catch (IllegalArgumentException e) {
      return JSONUtilities.createJsonResponse(Status.BAD_REQUEST,
          e.getMessage());
    } catch (Exception e) {
      LOG.error("Internal server error:", e);
      return JSONUtilities.createJsonResponse(
          Status.INTERNAL_SERVER_ERROR, e.getMessage());
    }
  }

  /**
   * This method has no try block. The FeatureRuntimeException with code E021001 for a missing or
   * empty location, like any proxy failure, is left to the runtime's exception handling.
   */
  @Path("/internal/configuration/location")
  @Produces(MediaType.APPLICATION_JSON)
  @GET
  public Response getServiceConfigurationLocation(
      @Context SecurityContext securityContext,
      @HeaderParam("Authorization") final String theAuthString) {
    m_security.setCredential(theAuthString, securityContext);
    final String location = m_proxy.getConfigLocation();
    if (StringUtils.isEmpty(location)) {
      throw new FeatureRuntimeException("E021001",
          "cannot find  location of configuration");
    }
    Response.ResponseBuilder builder = Response.ok(new StreamingOutput() {
      @Override
      public void write(OutputStream outputStream) throws IOException,
          WebApplicationException {
        JACKSON_OBJECT_MAPPER.writeValue(outputStream,
            wrapResult("location", location));

      }
    }, APPLICATION_JSON_TYPE_UTF8);
    return builder.build();
  }

  @SuppressWarnings("unchecked")
  private static List<String> getFeatureKeyList(String json) {
    try {
      final ObjectMapper mapper = ObjectMapperFactory.create();
      // These lenient settings accept relaxed input such as {keys:['1','2']}. Setting them on a
      // fresh mapper keeps the shared one strict.
      mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
      mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
      // The map is read without type checks. The result is whatever the keys entry holds, or null
      // when the body has no keys entry.
      Map<String, List<String>> primaryKeysMap = mapper.readValue(json,
          Map.class);
      return primaryKeysMap.get("keys");
    } catch (IOException e) {
      // The parser's exception is kept as the cause, so a mapping error is still seen as a client
      // error.
      throw new RuntimeException("Error in reading json :" + e.getMessage(), e);
    }
  }

  /**
   * Delete.
   * @throws ServiceException
   */
  private Response delete(DeleteByPrimaryKeyRequest request, MediaType responseMimeType) throws ServiceException {
    try {
      // The media type is checked before the proxy call, so an unsupported type never reaches the
      // delete. The callers in this class pass APPLICATION_JSON_TYPE.
      if (MediaType.APPLICATION_JSON_TYPE.equals(responseMimeType)) {
        final DeleteFeaturesResponse response = m_proxy.deleteByPrimaryKey(request);
        // The primary-key flag is set on both the success body and the partial-failure body below.
        response.setDeleteByPrimaryKeyOperation(true);
        return Response.status(Status.OK)
            .entity(toStreamingOutput(response)).type(MediaType.APPLICATION_JSON_TYPE)
            .build();
      } else {
        throw new IllegalArgumentException("representation not supported.");
      }
    } catch (ServiceException e) {
      Throwable cause = e.getCause();
      if (cause instanceof FeatureDeleteException) {
        FeatureDeleteException deleteException = (FeatureDeleteException) cause;
        // The success count comes from the cause, but the message comes from the ServiceException
        // itself. getDeleteErrorResponse, used by the SQL delete, takes the cause's message and
        // sets no primary-key flag.
        DeleteErrorResponse response = new DeleteErrorResponse(deleteException.getSuccessfulDeletes(), e.getMessage());
        response.setDeleteByPrimaryKeyOperation(true);
        return Response.status(Status.BAD_REQUEST)
            .entity(toStreamingOutput(response))
                .build();
      } else {
        throw e;
      }
    } catch (IllegalArgumentException e) {
      return JSONUtilities.createJsonResponse(Status.BAD_REQUEST,
          e.getMessage());
    } catch (Exception e) {
      LOG.error("Internal server error:", e);
      return JSONUtilities.createJsonResponse(Status.INTERNAL_SERVER_ERROR, e.getMessage());
    }
  }

  /**
   * Builds a 400 whose body reports how many deletes succeeded before the failure. No media type
   * is set on this response.
   */
  private Response getDeleteErrorResponse(FeatureDeleteException e) {
    DeleteErrorResponse response = new DeleteErrorResponse(e.getSuccessfulDeletes(), e.getMessage());
    return Response.status(Status.BAD_REQUEST)
        .entity(toStreamingOutput(response))
            .build();
  }

  /**
   * Inserts features described by GeoJSON
   * @param request {@code InsertFeaturesRequest} of insert request
   * @param responseType media type of the response
   * @return {@code Response} 
   */
  private Response insert(InsertFeaturesRequest request, MediaType responseType) throws ServiceException {
    try {
      // The proxy insert runs first and the media type is checked afterwards. delete and update
      // check the media type before calling the proxy.
      final InsertFeaturesResponse response = m_proxy.insertFeatures(request);

      if (MediaType.APPLICATION_JSON_TYPE.equals(responseType)) {  
        return Response.status(Status.OK)
            .type(MediaType.APPLICATION_JSON_TYPE)
            .entity(toStreamingOutput(response)).build();
      } else {
        throw new IllegalArgumentException("representation not supported.");
      }
    } catch (ServiceException e) {
      Throwable cause = e.getCause();
      if (cause instanceof FeatureInsertException) {
        return getInsertErrorResponse((FeatureInsertException) cause);
      } else {
        throw e;
      }
    } catch (IllegalArgumentException e) {
      return JSONUtilities.createJsonResponse(Status.BAD_REQUEST,
          e.getMessage());
    } catch (Exception e) {
      LOG.error("Internal server error:", e);
      return JSONUtilities.createJsonResponse(
          Status.INTERNAL_SERVER_ERROR, e.getMessage());
    }
  }

  private Response update(UpdateFeaturesRequest request, MediaType mediaType) throws ServiceException {
    try {    
      if (MediaType.APPLICATION_JSON_TYPE.equals(mediaType)) {  
        final UpdateFeaturesResponse response = m_proxy.updateFeatures(
            request);
        return Response.status(Status.OK)
            .type(MediaType.APPLICATION_JSON_TYPE)
            .entity(toStreamingOutput(response)).build();
      } else {
        throw new IllegalArgumentException("representation not supported.");
      }
    } catch (ServiceException e) {
      Throwable cause = e.getCause();
      if (cause instanceof FeatureUpdateException) {
        return getUpdateErrorResponse((FeatureUpdateException) cause);
      } else {
        throw e;
      }
    } catch (IllegalArgumentException e) {
      return JSONUtilities.createJsonResponse(Status.BAD_REQUEST,
          e.getMessage());
    } catch (Exception e) {
      LOG.error("Internal server error:", e);
      return JSONUtilities.createJsonResponse(
          Status.INTERNAL_SERVER_ERROR, e.getMessage());
    }
  }

  private Response getInsertErrorResponse(FeatureInsertException e) {
    InsertErrorResponse errorResponse = new InsertErrorResponse(
        FeatureServiceOperations.toStringKeys(e.getSuccessfulKeys()), (long) e.getSuccessfulInserts(), e.getMessage());
    return Response.status(Status.BAD_REQUEST).entity(
        toStreamingOutput(errorResponse)).build();
  }

  private Response getUpdateErrorResponse(FeatureUpdateException e) {
    UpdateErrorResponse errorResponse = new UpdateErrorResponse(
        e.getSuccessfulUpdates(), e.getMessage());
    return Response.status(Status.BAD_REQUEST).entity(
        toStreamingOutput(errorResponse)).build();
  }


  /**
   * Builds the request from raw strings and sets each optional field only when its argument is
   * non-null. Locale and destination SRS are always set, even when null. A non-numeric page or
   * pageLength throws NumberFormatException, which getFeatures reports as 400.
   */
  private SearchResponse searchAtPoint(String tableName, String point, String tolerance,
      String attributes, String geomName, String orderBy, String locale, boolean returnTotalCount, String page,
      String pageLength, String destinationSrs) throws ServiceException {

    SearchAtPointRequest request = new SearchAtPointRequest();
    request.setLocale(locale);
    request.setResponseSrsName(destinationSrs);

    if (point != null) {
      request.setPoint(Marshallers.toPoint(point));
    }
    if (tableName != null) {
      final NamedTable table = new NamedTable();
      table.setName(tableName);
      request.setTable(table);
    }
    if (tolerance != null) {
      Distance distance = Marshallers.toDistance(tolerance);
      request.setTolerance(distance);
    }
    if (attributes != null) {
      request.setAttributeList(Marshallers.toAttributeList(attributes));
    }
    if (geomName != null) {
      request.setGeometryAttributeName(geomName);
    }
    if (orderBy != null)
      request.setOrderByList(Marshallers.toOrderByList(orderBy));
    if(page != null) {
      request.setPageNumber(Integer.parseInt(page));    
    }
    if(pageLength != null) {
      request.setPageLength(Integer.parseInt(pageLength));
    }
    if (returnTotalCount) {
      request.setReturnTotalCount(true);
    }

    return m_proxy.searchAtPointRest(request);
  }

  private SearchResponse searchNearest(String tableName, String geom,
      String distance, String distanceAttributeName, String attributes, String geomName, String orderBy,
      String locale, boolean returnTotalCount, String page, String pageLength, String maxFeatures, 
      String destinationSrs, String returnedTablePointAttributeName, String returnedGeometryPointAttributeName) throws ServiceException {

    SearchNearestRequest request = new SearchNearestRequest();
    request.setLocale(locale);
    request.setResponseSrsName(destinationSrs);

    if (tableName != null) {
      final NamedTable table = new NamedTable();
      table.setName(tableName);
      request.setTable(table);
    }
    if (geom != null) {
      // The geometry query parameter is decoded as GeoJSON into the service geometry type before
      // being set on the request.
      request.setGeometry(GeometryConverter.decodeGeometry(geom));
    }
    if (attributes != null) {
      request.setAttributeList(Marshallers.toAttributeList(attributes));
    }
    if (geomName != null) {
      request.setGeometryAttributeName(geomName);
    }
    if (orderBy != null)
      request.setOrderByList(Marshallers.toOrderByList(orderBy));
    if(page != null) {
      request.setPageNumber(Integer.parseInt(page));    
    }
    if(pageLength != null) {
      request.setPageLength(Integer.parseInt(pageLength));
    }
    if (returnTotalCount) {
      request.setReturnTotalCount(true);
    }
    if (distance != null) {
      request.setMaxDistance(Marshallers.toDistance(distance));
    }
    if(maxFeatures != null) {
      request.setMaxNumberOfCandidates(Integer.parseInt(maxFeatures));
    }
    // The unit for reported distances follows the max distance, so setMaxDistance above must run
    // first. For example, a withinDistance in kilometres reports kilometres, while no
    // withinDistance reports miles.
    if(distanceAttributeName != null ) {
      request.setReturnedDistanceAttributeName(distanceAttributeName);
      if (distance != null) {
        request.setReturnedDistanceUnit(request.getMaxDistance().getUom());
      } else {
        request.setReturnedDistanceUnit(DistanceUnit.MILE);
      }
    }
    // These names add point attributes to the results; getFeatures passes the same names to
    // buildSearchNearestResponse, which builds them into the output.
    if(returnedTablePointAttributeName != null) {
        request.setReturnedTablePointAttributeName(returnedTablePointAttributeName);
    }

    if(returnedGeometryPointAttributeName != null) {
        request.setReturnedGeometryPointAttributeName(returnedGeometryPointAttributeName);
    }
    return m_proxy.searchNearestRest(request);
  }

  @Deprecated
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @Path("/listTableNames.json")
  public Response listTableNamesOld(
      @Context SecurityContext securityContext,
      @HeaderParam("Authorization") final String theAuthString)
          throws ServiceException {
    // The v1 request is sent with no locale or type. The whole response bean is written under a
    // single "Response" key.
    try {
      m_security.setCredential(theAuthString, securityContext);
      com.zalberio.midev.service.feature.v1.ListTableNamesRequest request = 
          new com.zalberio.midev.service.feature.v1.ListTableNamesRequest();
      
      final com.zalberio.midev.service.feature.v1.ListTableNamesResponse listTableNamesResponse = 
          m_proxy.listTableNames(request);
      
      Response.ResponseBuilder builder =
          Response.ok(new StreamingOutput() {

            @Override
            public void write(final OutputStream outputStream)
                throws IOException, WebApplicationException {

              JACKSON_OBJECT_MAPPER.writeValue(outputStream,
                  wrapResult("Response", listTableNamesResponse));
            }
          }, APPLICATION_JSON_TYPE_UTF8);
      return builder.build();
    } catch (final ServiceException e) {
      throw e;
    } catch (final IllegalArgumentException e) {
      return JSONUtilities.createJsonResponse(Status.BAD_REQUEST,
          e.getMessage());
    } catch (final Exception e) {
      LOG.error("Internal server error:", e);
      return JSONUtilities.createJsonResponse(
          Status.INTERNAL_SERVER_ERROR, e.getMessage());
    }
  }

  /**
   * /searchAtPoint.{rep}?point={point}&srsin={srsin}&tableName={tableName}&tolerance={tolerance}&toleranceUOM={toleranceUOM}
   * 
   * @deprecated use /tables/{tableName}/features.json?q=SearchAtPoint instead
   */
  @Deprecated
  @GET
  @Path("/searchAtPoint.{rep}")
  public Response searchAtPoint(@QueryParam("point") String point,
      @QueryParam("srsin") String srsin, @QueryParam("geom") String geom,
      @QueryParam("tableName") String tableName,
      @QueryParam("tolerance") String tolerance,
      @QueryParam("toleranceUOM") String toleranceUOM,
      @PathParam("rep") final String rep,
      @Context SecurityContext securityContext,
      @HeaderParam("Authorization") final String theAuthString) 
      throws ServiceException {

    try {

      // The representation is resolved before credentials are set. An empty or unmapped extension
      // gives 400.
      final MimeTypes responseMimeType = getMIMEFromRepresentation(rep);
      
      m_security.setCredential(theAuthString, securityContext);

      final SearchAtPointRequest request = new SearchAtPointRequest();
      // point with srsin takes precedence over geom. geom is used only when it decodes to a Point;
      // otherwise no point is set. getPoint returns null for input that is not exactly two
      // comma-separated parts, and that null is what gets set.
      if (point != null && srsin != null) {
        request.setPoint(getPoint(point, srsin));
      } else if (geom != null) {
        Geometry geometry = GeometryConverter.decodeGeometry(geom);
        if (geometry instanceof Point) {
          request.setPoint((Point)geometry);
        }
      }
      if (tableName != null) {
        final NamedTable table = new NamedTable();
        table.setName(tableName);
        request.setTable(table);
      }
      if (tolerance != null) {
        // Double.valueOf rejects non-numbers with NumberFormatException, giving 400. For example,
        // tolerance=5 with no toleranceUOM means 5 metres. An unknown unit is rethrown as
        // MapInfoRuntimeException carrying the enum's message.
        final Distance distance = new Distance();
        distance.setValue(Double.valueOf(tolerance));
        if (toleranceUOM != null) {
          try {
            distance.setUom(DistanceUnit.fromValue(toleranceUOM));
          } catch (final IllegalArgumentException e) {
            throw new MapInfoRuntimeException("Invalid UOM: "
                + e.getMessage());
          }
        } else {
          distance.setUom(DistanceUnit.METER);
        }
        request.setTolerance(distance);
      }
      final SearchResponse response = m_proxy.searchAtPointRest(request);

      // JSON and GEOJSON stream a feature collection. Any other supported representation has
      // Jackson write the whole response bean under "Response". Both paths dispose the cursor once
      // writing ends.
      switch (responseMimeType) {
      case JSON:
      case GEOJSON:
        return buildSearchResponse(response);

      default:
        Response.ResponseBuilder builder =
            Response.ok(new StreamingOutput() {

              @Override
              public void write(final OutputStream outputStream)
                  throws IOException, WebApplicationException {
                ICursor cursor = response.getCursor();
                try {
                  JACKSON_OBJECT_MAPPER.writeValue(outputStream,
                      wrapResult("Response", response));
                } finally {
                  cursor.dispose();
                }

              }
            }, APPLICATION_JSON_TYPE_UTF8);

        return builder.build();
      }

    } catch (final ServiceException e) {
      throw e;
    } catch (final IllegalArgumentException e) {
      return JSONUtilities.createJsonResponse(Status.BAD_REQUEST,
          e.getMessage());
    } catch (final Exception e) {
      LOG.error("Internal server error:", e);
      return JSONUtilities.createJsonResponse(
          Status.INTERNAL_SERVER_ERROR, e.getMessage());
    }
  }

  /**
   * Calculates the ranges of an expression over a named table.
   * @param tableName name of table
   * @param locale locale
   * @throws ServiceException
   */
  @GET
  @Path("internal/tables/{tableName:.*}/ranges.json")
  public Response generateNamedTableRanges(
         @PathParam("tableName") final String tableName,
         @QueryParam("expression") final String expression,
         @QueryParam("type") final String type,
         @QueryParam("numRanges") final int numRanges,
         @QueryParam("roundBy") @DefaultValue("0") final double roundBy,
         @QueryParam("quantileExpr") @DefaultValue("") final String quantileExpr,
         @QueryParam("ignoreZero") @DefaultValue("false") final boolean ignoreZero,
         @MatrixParam("l") final String locale,
         @Context SecurityContext securityContext,
         @HeaderParam("Authorization") String authorizationString) throws ServiceException {

    // This method has no try block, so these IllegalArgumentExceptions and any proxy failure leave
    // it unmapped. assertNotNull also rejects empty strings. numRanges is a primitive int, so an
    // absent parameter arrives as 0 and gets its own message: 0 gives "not specified", 1 or 101
    // give the range message, and 2 to 100 pass.
    assertNotNull(tableName, "tableName");
    assertNotNull(expression, "expression");
    assertNotNull(type, "type");
    if (numRanges == 0) {
      throw new IllegalArgumentException("numRanges parameter not specified");
    }
    if (numRanges < 2 || numRanges > 100) {
      throw new IllegalArgumentException("number of ranges must be between 2 to 100");
    }
    // The range is inclusive at both ends, and roundBy defaults to 0, which passes.
    if (roundBy < 0 || roundBy > 100000000) {
      throw new IllegalArgumentException("round by value must be between 0 to 100000000");
    }

    m_security.setCredential(authorizationString, securityContext);
    CalculateRangeNamedTableRequest calculateRangeNamedTableRequest = new CalculateRangeNamedTableRequest(
        tableName, expression, RangeThemeType.fromValue(type), numRanges);
    calculateRangeNamedTableRequest.setLocale(locale);
    calculateRangeNamedTableRequest.setRoundBy(roundBy);
    // quantileExpr defaults to the empty string and ignoreZero to false; both are passed on
    // unchanged.
    calculateRangeNamedTableRequest.setQuantileExpression(quantileExpr);
    calculateRangeNamedTableRequest.setIgnoreZero(ignoreZero);

    final RangeBinList response = m_proxy.getNamedTableRanges(calculateRangeNamedTableRequest);

    Response.ResponseBuilder builder = Response.ok(
        (StreamingOutput) outputStream -> {
            JACKSON_OBJECT_MAPPER.writeValue(outputStream, response);
        }, APPLICATION_JSON_TYPE_UTF8);
    return builder.build();
  }

  @Deprecated
  private Point getPoint(String point, String srsin) {
    Point searchPoint = null;
    // Expects x,y. Each part is trimmed and parsed, so "-73.98, 40.75" gives X=-73.98 and Y=40.75.
    // Input such as "1,2,3" or "5" returns null, and a non-numeric part throws
    // NumberFormatException.
    String[] mapCenter = point.split(",");
    if (mapCenter.length == 2) {
      searchPoint = new Point();
      searchPoint.setSrsName(srsin);
      final Pos pos = new Pos();
      pos.setX(Double.valueOf(mapCenter[0].trim()));
      pos.setY(Double.valueOf(mapCenter[1].trim()));
      searchPoint.setPos(pos);
    }
    return searchPoint;
  }

  /**
   * Rewraps fromValue's exception so the message quotes the raw value. For example, if
   * action=merge is rejected, the message reads action parameter ("merge") not valid.
   */
  private static ActionTypes getActionType(String action) {
    try {
      return ActionTypes.fromValue(action);
    } catch (final IllegalArgumentException e) {
      throw new IllegalArgumentException("action parameter (\"" + action
          + "\") not valid.");
    }
  }

  /**
   * Resolution takes two steps: the extension becomes a MIME string through BasicMimeMapping, then
   * that string becomes a MimeTypes constant. An empty extension and an unmapped one give
   * different 400 messages.
   */
  private static MimeTypes getMIMEFromRepresentation(String representation) {
    if (StringUtils.isEmpty(representation)) {
      throw new IllegalArgumentException(
          "representation parameter not specified (i.e. json).");
    }
    String responseMimeType = BasicMimeMapping
        .getMimeForType(representation);
    if (StringUtils.isEmpty(responseMimeType)) {
      throw new IllegalArgumentException("representation not supported.");
    }
    return MimeTypes.fromValue(responseMimeType);
  }

  /**
   * Builds the v1 describe request from the table name and locale and returns the proxy's v1
   * response unchanged.
   */
  private com.zalberio.midev.service.feature.DescribeTableResponse callProxyDescribeTable(String tableName, String locale)
      throws ServiceException {
    final com.zalberio.midev.service.feature.v1.DescribeTableRequest request =
        new com.zalberio.midev.service.feature.v1.DescribeTableRequest();
    request.setTable(tableName);
    request.setLocale(locale);
    return m_proxy.describeTable(request);
  }

  /**
   * Rejects null and empty values alike and names the parameter in the message, for example
   * "expression parameter not specified".
   */
  private void assertNotNull(String name, String parameterName) {
    if (StringUtils.isEmpty(name)) {
      throw new IllegalArgumentException(parameterName + " parameter not specified");
    }
  }

  private void assertTableName(String tableName) {
    if (StringUtils.isEmpty(tableName)) {
      throw new IllegalArgumentException(
          "tableName parameter must be specified.");
    }
  }
  
  private void assertKey(String key) {
    if (StringUtils.isEmpty(key)) {
      throw new IllegalArgumentException(
          "id parameter must be specified");
    }
  }

  /**
   * A pageLength without a page passes this check.
   */
  private void assertPageAndPageLength(String page, String pageLength) {
    if(page != null && pageLength == null){
      throw new IllegalArgumentException(
          "pageLength parameter must be specified.");
    }
  }

  private void assertQ(String q) {
    if(StringUtils.isEmpty(q)) {
      throw new IllegalArgumentException("q not specified.");
    }
  }

  /**
   * singletonMap yields a one-key JSON object, so wrapResult("TablesTotalCount", 12) serializes as
   * {"TablesTotalCount":12}.
   */
  private Map<String, Object> wrapResult(String key, Object value) {
    return Collections.singletonMap(key, value);
  }

  /**
   * The cursor is fetched inside write, so it is read only while the runtime streams the body. The
   * finally block disposes it even if writing fails partway. The cursor's attribute definitions
   * and the response's coordinate system shape the output.
   */
  private Response buildSearchResponse(final SearchResponse response) {

    return Response.ok(new StreamingOutput() {
      @Override
      public void write(final OutputStream outputStream)
          throws IOException, WebApplicationException {
        ICursor cursor = response.getCursor();
        try {
          final FeatureCollectionWriter featureCollectionWriter = 
              FeatureCollectionWriterFactory.createWriter(outputStream);
          featureCollectionWriter.writeAsObject(cursor, 
              cursor.getAttributeDefinitions(), 
              response.getCoordSys());
        } finally {
          cursor.dispose();
        }
      }
    }, APPLICATION_JSON_TYPE_UTF8).build();
  }

  private Response buildSearchNearestResponse(final SearchResponse response, final String tablePointAttributeName, final String geomPointAttributeName) {
    // Either name triggers the rebuilt collection. Only when both are null is the plain feature
    // collection path used.
    if(tablePointAttributeName == null && geomPointAttributeName == null){
      return buildSearchResponse(response);
    }

    return Response.ok(new StreamingOutput() {
      @Override
      public void write(final OutputStream outputStream)
          throws IOException, WebApplicationException {
        ICursor cursor = response.getCursor();
        try {
          final FeatureCollectionWriter featureCollectionWriter = 
              FeatureCollectionWriterFactory.createWriter(outputStream);

          // A new feature collection is built from the cursor with the requested point attributes
          // added. Its metadata, not the cursor's, supplies the attribute definitions, and the
          // original cursor is still disposed in the finally block.
          final IFeatureCollection newFeatureCollection = FeatureServiceUtilities.createSearchNearestFeatureCollection(cursor,
              tablePointAttributeName, geomPointAttributeName, response.getCoordSys());
          featureCollectionWriter.writeAsObject(newFeatureCollection.iterator(),
              newFeatureCollection.getMetadata().getAttributeDefinitions(),
              response.getCoordSys());
        } finally {
          cursor.dispose();
        }
      }
    }, APPLICATION_JSON_TYPE_UTF8).build();
  }

}
