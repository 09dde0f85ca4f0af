/*
 * Checks the table listing of the feature service on the five sample tables. It covers REST
 * (/tables.json with and without a tableType filter, and /tables/count), the legacy
 * listTableNames.json endpoint and SOAP, comparing whole lists in the order the service returns
 * them.
 */
package com.zalberio.midev.service.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalberio.midev.service.feature.v1.ListTableNamesRequest;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class TableListingTest {
    /**
     * Expected listing; comparisons use the full list, so the order matters.
     */
    private static final List<String> ALL = Arrays.asList("/Samples/Cities", "/Samples/BigCities", "/Samples/Regions",
                                                          "/Samples/Parcels", "/Samples/Measures");

    @Test
    void listsTablesByTypeOverRest() throws Exception {
        assertEquals(ALL.toString(), names(TestServer.json("/tables.json").get("Tables")).toString());
        // BigCities is the only VIEW, and the other four are counted as TABLE.
        assertEquals("[/Samples/BigCities]", names(TestServer.json("/tables.json?tableType=VIEW").get("Tables")).toString());
        assertEquals(4, TestServer.json("/tables.json?tableType=TABLE").get("Tables").size());
    }

    @Test
    void countsTablesOverRest() throws Exception {
        assertEquals(5, TestServer.json("/tables/count").get("TablesTotalCount").asInt());
    }

    @Test
    void listsTablesOverTheLegacyEndpoint() throws Exception {
        assertEquals(ALL.toString(), names(TestServer.json("/listTableNames.json").get("Response").get("table")).toString());
    }

    @Test
    void listsTablesOverSoap() throws Exception {
        ListTableNamesRequest request = new ListTableNamesRequest();
        request.setId("r1");
        assertEquals(ALL, TestServer.soap().listTableNames(request).getTable());
    }

    /**
     * Collects the text of each JSON array element, in order.
     */
    static List<String> names(JsonNode array) {
        List<String> names = new java.util.ArrayList<>();
        array.forEach(n -> names.add(n.asText()));
        return names;
    }
}
