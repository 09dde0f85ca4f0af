/*
 * SOAP endpoint for the feature service: the container injects a WebServiceContext, calls startup
 * to register a WSSecurityContext built from that context in the shared SecurityContextHolder
 * list, and then routes every operation to the IFeatureServiceProxy given through setProxy. Most
 * operations return the proxy's v1 response unchanged. describeTable, insertFeatures and
 * insertBySQL instead receive a response type from the com.zalberio.midev.service.feature package
 * and copy it into the v1 wire type, taking the id from the request. shutdown hands cleanup to the
 * proxy, so the proxy must be set before any operation or shutdown is called.
 */
package com.zalberio.midev.service.feature.ws.v1;

import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.logging.LoggerFactory;
import com.zalberio.midev.security.SecurityContextHolder;
import com.zalberio.midev.security.WSSecurityContext;
import com.zalberio.midev.service.feature.v1.DeleteByPrimaryKeyRequest;
import com.zalberio.midev.service.feature.v1.DeleteByPrimaryKeyResponse;
import com.zalberio.midev.service.feature.v1.DeleteBySQLRequest;
import com.zalberio.midev.service.feature.v1.DeleteBySQLResponse;
import com.zalberio.midev.service.feature.v1.DescribeTableRequest;
import com.zalberio.midev.service.feature.v1.DescribeTableResponse;
import com.zalberio.midev.service.feature.v1.InsertBySQLRequest;
import com.zalberio.midev.service.feature.v1.InsertBySQLResponse;
import com.zalberio.midev.service.feature.v1.InsertFeaturesRequest;
import com.zalberio.midev.service.feature.v1.InsertFeaturesResponse;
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

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.jws.WebService;
import javax.xml.ws.WebServiceContext;

/**
 * SOAP endpoint of the feature service. It delegates all of the SOAP calls
 * to the IFeatureServiceProxy instance.
 */
@WebService(serviceName = "FeatureService", portName="FeatureServiceInterface", targetNamespace = "http://www.zalberio.com/midev/service/feature/ws/v1", 
            endpointInterface = "com.zalberio.midev.service.feature.ws.v1.FeatureServiceInterface",
            wsdlLocation = "WEB-INF/wsdl/FeatureService/feature.wsdl")
public class SOAPFeatureService implements FeatureServiceInterface
{
  private static final Logger LOG = LoggerFactory.getLogger(SOAPFeatureService.class);

  /**
   * Starts null and is dereferenced without a check by every operation and by shutdown, so
   * setProxy must run before the endpoint serves requests or is destroyed.
   */
  private IFeatureServiceProxy m_proxy = null;
  
  @Resource
  private WebServiceContext m_webServiceContext;
  
  /**
   * Set the web service context.
   * @param wsc web service context
   */
  public void setWebServiceContext(WebServiceContext wsc)
  {
    // startup passes the current value into a new WSSecurityContext once, so replacing the context
    // after startup does not change the registered security context.
    m_webServiceContext = wsc;
  }
  
  /**
   * Set the proxy which will service requests.
   * @param proxy proxy implementation instance
   */
  public void setProxy(IFeatureServiceProxy proxy)
  {
    m_proxy = proxy;
  }
  
  /**
   * This method is called after the service has been constructed.
   */
  @PostConstruct
  public void startup() throws Exception
  {
    // Register a security context for this web service context.
    SecurityContextHolder.getSecurityContexts().add(new WSSecurityContext(m_webServiceContext));
    
    // Logged only if the registration above returns normally, since any exception from it
    // propagates out of startup.
    LOG.info("FEATURE: Feature Service is started.");
  }

  /**
   * This method is called before the service is destroyed.
   */
  @PreDestroy
  public void shutdown() throws Exception
  {
    // Cleanup is left to the proxy, because this endpoint holds no other resources besides the
    // logger and the context.
    m_proxy.dispose();
    
    // Reached only when dispose returns without throwing, so a missing shutdown message points to
    // a failure inside dispose.
    LOG.info("FEATURE: Feature Service is shutdown.");
  }

  /**
   * @see FeatureServiceInterface.listTableNames
   */
  public ListTableNamesResponse listTableNames(ListTableNamesRequest request) throws ServiceException
  {
    // A pure pass-through: the proxy already returns the v1 response type, so no conversion is
    // needed, and ServiceException from the proxy reaches the SOAP caller unchanged.
    return m_proxy.listTableNames(request);
  }

  /**
   * @see FeatureServiceInterface.describeTable
   */
  public DescribeTableResponse describeTable(DescribeTableRequest request) throws ServiceException
  {
    // Here the proxy returns the DescribeTableResponse from the com.zalberio.midev.service.feature
    // package rather than the v1 type, so a v1 response has to be built from it.
    com.zalberio.midev.service.feature.DescribeTableResponse response 
      = m_proxy.describeTable(request);
    DescribeTableResponse describeTableResponse = new DescribeTableResponse();
    // The id is copied from the request, not from the proxy's response, so that the caller can
    // match the reply to the call it sent.
    describeTableResponse.setId(request.getId());
    // Only the table metadata is carried over, so any other content of the proxy's response is not
    // part of the SOAP reply.
    describeTableResponse.setTableMetadata(response.getTableMetaData());
    return describeTableResponse;
  }

  /**
   * @see FeatureServiceInterface.listFeatures
   */
  public ListFeaturesResponse listFeatures(ListFeaturesRequest request) throws ServiceException
  {
    return m_proxy.listFeatures(request);
  }

  /**
   * @see FeatureServiceInterface.searchBySQL
   */
  public SearchBySQLResponse searchBySQL(SearchBySQLRequest request) throws ServiceException
  {
    // SQL search is forwarded as it is, and whatever SQL the request holds goes to the proxy
    // unchanged.
    return m_proxy.searchBySQL(request);
  }

  /**
   * @see FeatureServiceInterface.searchWithinDistance
   */
  public SearchWithinDistanceResponse searchWithinDistance(SearchWithinDistanceRequest request) throws ServiceException
  {
    return m_proxy.searchWithinDistance(request);
  }

  /**
   * @see FeatureServiceInterface.searchAtPoint
   */
  public SearchAtPointResponse searchAtPoint(SearchAtPointRequest request) throws ServiceException
  {
    return m_proxy.searchAtPoint(request);
  }

  /**
   * @see FeatureServiceInterface.searchWithinEnvelope
   */
  public SearchWithinEnvelopeResponse searchWithinEnvelope(SearchWithinEnvelopeRequest request) throws ServiceException
  {
    return m_proxy.searchWithinEnvelope(request);
  }

  /**
   * @see FeatureServiceInterface.searchWithinPolygon
   */
  public SearchWithinPolygonResponse searchWithinPolygon(SearchWithinPolygonRequest request) throws ServiceException
  {
    return m_proxy.searchWithinPolygon(request);
  }

  /**
   * @see FeatureServiceInterface.searchIntersects
   */
  public SearchIntersectsResponse searchIntersects(SearchIntersectsRequest request) throws ServiceException
  {
    return m_proxy.searchIntersects(request);
  }

  /**
   * @see FeatureServiceInterface.searchIntersectsEnvelope
   */
  public SearchIntersectsEnvelopeResponse searchIntersectsEnvelope(SearchIntersectsEnvelopeRequest request) throws ServiceException
  {
    return m_proxy.searchIntersectsEnvelope(request);
  }

  /**
   * @see FeatureServiceInterface.searchEnvelopeIntersects
   */
  public SearchEnvelopeIntersectsResponse searchEnvelopeIntersects(SearchEnvelopeIntersectsRequest request) throws ServiceException
  {
    return m_proxy.searchEnvelopeIntersects(request);
  }

  /**
   * @see FeatureServiceInterface.searchNearest
   */
  public SearchNearestResponse searchNearest(SearchNearestRequest request) throws ServiceException
  {
    // Like the other search operations, this relies on the proxy to build the complete v1
    // response, including its id.
    return m_proxy.searchNearest(request);
  }

  /**
   * @see FeatureServiceInterface.searchNearestEdge
   */
  public SearchNearestEdgeResponse searchNearestEdge(SearchNearestEdgeRequest request) throws ServiceException
  {
    return m_proxy.searchNearestEdge(request);
  }

  /**
   * @see FeatureServiceInterface.searchById
   */
  public SearchByIdResponse searchById(SearchByIdRequest request) throws ServiceException
  {
    return m_proxy.searchById(request);
  }

  /**
   * @see FeatureServiceInterface.insertFeatures
   */
  public InsertFeaturesResponse insertFeatures(InsertFeaturesRequest request) throws ServiceException
  {
    // The proxy answers with the non-v1 InsertFeaturesResponse, whose keys are copied into a
    // freshly built v1 response below.
    com.zalberio.midev.service.feature.InsertFeaturesResponse response = m_proxy.insertFeatures(request);
    InsertFeaturesResponse insertFeatureResponse = new InsertFeaturesResponse();
    insertFeatureResponse.setId(request.getId());
    // Keys are appended to the list returned by getKey, keeping the proxy's order. For example, a
    // proxy result with keys [7, 8] yields a response with key list [7, 8], and an empty key list
    // yields an empty one.
    insertFeatureResponse.getKey().addAll(response.getKeys());
    return insertFeatureResponse;
  }

  /**
   * @see FeatureServiceInterface.updateFeatures
   */
  public UpdateFeaturesResponse updateFeatures(UpdateFeaturesRequest request) throws ServiceException
  {
    // Unlike insertFeatures, updates need no conversion because the proxy already returns the v1
    // UpdateFeaturesResponse.
    return m_proxy.updateFeatures(request);
  }

  /**
   * @see FeatureServiceInterface.updateBySQL
   */
  public UpdateBySQLResponse updateBySQL(UpdateBySQLRequest request) throws ServiceException
  {
    return m_proxy.updateBySQL(request);
  }

  /**
   * @see FeatureServiceInterface.deleteByPrimaryKey
   */
  public DeleteByPrimaryKeyResponse deleteByPrimaryKey(DeleteByPrimaryKeyRequest request) throws ServiceException
  {
    // Delete by key is a plain pass-through, and any failure surfaces as the proxy's
    // ServiceException.
    return m_proxy.deleteByPrimaryKey(request);
  }

  /**
   * @see FeatureServiceInterface.deleteBySQL
   */
  public DeleteBySQLResponse deleteBySQL(DeleteBySQLRequest request) throws ServiceException
  {
    return m_proxy.deleteBySQL(request);
  }

  /**
   * SQL inserts are reported by the proxy with the same InsertFeaturesResponse type as
   * insertFeatures, so this method repeats that conversion but fills an InsertBySQLResponse.
   */
  @Override
  public InsertBySQLResponse insertBySQL(InsertBySQLRequest request) throws ServiceException
  {
    com.zalberio.midev.service.feature.InsertFeaturesResponse response = m_proxy.insertBySQL(request);
    InsertBySQLResponse insertFeatureResponse = new InsertBySQLResponse();
    // As in insertFeatures, the id is echoed from the request so that the reply can be matched to
    // its call.
    insertFeatureResponse.setId(request.getId());
    // The generated keys are appended in the proxy's order, and when the proxy returns no keys the
    // response carries an empty key list.
    insertFeatureResponse.getKey().addAll(response.getKeys());
    return insertFeatureResponse;
  }
}
