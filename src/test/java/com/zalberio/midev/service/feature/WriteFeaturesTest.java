/*
 * Tests writes to the sample Parcels table: inserting, updating and deleting features as GeoJSON
 * and by parameterised SQL over REST, the same operations over SOAP, and the error cases. Each
 * test seeds its own rows through add() on the shared H2 connection and sends its request. It then
 * checks the table directly with row(), which renders a row as "NAME VAL GEOM". Rows are told
 * apart by distinct names and generated keys, because every test shares one database that nothing
 * here resets.
 */
package com.zalberio.midev.service.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalberio.midev.service.feature.v1.BoundParameter;
import com.zalberio.midev.service.feature.v1.BoundParameterList;
import com.zalberio.midev.service.feature.v1.DeleteByPrimaryKeyRequest;
import com.zalberio.midev.service.feature.v1.DeleteBySQLRequest;
import com.zalberio.midev.service.feature.v1.FeatureKeyList;
import com.zalberio.midev.service.feature.v1.InsertBySQLRequest;
import com.zalberio.midev.service.feature.v1.InsertFeaturesRequest;
import com.zalberio.midev.service.feature.v1.UpdateBySQLRequest;
import com.zalberio.midev.service.feature.v1.UpdateFeaturesRequest;
import com.zalberio.midev.service.feature.ws.v1.ServiceException;
import com.zalberio.midev.service.featurecollection.v1.AttributeValue;
import com.zalberio.midev.service.featurecollection.v1.Feature;
import com.zalberio.midev.service.featurecollection.v1.FeatureCollection;
import com.zalberio.midev.service.featurecollection.v1.GeometryValue;
import com.zalberio.midev.service.featurecollection.v1.IntValue;
import com.zalberio.midev.service.featurecollection.v1.StringValue;
import com.zalberio.midev.service.geometries.v1.FeatureGeometry;
import com.zalberio.midev.service.geometries.v1.Point;
import com.zalberio.midev.service.geometries.v1.Pos;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Inserts, updates and deletes features of PARCELS over REST and SOAP and reads the rows back. */
class WriteFeaturesTest {
    /**
     * REST feature resource; the action query parameter picks insert, update or delete.
     */
    private static final String FEATURES = "/tables/Samples/Parcels/features.json";
    /**
     * Table name as SOAP requests give it; the SQL table underneath is PARCELS.
     */
    private static final String TABLE = "/Samples/Parcels";

    @Test
    void insertsFeaturesOverRest() throws Exception {
        // The second feature has no VAL and no geometry, so its row reads "RI2 null null".
        JsonNode answer = ok(post(FEATURES + "?action=insert", collection(
            feature(null, "{\"NAME\":\"RI1\",\"VAL\":11}", "[1.5,2.5]"), feature(null, "{\"NAME\":\"RI2\"}", null))));
        assertEquals(2, answer.get("successfulInserts").asInt());
        assertEquals("RI1 11 POINT (1.5 2.5)", row(answer.get("insertedKeys").get(0).asInt()));
        assertEquals("RI2 null null", row(answer.get("insertedKeys").get(1).asInt()));
    }

    @Test
    void updatesFeaturesWithPseudocolumnsOverRest() throws Exception {
        int a = add("RU1", 1);
        int b = add("RU2", 2);
        // The first feature names its row and its geometry through the Key and Obj properties; the
        // second uses the GeoJSON id. Attributes a feature leaves out keep their values, so RU2
        // keeps VAL 2 and POINT (5 5).
        JsonNode answer = ok(post(FEATURES + "?action=update", collection(
            feature(null, "{\"Key\":" + a + ",\"VAL\":21,\"Obj\":{\"type\":\"Point\",\"coordinates\":[3,4]}}", null),
            feature(String.valueOf(b), "{\"NAME\":\"RU2b\"}", null))));
        assertEquals("{\"successfulUpdates\":2}", answer.toString());
        assertEquals("RU1 21 POINT (3 4)", row(a));
        assertEquals("RU2b 2 POINT (5 5)", row(b));
    }

    @Test
    void deletesFeaturesByKeysOverRest() throws Exception {
        int a = add("RD1", 1);
        int b = add("RD2", 2);
        int c = add("RD3", 3);
        // Keys go as strings in a keys array; b is left in place to show that only the listed rows
        // are removed.
        assertEquals("{\"successfulDeletes\":2}", ok(post(FEATURES + "?action=delete", "{\"keys\":[\"" + a + "\",\"" + c + "\"]}")).toString());
        assertNull(row(a));
        assertEquals("RD2 2 POINT (5 5)", row(b));
        assertNull(row(c));
    }

    @Test
    void deletesOneFeatureOverRest() throws Exception {
        int a = add("RD4", 4);
        // DELETE with the key as the last path segment removes that one feature.
        assertEquals("{\"successfulDeletes\":1}", ok(TestServer.send("DELETE", FEATURES + "/" + a, null)).toString());
        assertNull(row(a));
    }

    @Test
    void insertsBySqlOverRest() throws Exception {
        // sql() carries the statement in the query string, and @n and @v are bound by name from
        // the parameters in the body.
        JsonNode answer = ok(post(sql("insert", "INSERT INTO \"/Samples/Parcels\" (NAME, VAL) VALUES (@n, @v)"),
                                  params("RS1", 31)));
        assertEquals(1, answer.get("successfulInserts").asInt());
        // The insert sets no GEOM, so the geometry is null.
        assertEquals("RS1 31 null", row(answer.get("insertedKeys").get(0).asInt()));
    }

    @Test
    void updatesBySqlOverRest() throws Exception {
        int a = add("RS2", 1);
        assertEquals("{\"successfulUpdates\":1}",
                     ok(post(sql("update", "UPDATE \"/Samples/Parcels\" SET VAL = @v WHERE NAME = @n"), params("RS2", 32))).toString());
        assertEquals("RS2 32 POINT (5 5)", row(a));
    }

    @Test
    void deletesBySqlOverRest() throws Exception {
        int a = add("RS3", 33);
        // The WHERE clause matches on both bound parameters, name and value.
        assertEquals("{\"successfullDeletes\":1}",
                     ok(post(sql("delete", "DELETE FROM \"/Samples/Parcels\" WHERE NAME = @n AND VAL = @v"), params("RS3", 33))).toString());
        assertNull(row(a));
    }

    @Test
    void insertsFeaturesOverSoap() throws Exception {
        InsertFeaturesRequest request = new InsertFeaturesRequest();
        request.setTable(TABLE);
        // The insert passes a null key, and the service answers with the generated keys as
        // strings.
        request.setFeatureCollection(soapCollection(soapFeature(null, text("NAME", "SI1"), number("VAL", 41), point(7.5, 8.5))));
        List<String> keys = TestServer.soap().insertFeatures(request).getKey();
        assertEquals(1, keys.size());
        assertEquals("SI1 41 POINT (7.5 8.5)", row(Integer.parseInt(keys.get(0))));
    }

    @Test
    void updatesFeaturesOverSoap() throws Exception {
        int a = add("SU1", 1);
        UpdateFeaturesRequest request = new UpdateFeaturesRequest();
        request.setTable(TABLE);
        // Only VAL and GEOM are sent, so NAME stays SU1.
        request.setFeatureCollection(soapCollection(soapFeature(String.valueOf(a), number("VAL", 42), point(1, 2))));
        assertEquals(1, TestServer.soap().updateFeatures(request).getSuccessfulUpdates());
        assertEquals("SU1 42 POINT (1 2)", row(a));
    }

    @Test
    void deletesByPrimaryKeyOverSoap() throws Exception {
        int a = add("SD1", 1);
        int b = add("SD2", 2);
        // Both keys are deleted in one request, and the count reports 2.
        assertEquals(2, TestServer.soap().deleteByPrimaryKey(deleteRequest(String.valueOf(a), String.valueOf(b))).getSuccessfulDeletes());
        assertNull(row(a));
        assertNull(row(b));
    }

    @Test
    void insertsBySqlOverSoap() throws Exception {
        InsertBySQLRequest request = new InsertBySQLRequest();
        request.setSQL("INSERT INTO \"/Samples/Parcels\" (NAME, VAL) VALUES (@n, @v)");
        request.setBoundParameterList(soapParams("SS1", 43));
        List<String> keys = TestServer.soap().insertBySQL(request).getKey();
        assertEquals(1, keys.size());
        assertEquals("SS1 43 null", row(Integer.parseInt(keys.get(0))));
    }

    @Test
    void updatesBySqlOverSoap() throws Exception {
        int a = add("SS2", 1);
        UpdateBySQLRequest request = new UpdateBySQLRequest();
        request.setSQL("UPDATE \"/Samples/Parcels\" SET VAL = @v WHERE NAME = @n");
        request.setBoundParameterList(soapParams("SS2", 44));
        assertEquals(1, TestServer.soap().updateBySQL(request).getSuccessfulUpdates());
        assertEquals("SS2 44 POINT (5 5)", row(a));
    }

    @Test
    void deletesBySqlOverSoap() throws Exception {
        int a = add("SS3", 45);
        DeleteBySQLRequest request = new DeleteBySQLRequest();
        request.setSQL("DELETE FROM \"/Samples/Parcels\" WHERE NAME = @n AND VAL = @v");
        request.setBoundParameterList(soapParams("SS3", 45));
        assertEquals(1, TestServer.soap().deleteBySQL(request).getSuccessfulDeletes());
        assertNull(row(a));
    }

    @Test
    void rejectsAnUnknownActionAndABodyThatIsNotGeoJson() throws Exception {
        // An unknown action gives a 400 whose body names the action.
        HttpResponse<String> unknown = post(FEATURES + "?action=upsert", collection(feature(null, "{\"NAME\":\"RX\"}", null)));
        assertEquals(400, unknown.statusCode());
        assertTrue(unknown.body().contains("upsert"), unknown.body());
        // A bare geometry is not a FeatureCollection; the 400 body is JSON with a message field.
        HttpResponse<String> notGeoJson = post(FEATURES + "?action=insert", "{\"type\":\"Point\",\"coordinates\":[1,2]}");
        assertEquals(400, notGeoJson.statusCode());
        assertTrue(TestServer.MAPPER.readTree(notGeoJson.body()).has("message"), notGeoJson.body());
    }

    @Test
    void rejectsAnEmptyKeyOverSoap() throws Exception {
        // One valid key sent with one empty key makes the request fault with key E022013, and the
        // valid row is not deleted either.
        int a = add("SK1", 1);
        ServiceException e = assertThrows(ServiceException.class,
                                          () -> TestServer.soap().deleteByPrimaryKey(deleteRequest(String.valueOf(a), "")));
        assertEquals("E022013", e.getFaultInfo().getMessageKey());
        assertEquals("SK1 1 POINT (5 5)", row(a));
    }

    @Test
    void keepsTheCommittedFeaturesOfAFailedBatch() throws Exception {
        // commitInterval=2 groups the features in twos. RF1 and RF2 form the first group and are
        // committed. The third feature lacks NAME and fails, so the response is a 400 that still
        // reports the two committed inserts and their keys, and RF4 is not stored.
        HttpResponse<String> response = post(FEATURES + "?action=insert&commitInterval=2", collection(
            feature(null, "{\"NAME\":\"RF1\"}", null), feature(null, "{\"NAME\":\"RF2\"}", null),
            feature(null, "{\"VAL\":3}", null), feature(null, "{\"NAME\":\"RF4\"}", null)));
        assertEquals(400, response.statusCode());
        JsonNode answer = TestServer.MAPPER.readTree(response.body());
        assertEquals(2, answer.get("successfulInserts").asInt());
        assertEquals(2, answer.get("insertedKeys").size());
        assertTrue(answer.get("error").asText().contains("NAME"), response.body());
        assertEquals("RF1 null null", row(answer.get("insertedKeys").get(0).asInt()));
        assertEquals("RF2 null null", row(answer.get("insertedKeys").get(1).asInt()));
        // RF4 is checked straight in the table, since it has no key to pass to row().
        try (ResultSet rs = db().createStatement().executeQuery("SELECT COUNT(*) FROM PARCELS WHERE NAME = 'RF4'")) {
            rs.next();
            assertEquals(0, rs.getInt(1));
        }
    }

    private static HttpResponse<String> post(String path, String body) throws Exception {
        return TestServer.send("POST", path, body);
    }

    /**
     * Fails with the body as the message unless the status is 200, then parses the body.
     */
    private static JsonNode ok(HttpResponse<String> response) throws Exception {
        assertEquals(200, response.statusCode(), response.body());
        return TestServer.MAPPER.readTree(response.body());
    }

    /**
     * URL-encodes the statement as the value of the action parameter on the features.json resource
     * directly under /tables.
     */
    private static String sql(String action, String sql) {
        return "/tables/features.json?" + action + "=" + URLEncoder.encode(sql, StandardCharsets.UTF_8);
    }

    /**
     * Binds n as a JSON string and v as a number. The name is written in unescaped, so it must
     * hold no quote or backslash.
     */
    private static String params(String name, int value) {
        return "{\"parameters\":[{\"name\":\"n\",\"value\":\"" + name + "\"},{\"name\":\"v\",\"value\":" + value + "}]}";
    }

    private static String collection(String... features) {
        return "{\"type\":\"FeatureCollection\",\"features\":[" + String.join(",", features) + "]}";
    }

    /**
     * Builds raw GeoJSON: an id only when one is given, properties as a ready JSON object string,
     * and a Point geometry only when coordinates are given.
     */
    private static String feature(String id, String properties, String point) {
        return "{\"type\":\"Feature\"" + (id == null ? "" : ",\"id\":\"" + id + "\"") + ",\"properties\":" + properties
            + (point == null ? "" : ",\"geometry\":{\"type\":\"Point\",\"coordinates\":" + point + "}") + "}";
    }

    /**
     * Starts the server first so the in-memory database exists and is loaded even when the test
     * has sent no request yet.
     */
    private static java.sql.Connection db() throws Exception {
        TestServer.start();
        return TestServer.database();
    }

    /** Adds a PARCELS row at (5 5) and returns its key. */
    private static int add(String name, int value) throws Exception {
        // GEOM is given as EWKT text with SRID 4326; the generated ID is read back as the key.
        try (PreparedStatement insert = db().prepareStatement(
            "INSERT INTO PARCELS (NAME, VAL, GEOM) VALUES (?, ?, 'SRID=4326;POINT (5 5)')", Statement.RETURN_GENERATED_KEYS)) {
            insert.setString(1, name);
            insert.setInt(2, value);
            insert.executeUpdate();
            ResultSet keys = insert.getGeneratedKeys();
            keys.next();
            return keys.getInt(1);
        }
    }

    /** "NAME VAL GEOM" of the PARCELS row with the key, the geometry as WKT, or null when there is none. */
    private static String row(int id) throws Exception {
        try (PreparedStatement select = db().prepareStatement("SELECT NAME, VAL, GEOM FROM PARCELS WHERE ID = ?")) {
            select.setInt(1, id);
            ResultSet rs = select.executeQuery();
            if (!rs.next()) {
                return null;
            }
            // Removes the SRID=4326; prefix so the geometry compares as plain WKT such as POINT (5
            // 5); a null NAME or VAL prints as null through string concatenation.
            String geometry = rs.getString(3);
            return rs.getString(1) + " " + rs.getString(2) + " " + (geometry == null ? null : geometry.replace("SRID=4326;", ""));
        }
    }

    private static FeatureCollection soapCollection(Feature... features) {
        FeatureCollection collection = new FeatureCollection();
        collection.getFeature().addAll(List.of(features));
        return collection;
    }

    /**
     * The key stays null for inserts; updates pass the row key as text.
     */
    private static Feature soapFeature(String key, AttributeValue... values) {
        Feature feature = new Feature();
        feature.setKey(key);
        feature.getAttribute().addAll(List.of(values));
        return feature;
    }

    private static StringValue text(String name, String value) {
        StringValue attribute = new StringValue();
        attribute.setName(name);
        attribute.setValue(value);
        return attribute;
    }

    private static IntValue number(String name, int value) {
        IntValue attribute = new IntValue();
        attribute.setName(name);
        attribute.setValue(value);
        return attribute;
    }

    /**
     * Always names the attribute GEOM in EPSG:4326, nesting Pos in Point in FeatureGeometry in
     * GeometryValue.
     */
    private static GeometryValue point(double x, double y) {
        Pos pos = new Pos();
        pos.setX(x);
        pos.setY(y);
        Point point = new Point();
        point.setSrsName("epsg:4326");
        point.setPos(pos);
        FeatureGeometry geometry = new FeatureGeometry();
        geometry.setGeometry(point);
        GeometryValue attribute = new GeometryValue();
        attribute.setName("GEOM");
        attribute.setFeatureGeometry(geometry);
        return attribute;
    }

    /**
     * Parameters are named by BoundParameter, so the attribute values inside them get a null name.
     */
    private static BoundParameterList soapParams(String name, int value) {
        BoundParameterList list = new BoundParameterList();
        list.getBoundParameter().add(parameter("n", text(null, name)));
        list.getBoundParameter().add(parameter("v", number(null, value)));
        return list;
    }

    private static BoundParameter parameter(String name, AttributeValue value) {
        BoundParameter parameter = new BoundParameter();
        parameter.setName(name);
        parameter.setValue(value);
        return parameter;
    }

    /**
     * All keys target Parcels; an empty string is passed through as given.
     */
    private static DeleteByPrimaryKeyRequest deleteRequest(String... keys) {
        FeatureKeyList list = new FeatureKeyList();
        list.getKey().addAll(List.of(keys));
        DeleteByPrimaryKeyRequest request = new DeleteByPrimaryKeyRequest();
        request.setTable(TABLE);
        request.setFeatureKeyList(list);
        return request;
    }
}
