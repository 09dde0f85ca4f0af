/*
 * Exercises the spatial searches of the feature service against the sample Cities and Regions
 * tables. It covers four routes: REST query strings (q=Search... on features.json,
 * features.geojson and features/count), the legacy searchAtPoint.json endpoint, a Spring bean
 * inside the running webapp, and the SOAP client from TestServer. REST tests build their query
 * strings with query() and read feature names with names(JsonNode). SOAP tests assemble requests
 * through table(), point(), envelope() and distance(), then read names and attributes with
 * names(FeatureCollection) and value(). Faults are checked by message key through assertFault().
 */
package com.zalberio.midev.service.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalberio.midev.service.feature.v1.AttributeList;
import com.zalberio.midev.service.feature.v1.OrderBy;
import com.zalberio.midev.service.feature.v1.OrderByDirection;
import com.zalberio.midev.service.feature.v1.OrderByList;
import com.zalberio.midev.service.feature.v1.SearchAtPointRequest;
import com.zalberio.midev.service.feature.v1.SearchAtPointResponse;
import com.zalberio.midev.service.feature.v1.SearchEnvelopeIntersectsRequest;
import com.zalberio.midev.service.feature.v1.SearchIntersectsEnvelopeRequest;
import com.zalberio.midev.service.feature.v1.SearchIntersectsRequest;
import com.zalberio.midev.service.feature.v1.SearchNearestEdgeRequest;
import com.zalberio.midev.service.feature.v1.SearchNearestRequest;
import com.zalberio.midev.service.feature.v1.SearchWithinDistanceRequest;
import com.zalberio.midev.service.feature.v1.SearchWithinEnvelopeRequest;
import com.zalberio.midev.service.feature.v1.SearchWithinPolygonRequest;
import com.zalberio.midev.service.feature.v1.SpatialSearchRequest;
import com.zalberio.midev.service.feature.ws.v1.FeatureServiceProxy;
import com.zalberio.midev.service.feature.ws.v1.ServiceException;
import com.zalberio.midev.service.featurecollection.v1.AttributeValue;
import com.zalberio.midev.service.featurecollection.v1.BooleanValue;
import com.zalberio.midev.service.featurecollection.v1.DoubleValue;
import com.zalberio.midev.service.featurecollection.v1.Feature;
import com.zalberio.midev.service.featurecollection.v1.FeatureCollection;
import com.zalberio.midev.service.featurecollection.v1.GeometryValue;
import com.zalberio.midev.service.featurecollection.v1.StringValue;
import com.zalberio.midev.service.geometries.v1.Envelope;
import com.zalberio.midev.service.geometries.v1.LineString;
import com.zalberio.midev.service.geometries.v1.MultiPolygon;
import com.zalberio.midev.service.geometries.v1.Point;
import com.zalberio.midev.service.geometries.v1.Polygon;
import com.zalberio.midev.service.geometries.v1.Pos;
import com.zalberio.midev.service.geometries.v1.Ring;
import com.zalberio.midev.service.table.v1.NamedTable;
import com.zalberio.midev.service.units.v1.Distance;
import com.zalberio.midev.service.units.v1.DistanceUnit;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Spatial searches over REST and SOAP; distances on the sphere (R = 6371008.8 m, 1 degree = 111195 m).
 */
class SpatialSearchTest {
    /**
     * Table prefix of the REST resource; the SOAP helper table() reaches the same table as
     * /Samples/Cities.
     */
    private static final String CITIES = "/tables/Samples/Cities/";
    /**
     * GeoJSON query point 0.8 degrees east of the origin on the equator, used as the SearchNearest
     * geometry.
     */
    private static final String PT = "{\"type\":\"Point\",\"coordinates\":[0.8,0]}";

    @Test
    void searchesAtPointOverRest() throws Exception {
        // Matrix parameters limit the attributes to NAME and GEOM and sort by NAME descending
        // (%20d), so Origin comes before East. From (0.2, 0.1), Origin lies about 0.224 degrees
        // away (roughly 24.9 km) and East about 0.806 degrees (roughly 89.6 km), both inside 60 mi
        // (96.6 km).
        String path = CITIES + "features.json;attributes=NAME,GEOM;orderBy=NAME%20d?" + query("q", "SearchAtPoint",
            "point", "0.2,0.1,epsg:4326", "tolerance", "60 mi", "geometryAttributeName", "GEOM");
        JsonNode all = TestServer.json(path);
        assertEquals("[Origin, East]", names(all).toString());
        assertEquals("[NAME, GEOM]", all.get("Metadata").findValuesAsText("name").toString());
        assertEquals("[1.0,0.0]", all.get("features").get(1).get("geometry").get("coordinates").toString());
        // With one feature per page, page 2 holds the second of the two sorted results.
        assertEquals("[East]", names(TestServer.json(path + "&page=2&pageLength=1")).toString());
        // Replaces every "60" in the path; only the tolerance contains one, so this asks for 20 mi
        // (32.2 km), which reaches Origin but not East.
        assertEquals("[Origin]", names(TestServer.json(path.replace("60", "20"))).toString());
        SearchAtPointRequest request = table(new SearchAtPointRequest(), "Cities");
        request.setPoint(point(0.2, 0.1));
        request.setTolerance(distance(60, DistanceUnit.MILE));
        request.setReturnTotalCount(true);
        // Calls the service bean inside the running webapp directly, without HTTP; this depends on
        // the json() calls above having already started the server.
        var counted = TestServer.bean(FeatureServiceProxy.class).searchAtPointRest(request);
        // Because setReturnTotalCount is set, the total counts both matches.
        assertEquals(2, counted.getTotalCount());
        assertTrue(counted.getCursor().hasNext());
    }

    @Test
    void searchesAtPointAsGeoJsonInAnotherSrs() throws Exception {
        // In EPSG:3857, 55659.75 m is half of the 111319.49 m that one degree spans at the
        // equator, so the query point is (0.5, 0) in degrees. Origin and East each lie about 55.6
        // km from it, inside 60 km.
        JsonNode fc = TestServer.json(CITIES + "features.geojson?" + query("q", "SearchAtPoint", "point", "55659.75,0,epsg:3857",
            "tolerance", "60 km", "destinationSrs", "epsg:3857"));
        assertEquals("[Origin, East]", names(fc).toString());
        assertEquals("epsg:3857", fc.get("crs").get("properties").get("name").asText());
        // East, at 1 degree of longitude, comes back in the destination SRS as 111319.49 m.
        assertEquals(111319.49, fc.get("features").get(1).get("geometry").get("coordinates").get(0).asDouble(), 0.01);
    }

    @Test
    void searchesNearestOverRest() throws Exception {
        // Both cities lie within 100 km of (0.8, 0) and are listed nearest first. D, TP and GP
        // name the returned distance, the nearest point on the table feature and the nearest point
        // on the query geometry.
        JsonNode fc = TestServer.json(CITIES + "features.json?" + query("q", "SearchNearest", "geometry", PT, "withinDistance",
            "100 km", "distanceAttributeName", "D", "tablePointAttributeName", "TP", "geomPointAttributeName", "GP"));
        assertEquals("[East, Origin]", names(fc).toString());
        JsonNode east = fc.get("features").get(0).get("properties");
        // East is 0.2 degrees away: 0.2 × 111.195 km = 22.239 km. Origin is 0.8 × 111.195 = 88.956
        // km away.
        assertEquals(22.239, east.get("D").asDouble(), 0.001);
        assertEquals(88.956, fc.get("features").get(1).get("properties").get("D").asDouble(), 0.001);
        assertEquals("[1.0,0.0]", east.get("TP").get("coordinates").toString());
        assertEquals("[0.8,0.0]", east.get("GP").get("coordinates").toString());
        // With no withinDistance, maxFeatures=1 keeps only the nearest feature.
        fc = TestServer.json(CITIES + "features.json?" + query("q", "SearchNearest", "geometry", PT, "maxFeatures", "1",
            "distanceAttributeName", "D"));
        assertEquals("[East]", names(fc).toString());
        // 13.8187 is the same 22.239 km divided by 1.609344 km per mile, so here the distance
        // comes back in miles.
        assertEquals(13.8187, fc.get("features").get(0).get("properties").get("D").asDouble(), 0.0001);
    }

    @Test
    void countsAtPointOverRest() throws Exception {
        // features/count runs the same search as features.json and answers only
        // FeaturesTotalCount; the 20 mi variant drops East as in the first test.
        String path = CITIES + "features/count?" + query("q", "SearchAtPoint", "point", "0.2,0.1,epsg:4326", "tolerance", "60 mi");
        assertEquals(2, TestServer.json(path).get("FeaturesTotalCount").asInt());
        assertEquals(1, TestServer.json(path.replace("60", "20")).get("FeaturesTotalCount").asInt());
    }

    @Test
    void searchesAtPointOverTheLegacyEndpoint() throws Exception {
        // The legacy endpoint takes the point, its SRS and the tolerance unit as separate
        // parameters, and names the table as /Samples/Cities.
        assertEquals("[Origin, East]", names(TestServer.json("/searchAtPoint.json?" + query("point", "0.2,0.1", "srsin",
            "epsg:4326", "tableName", "/Samples/Cities", "tolerance", "60", "toleranceUOM", "Mile"))).toString());
        // The same query point (0.2, 0.1), written in EPSG:3857 metres with a GeoJSON crs member.
        String geom = "{\"type\":\"Point\",\"coordinates\":[22263.8,11131.95],\"crs\":{\"type\":\"name\",\"properties\":{\"name\":\"epsg:3857\"}}}";
        // With no toleranceUOM, a tolerance of 30000 returns Origin (about 24.9 km away) but not
        // East (about 89.6 km away).
        assertEquals("[Origin]", names(TestServer.json("/searchAtPoint.json?" + query("geom", geom, "tableName", "/Samples/Cities",
            "tolerance", "30000"))).toString());
    }

    @Test
    void rejectsAPointThatIsNotXY() throws Exception {
        // A point that is not numeric x,y gives a 400 rather than an empty result.
        assertEquals(400, TestServer.get(CITIES + "features.json?" + query("q", "SearchAtPoint", "point", "abc", "tolerance", "1 mi")).statusCode());
    }

    @Test
    void rejectsAToleranceWithNoUnit() throws Exception {
        // A REST tolerance must carry a unit such as mi or km; a bare number is rejected.
        assertEquals(400, TestServer.get(CITIES + "features.json?" + query("q", "SearchAtPoint", "point", "0,0", "tolerance", "10")).statusCode());
    }

    @Test
    void rejectsAnUnknownQ() throws Exception {
        // Both features.json and features/count reject a q value that names no search.
        assertEquals(400, TestServer.get(CITIES + "features.json?q=SearchSomewhere").statusCode());
        assertEquals(400, TestServer.get(CITIES + "features/count?q=SearchSomewhere").statusCode());
    }

    @Test
    void searchesAtPointOverSoap() throws Exception {
        SearchAtPointRequest request = table(new SearchAtPointRequest(), "Cities");
        request.setPoint(point(0.2, 0.1));
        request.setTolerance(distance(60, DistanceUnit.MILE));
        // The attribute list and the ordering are nested list objects, each created before its
        // entries are added.
        request.setAttributeList(new AttributeList());
        request.getAttributeList().getAttributeName().addAll(Arrays.asList("NAME", "GEOM"));
        request.setOrderByList(new OrderByList());
        request.getOrderByList().getOrderBy().add(new OrderBy());
        request.getOrderByList().getOrderBy().get(0).setAttributeName("NAME");
        request.getOrderByList().getOrderBy().get(0).setOrderByDirection(OrderByDirection.ASCENDING);
        // Ascending NAME with one feature per page leaves only East, while the total count still
        // reports both matches.
        request.setPageLength(1);
        request.setReturnTotalCount(true);
        // East is returned in Web Mercator, where 1 degree of longitude at the equator is
        // 111319.49 m.
        request.setResponseSrsName("epsg:3857");
        SearchAtPointResponse response = TestServer.soap().searchAtPoint(request);
        assertEquals("[East]", names(response.getFeatureCollection()).toString());
        assertEquals(2L, response.getTotalCount());
        Feature east = response.getFeatureCollection().getFeature().get(0);
        // Only the two requested attributes come back.
        assertEquals(2, east.getAttribute().size());
        Pos pos = ((Point) ((GeometryValue) value(east, "GEOM")).getFeatureGeometry().getGeometry()).getPos();
        assertEquals(111319.49, pos.getX(), 0.01);
        assertEquals(0, pos.getY(), 0.01);
    }

    @Test
    void searchesWithinDistanceOverSoap() throws Exception {
        SearchWithinDistanceRequest request = table(new SearchWithinDistanceRequest(), "Cities");
        // The query point is 0.5 degrees north of the origin, so Origin is 0.5 × 111195 = 55597.5
        // m away, inside 31 nautical miles (57412 m). North is returned with it.
        request.setGeometry(point(0, 0.5));
        request.setDistance(distance(31, DistanceUnit.NAUTICAL_MILE));
        assertEquals("[Origin, North]", names(TestServer.soap().searchWithinDistance(request).getFeatureCollection()).toString());
        // 182000 ft is 55473.6 m, just short of Origin's 55597.5 m, and North drops out too.
        request.setDistance(distance(182000, DistanceUnit.FOOT));
        assertEquals("[]", names(TestServer.soap().searchWithinDistance(request).getFeatureCollection()).toString());
    }

    @Test
    void searchesWithinEnvelopeOverSoap() throws Exception {
        SearchWithinEnvelopeRequest request = table(new SearchWithinEnvelopeRequest(), "Regions");
        // An envelope is given by two corner positions, here (-1, -1) and (2, 2) in EPSG:4326.
        request.setEnvelope(envelope(-1, -1, 2, 2));
        assertEquals("[Square]", names(TestServer.soap().searchWithinEnvelope(request).getFeatureCollection()).toString());
    }

    @Test
    void searchesWithinPolygonOverSoap() throws Exception {
        SearchWithinPolygonRequest request = table(new SearchWithinPolygonRequest(), "Cities");
        Polygon polygon = new Polygon();
        polygon.setExterior(new Ring());
        // The ring is closed, since the last position repeats the first. The rectangle spans -0.1
        // to 1.1 in x and -0.1 to 0.1 in y, so it holds both equator cities at x 0 and x 1.
        polygon.getExterior().getPos().addAll(Arrays.asList(pos(-0.1, -0.1), pos(1.1, -0.1), pos(1.1, 0.1), pos(-0.1, 0.1), pos(-0.1, -0.1)));
        request.setMultiPolygon(new MultiPolygon());
        request.getMultiPolygon().setSrsName("epsg:4326");
        request.getMultiPolygon().getPolygon().add(polygon);
        assertEquals("[Origin, East]", names(TestServer.soap().searchWithinPolygon(request).getFeatureCollection()).toString());
    }

    @Test
    void searchesIntersectsOverSoap() throws Exception {
        SearchIntersectsRequest request = table(new SearchIntersectsRequest(), "Regions");
        LineString line = new LineString();
        line.setSrsName("epsg:4326");
        // A north-south line at x = 0.5, running from y = -1 to y = 2, crosses Square.
        line.getPos().addAll(Arrays.asList(pos(0.5, -1), pos(0.5, 2)));
        request.setGeometry(line);
        assertEquals("[Square]", names(TestServer.soap().searchIntersects(request).getFeatureCollection()).toString());
    }

    @Test
    void searchesIntersectsEnvelopeOverSoap() throws Exception {
        SearchIntersectsEnvelopeRequest request = table(new SearchIntersectsEnvelopeRequest(), "Cities");
        // The box starts at x = 0.5, so Origin at x = 0 falls outside it and East at x = 1 falls
        // inside.
        request.setEnvelope(envelope(0.5, -0.5, 11, 11));
        assertEquals("[East, Far]", names(TestServer.soap().searchIntersectsEnvelope(request).getFeatureCollection()).toString());
    }

    @Test
    void searchesEnvelopeIntersectsOverSoap() throws Exception {
        SearchEnvelopeIntersectsRequest request = table(new SearchEnvelopeIntersectsRequest(), "Regions");
        request.setGeometry(point(20.5, 20.5));
        assertEquals("[Remote]", names(TestServer.soap().searchEnvelopeIntersects(request).getFeatureCollection()).toString());
    }

    @Test
    void searchesNearestOverSoap() throws Exception {
        SearchNearestRequest request = table(new SearchNearestRequest(), "Cities");
        request.setGeometry(point(0.8, 0));
        request.setMaxDistance(distance(100, DistanceUnit.KILOMETER));
        // The search takes at most three candidates within 100 km, and D is reported in metres.
        request.setMaxNumberOfCandidates(3);
        request.setReturnedDistanceAttributeName("D");
        request.setReturnedDistanceUnit(DistanceUnit.METER);
        FeatureCollection fc = TestServer.soap().searchNearest(request).getFeatureCollection();
        assertEquals("[East, Origin]", names(fc).toString());
        // East: 0.2 degrees × 111195 m = 22239 m. Origin: 0.8 × 111195 = 88956 m.
        assertEquals(22239.0, ((DoubleValue) value(fc.getFeature().get(0), "D")).getValue(), 0.1);
        assertEquals(88956.1, ((DoubleValue) value(fc.getFeature().get(1), "D")).getValue(), 0.1);
    }

    @Test
    void searchesNearestEdgeOverSoap() throws Exception {
        SearchNearestEdgeRequest request = table(new SearchNearestEdgeRequest(), "Regions");
        // The query point (0.2, 0.3) lies inside Square, so W comes back true and the distance is
        // measured to the nearest edge rather than being zero.
        request.setGeometry(point(0.2, 0.3));
        request.setMaxNumberOfCandidates(1);
        request.setReturnedDistanceAttributeName("D");
        request.setReturnedDistanceUnit(DistanceUnit.KILOMETER);
        request.setReturnedWithinGeometryAttributeName("W");
        request.setReturnedTablePointAttributeName("TP");
        FeatureCollection fc = TestServer.soap().searchNearestEdge(request).getFeatureCollection();
        assertEquals("[Square]", names(fc).toString());
        Feature square = fc.getFeature().get(0);
        // The nearest edge point TP is (-0.5, 0.3), which is 0.7 degrees of longitude west at
        // latitude 0.3, or about 77.835 km on the sphere.
        assertEquals(77.835, ((DoubleValue) value(square, "D")).getValue(), 0.001);
        assertTrue(((BooleanValue) value(square, "W")).isValue());
        Pos tp = ((Point) ((GeometryValue) value(square, "TP")).getFeatureGeometry().getGeometry()).getPos();
        assertEquals(-0.5, tp.getX(), 1e-9);
        assertEquals(0.3, tp.getY(), 1e-9);
    }

    @Test
    void faultsOnAMissingGeometry() {
        // Each of these searches needs a query geometry and faults with key E022002 when none is
        // set.
        assertFault("E022002", () -> TestServer.soap().searchIntersects(table(new SearchIntersectsRequest(), "Regions")));
        assertFault("E022002", () -> TestServer.soap().searchNearest(table(new SearchNearestRequest(), "Cities")));
        assertFault("E022002", () -> TestServer.soap().searchNearestEdge(table(new SearchNearestEdgeRequest(), "Regions")));
    }

    @Test
    void faultsOnAnEnvelopeWithOnePosition() {
        // An envelope with a single position faults with key E022012.
        SearchWithinEnvelopeRequest request = table(new SearchWithinEnvelopeRequest(), "Regions");
        request.setEnvelope(new Envelope());
        request.getEnvelope().getPos().add(pos(0, 0));
        assertFault("E022012", () -> TestServer.soap().searchWithinEnvelope(request));
    }

    /**
     * Expects the SOAP call to throw ServiceException, then compares the message key carried in
     * its fault info.
     */
    private static void assertFault(String key, Executable call) {
        assertEquals(key, assertThrows(ServiceException.class, call).getFaultInfo().getMessageKey());
    }

    /**
     * Takes alternating names and values, so the argument count must be even. Values are
     * form-encoded with each + turned into %20, so "60 mi" becomes 60%20mi and "0.2,0.1,epsg:4326"
     * becomes 0.2%2C0.1%2Cepsg%3A4326. Names are used as given.
     */
    private static String query(String... pairs) {
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2) {
            parts.add(pairs[i] + "=" + URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8).replace("+", "%20"));
        }
        return String.join("&", parts);
    }

    /**
     * Reads properties.NAME of every GeoJSON feature, in order; a feature lacking NAME makes get
     * return null and the call fails.
     */
    private static List<String> names(JsonNode fc) {
        List<String> names = new ArrayList<>();
        fc.get("features").forEach(f -> names.add(f.get("properties").get("NAME").asText()));
        return names;
    }

    /**
     * SOAP counterpart: each feature must have a NAME attribute holding a StringValue.
     */
    private static List<String> names(FeatureCollection fc) {
        List<String> names = new ArrayList<>();
        fc.getFeature().forEach(f -> names.add(((StringValue) value(f, "NAME")).getValue()));
        return names;
    }

    /**
     * Returns the first attribute with exactly this name and throws NoSuchElementException when
     * there is none.
     */
    private static AttributeValue value(Feature feature, String name) {
        return feature.getAttribute().stream().filter(a -> a.getName().equals(name)).findFirst().orElseThrow();
    }

    /**
     * Generic so the caller keeps the concrete request type; the table path gets the /Samples/
     * prefix.
     */
    private static <T extends SpatialSearchRequest> T table(T request, String name) {
        request.setTable(new NamedTable());
        request.getTable().setName("/Samples/" + name);
        return request;
    }

    private static Pos pos(double x, double y) {
        Pos pos = new Pos();
        pos.setX(x);
        pos.setY(y);
        return pos;
    }

    private static Point point(double x, double y) {
        Point point = new Point();
        point.setSrsName("epsg:4326");
        point.setPos(pos(x, y));
        return point;
    }

    /**
     * Corners are added as (x1, y1) then (x2, y2), in EPSG:4326.
     */
    private static Envelope envelope(double x1, double y1, double x2, double y2) {
        Envelope envelope = new Envelope();
        envelope.setSrsName("epsg:4326");
        envelope.getPos().addAll(Arrays.asList(pos(x1, y1), pos(x2, y2)));
        return envelope;
    }

    private static Distance distance(double value, DistanceUnit unit) {
        Distance distance = new Distance();
        distance.setValue(value);
        distance.setUom(unit);
        return distance;
    }
}
