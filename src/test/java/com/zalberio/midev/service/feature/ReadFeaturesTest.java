/*
 * Exercises reading against the sample tables of a running TestServer. REST answers are parsed
 * into Jackson trees, and SOAP calls go through the typed client from TestServer.soap(). Both
 * front ends are checked for table and view descriptions, lookup by key, SQL search with paging
 * and bound parameters, counting, reprojection to epsg:3857 and error responses. The private
 * helpers at the end build request parts and flatten answers into short strings and lists for
 * comparison.
 */
package com.zalberio.midev.service.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalberio.midev.service.feature.v1.AttributeList;
import com.zalberio.midev.service.feature.v1.BoundParameter;
import com.zalberio.midev.service.feature.v1.BoundParameterList;
import com.zalberio.midev.service.feature.v1.DescribeTableRequest;
import com.zalberio.midev.service.feature.v1.ListFeaturesRequest;
import com.zalberio.midev.service.feature.v1.ListFeaturesResponse;
import com.zalberio.midev.service.feature.v1.OrderBy;
import com.zalberio.midev.service.feature.v1.OrderByDirection;
import com.zalberio.midev.service.feature.v1.OrderByList;
import com.zalberio.midev.service.feature.v1.SearchByIdRequest;
import com.zalberio.midev.service.feature.v1.SearchBySQLRequest;
import com.zalberio.midev.service.feature.ws.v1.ServiceException;
import com.zalberio.midev.service.featurecollection.v1.AttributeDefinition;
import com.zalberio.midev.service.featurecollection.v1.AttributeValue;
import com.zalberio.midev.service.featurecollection.v1.Feature;
import com.zalberio.midev.service.featurecollection.v1.GeometryAttributeDefinition;
import com.zalberio.midev.service.featurecollection.v1.GeometryValue;
import com.zalberio.midev.service.featurecollection.v1.IntValue;
import com.zalberio.midev.service.featurecollection.v1.StringValue;
import com.zalberio.midev.service.geometries.v1.Point;
import com.zalberio.midev.service.geometries.v1.Polygon;
import com.zalberio.midev.service.geometries.v1.Pos;
import com.zalberio.midev.service.table.v1.NamedTable;
import com.zalberio.midev.service.table.v1.TableMetadata;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Reading features and describing tables over REST and SOAP. */
class ReadFeaturesTest {
    /**
     * The spherical Web Mercator northing of latitude 1° on radius 6378137 m, R·ln(tan(π/4 + φ/2))
     * ≈ 111325 m. This is the projected y of a point at longitude 0, latitude 1.
     */
    private static final double Y_LAT1 = 6378137 * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(1) / 2));

    @Test
    void describesTableAndViewOverRest() throws Exception {
        JsonNode table = TestServer.json("/tables/Samples/Cities/metadata.json");
        // Columns are compared as name:type in table order, so reordering or retyping a column
        // fails here.
        assertEquals("[ID:INT, NAME:STRING, POP:DOUBLE, AREA:DOUBLE, FOUNDED:DATE, GEOM:GEOMETRY]",
                     columns(table.get("Metadata")).toString());
        // Index 5 is the GEOM column, whose srs is checked.
        assertEquals("epsg:4326", table.get("Metadata").get(5).get("srs").asText());
        assertEquals("[\"ID\"]", table.get("PrimaryKey").toString());
        // A plain table has no view definition, so the writer leaves ViewMetadata out entirely
        // rather than writing null.
        assertFalse(table.has("ViewMetadata"));
        JsonNode view = TestServer.json("/tables/Samples/BigCities/metadata.json");
        assertEquals("[ID:INT, NAME:STRING, POP:DOUBLE, GEOM:GEOMETRY]", columns(view.get("Metadata")).toString());
        String definition = view.get("ViewMetadata").get("definition").asText();
        // Only the source table and the 2500 threshold are checked, so the view text may differ in
        // layout.
        assertTrue(definition.contains("CITIES") && definition.contains("2500"), definition);
    }

    @Test
    void describesSeveralTablesOverRest() throws Exception {
        // The names are posted as namedTablesList, and the answer keeps the request order, which
        // the index checks below rely on.
        JsonNode tables = body(TestServer.send("POST", "/tables/metadata.json",
                                               "{\"namedTablesList\":[\"/Samples/Regions\",\"/Samples/BigCities\"]}"), 200)
            .get("Tables");
        assertEquals(2, tables.size());
        assertEquals("/Samples/Regions", tables.get(0).get("name").asText());
        assertEquals("[ID:INT, NAME:STRING, GEOM:GEOMETRY]", columns(tables.get(0).get("Metadata")).toString());
        assertFalse(tables.get(0).has("ViewMetadata"));
        assertEquals("/Samples/BigCities", tables.get(1).get("name").asText());
        assertTrue(tables.get(1).has("ViewMetadata"));
    }

    @Test
    void readsOneFeatureByKeyOverRest() throws Exception {
        // The key 3 follows features.json/, the ;attributes matrix parameter limits the columns to
        // NAME and GEOM, and destinationSrs reprojects the geometry.
        JsonNode answer = TestServer.json("/tables/Samples/Cities/features.json/3;attributes=NAME,GEOM?destinationSrs=epsg:3857");
        assertEquals("epsg:3857", answer.get("crs").get("properties").get("name").asText());
        JsonNode feature = answer.get("features").get(0);
        assertEquals(1, answer.get("features").size());
        assertEquals("3", feature.get("id").asText());
        // GEOM goes to the geometry member, so NAME is the only property left.
        assertEquals("{\"NAME\":\"North\"}", feature.get("properties").toString());
        assertEquals("Point", feature.get("geometry").get("type").asText());
        // Longitude 0 stays 0 in Web Mercator; y is compared to Y_LAT1 within a millimetre.
        assertEquals(0, feature.get("geometry").get("coordinates").get(0).asDouble(), 1e-6);
        assertEquals(Y_LAT1, feature.get("geometry").get("coordinates").get(1).asDouble(), 1e-3);
    }

    @Test
    void searchesBySqlWithPagingOverRest() throws Exception {
        // With pages of 2 over rows ordered by ID, page 2 holds the third and fourth rows, and the
        // first of them has ID 3.
        JsonNode answer = TestServer.json("/tables/features.json?q=" + q("SELECT * FROM \"/Samples/Cities\" ORDER BY ID")
                                          + "&page=2&pageLength=2");
        JsonNode features = answer.get("features");
        assertEquals(2, features.size());
        assertEquals("3", features.get(0).get("id").asText());
        assertEquals("North", features.get(0).get("properties").get("NAME").asText());
        // Dates come back as ISO text.
        assertEquals("1920-02-03", features.get(0).get("properties").get("FOUNDED").asText());
        assertEquals("Far", features.get(1).get("properties").get("NAME").asText());
        assertEquals("[10.0,10.0]", features.get(1).get("geometry").get("coordinates").toString());
    }

    @Test
    void searchesBySqlWithBoundParameterOverRest() throws Exception {
        // The parameter @p is bound from the JSON body; a bare number needs no valueType.
        JsonNode answer = body(TestServer.send("POST", "/tables/features.json?q="
            + q("SELECT NAME FROM \"/Samples/Cities\" WHERE POP > @p ORDER BY ID"),
            "{\"parameters\":[{\"name\":\"p\",\"value\":2500}]}"), 200);
        List<String> names = new ArrayList<>();
        answer.get("features").forEach(f -> names.add(f.get("properties").get("NAME").asText()));
        // Only North and Far have POP above 2500, and they come back in ID order.
        assertEquals("[North, Far]", names.toString());
        // A string parameter names its valueType explicitly.
        answer = body(TestServer.send("POST", "/tables/features.json?q=" + q("SELECT NAME FROM \"/Samples/Cities\" WHERE NAME = @n"),
            "{\"parameters\":[{\"name\":\"n\",\"value\":\"North\",\"valueType\":\"String\"}]}"), 200);
        assertEquals("North", answer.get("features").get(0).get("properties").get("NAME").asText());
    }

    @Test
    void countsFeaturesOverRest() throws Exception {
        JsonNode answer = TestServer.json("/tables/Samples/Cities/features/count");
        assertEquals("/Samples/Cities", answer.get("Table").asText());
        // All 4 sample cities are counted.
        assertEquals(4, answer.get("FeaturesTotalCount").asLong());
    }

    @Test
    void describesTableOverSoap() throws Exception {
        DescribeTableRequest request = new DescribeTableRequest();
        // The SOAP request names the table by its path as a plain string.
        request.setTable("/Samples/Cities");
        TableMetadata metadata = TestServer.soap().describeTable(request).getTableMetadata();
        assertEquals("/Samples/Cities", metadata.getName());
        // Cities is not a view, so describeTable reports TABLE.
        assertEquals("TABLE", metadata.getTableType());
        assertEquals("[ID, NAME, POP, AREA, FOUNDED, GEOM]", names(metadata.getAttributeDefinition()).toString());
        assertEquals("epsg:4326", ((GeometryAttributeDefinition) metadata.getAttributeDefinition().get(5)).getSrsName());
        assertEquals(List.of("ID"), metadata.getKeyAttributeName());
    }

    @Test
    void listsFeaturesOverSoap() throws Exception {
        ListFeaturesRequest request = new ListFeaturesRequest();
        request.setTable(table("/Samples/Cities"));
        request.setPageNumber(2);
        request.setPageLength(1);
        AttributeList attributes = new AttributeList();
        attributes.getAttributeName().addAll(List.of("AREA", "FOUNDED"));
        // setExclude(true) turns the list into columns to leave out, so AREA and FOUNDED are
        // dropped.
        attributes.setExclude(true);
        request.setAttributeList(attributes);
        OrderBy orderBy = new OrderBy();
        orderBy.setAttributeName("POP");
        orderBy.setOrderByDirection(OrderByDirection.DESCENDING);
        request.setOrderByList(new OrderByList());
        request.getOrderByList().getOrderBy().add(orderBy);
        request.setResponseSrsName("epsg:3857");
        request.setReturnTotalCount(true);
        ListFeaturesResponse response = TestServer.soap().listFeatures(request);
        // The total count of 4 covers the whole table, not just the single-feature page.
        assertEquals(4L, response.getTotalCount());
        assertEquals("[ID, NAME, POP, GEOM]",
                     names(response.getFeatureCollection().getFeatureCollectionMetadata().getAttributeDefinition()).toString());
        List<Feature> features = response.getFeatureCollection().getFeature();
        assertEquals(1, features.size());
        // Page 2 of length 1 under POP descending is the second most populous city, key 3.
        assertEquals("3", features.get(0).getKey());
        assertEquals("North", ((StringValue) attribute(features.get(0), "NAME")).getValue());
        Pos pos = ((Point) geometry(features.get(0))).getPos();
        assertEquals(0, pos.getX(), 1e-6);
        // This is the same projected point as in the REST key lookup, since responseSrsName is
        // epsg:3857.
        assertEquals(Y_LAT1, pos.getY(), 1e-3);
    }

    @Test
    void searchesBySqlWithBoundParameterOverSoap() throws Exception {
        // Over SOAP the parameter's type comes from its value class, here IntValue.
        IntValue value = new IntValue();
        value.setValue(2500);
        BoundParameter parameter = new BoundParameter();
        parameter.setName("p");
        parameter.setValue(value);
        SearchBySQLRequest request = new SearchBySQLRequest();
        request.setSQL("SELECT ID, NAME FROM \"/Samples/Cities\" WHERE POP > @p ORDER BY ID");
        request.setBoundParameterList(new BoundParameterList());
        request.getBoundParameterList().getBoundParameter().add(parameter);
        List<Feature> features = TestServer.soap().searchBySQL(request).getFeatureCollection().getFeature();
        assertEquals(2, features.size());
        // ID comes back as an IntValue, so the cast and the integer comparison also check the
        // column's type.
        assertEquals(3, ((IntValue) attribute(features.get(0), "ID")).getValue());
        assertEquals("Far", ((StringValue) attribute(features.get(1), "NAME")).getValue());
    }

    @Test
    void searchesByIdOverSoap() throws Exception {
        SearchByIdRequest request = new SearchByIdRequest();
        request.setTable(table("/Samples/Regions"));
        // Keys are passed as strings even for integer IDs.
        request.setKey("2");
        List<Feature> features = TestServer.soap().searchById(request).getFeatureCollection().getFeature();
        assertEquals(1, features.size());
        assertEquals("Remote", ((StringValue) attribute(features.get(0), "NAME")).getValue());
        List<Pos> ring = ((Polygon) geometry(features.get(0))).getExterior().getPos();
        assertEquals(5, ring.size());
        assertEquals(21, ring.get(2).getX(), 1e-9);
        assertEquals(21, ring.get(2).getY(), 1e-9);
    }

    @Test
    void missingTableNameGives404() throws Exception {
        // An empty table segment in the path must give 404 with the same message on both the
        // feature and the metadata routes.
        for (String path : List.of("/tables//features.json/1", "/tables//metadata.json")) {
            assertEquals("tableName parameter must be specified.", body(TestServer.get(path), 404).get("message").asText());
        }
    }

    @Test
    void emptyQueryGives400() throws Exception {
        // q is present but empty, which counts the same as missing.
        assertEquals("Required query is missing or empty.", body(TestServer.get("/tables/features.json?q="), 400)
            .get("message").asText());
    }

    @Test
    void nonNumericPageGives400() throws Exception {
        // Only the status is checked here, but the body must still parse as JSON.
        body(TestServer.get("/tables/features.json?q=" + q("SELECT ID FROM \"/Samples/Cities\"") + "&page=x&pageLength=2"), 400);
    }

    @Test
    void nullBoundParameterWithoutTypeGives400() throws Exception {
        HttpResponse<String> response = TestServer.send("POST", "/tables/features.json?q="
            + q("SELECT NAME FROM \"/Samples/Cities\" WHERE POP > @p"), "{\"parameters\":[{\"name\":\"p\",\"value\":null}]}");
        // A null value carries no type to bind with, so the 400 message must mention valueType.
        assertTrue(body(response, 400).get("message").asText().contains("valueType"), response.body());
    }

    @Test
    void soapPageNumberZeroGivesFault() throws Exception {
        ListFeaturesRequest request = new ListFeaturesRequest();
        request.setTable(table("/Samples/Cities"));
        request.setPageNumber(0);
        request.setPageLength(1);
        ServiceException fault = assertThrows(ServiceException.class, () -> TestServer.soap().listFeatures(request));
        // Page 0 is refused with a ServiceException whose fault bean carries this message key.
        assertEquals("E022016", fault.getFaultInfo().getMessageKey());
    }

    private static String q(String sql) {
        // URLEncoder writes spaces as "+", which are swapped for %20. A literal plus in the SQL is
        // already encoded as %2B, so only spaces change.
        return URLEncoder.encode(sql, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static JsonNode body(HttpResponse<String> response, int status) throws Exception {
        // The body is passed as the assertion message, so a wrong status shows the server's
        // answer.
        assertEquals(status, response.statusCode(), response.body());
        return TestServer.MAPPER.readTree(response.body());
    }

    private static List<String> columns(JsonNode metadata) {
        List<String> columns = new ArrayList<>();
        // Flattens each column to name:type, e.g. "ID:INT".
        metadata.forEach(c -> columns.add(c.get("name").asText() + ":" + c.get("type").asText()));
        return columns;
    }

    private static List<String> names(List<AttributeDefinition> definitions) {
        List<String> names = new ArrayList<>();
        definitions.forEach(d -> names.add(d.getName()));
        return names;
    }

    private static NamedTable table(String name) {
        NamedTable table = new NamedTable();
        table.setName(name);
        return table;
    }

    private static AttributeValue attribute(Feature feature, String name) {
        // The first attribute with the given name wins; orElseThrow fails the test when the
        // feature lacks it.
        return feature.getAttribute().stream().filter(a -> a.getName().equals(name)).findFirst().orElseThrow();
    }

    private static Object geometry(Feature feature) {
        // Unwraps the GEOM attribute down to its v1 geometry, which callers cast to Point or
        // Polygon.
        return ((GeometryValue) attribute(feature, "GEOM")).getFeatureGeometry().getGeometry();
    }
}
