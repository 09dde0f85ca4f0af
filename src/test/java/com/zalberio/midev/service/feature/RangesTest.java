/*
 * Checks range breaks computed by GET ranges.json for the sample column V. The breaks are the
 * lower bounds of the returned bins followed by the last bin's upper bound. Also checks that each
 * bad parameter comes back as HTTP 500 with the IllegalArgumentException text in the body.
 */
package com.zalberio.midev.service.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Ranges of MEASURES.V (0, 0, 1..10; W = 1) over GET /internal/tables/{t}/ranges.json, breaks computed by hand. */
class RangesTest {
    private static final String PATH = "/internal/tables/Samples/Measures/ranges.json?expression=";

    @Test
    void equalRange() throws Exception {
        // An equal range over 0..10 split into 4 gives a width of 2.5, hence 0, 2.5, 5, 7.5 and
        // 10.
        assertEquals(List.of(0.0, 2.5, 5.0, 7.5, 10.0), breaks("V&type=EqualRange&numRanges=4"));
    }

    @Test
    void equalCountWithAndWithoutZeros() throws Exception {
        // The 12 values fall into groups of three, {0,0,1}, {2,3,4}, {5,6,7} and {8,9,10}, whose
        // lower bounds are 0, 2, 5 and 8. With the zeros ignored, 1..10 split into groups starting
        // at 1, 3, 6 and 8.
        assertEquals(List.of(0.0, 2.0, 5.0, 8.0, 10.0), breaks("V&type=EqualCount&numRanges=4"));
        assertEquals(List.of(1.0, 3.0, 6.0, 8.0, 10.0), breaks("V&type=EQUAL_COUNT&numRanges=4&ignoreZero=true"));
    }

    @Test
    void standardDeviationRounded() throws Exception {
        // The mean is 55/12 ≈ 4.583 and the population deviation ≈ 3.328. The inner breaks match
        // the mean minus and plus half a deviation, 2.919 and 6.247, rounded to 2.92 and 6.25.
        assertEquals(List.of(0.0, 2.92, 6.25, 10.0), breaks("V&type=StandardDeviation&numRanges=3&roundBy=0.01"));
    }

    @Test
    void biQuantileOnTheExpressionAndOnAQuantileExpression() throws Exception {
        assertEquals(List.of(0.0, 7.0, 10.0), breaks("V&type=BiQuantile&numRanges=2"));
        assertEquals(List.of(0.0, 2.0, 6.0, 10.0), breaks("V&type=BiQuantile&numRanges=3&quantileExpr=W"));
    }

    @Test
    void naturalBreak() throws Exception {
        assertEquals(List.of(0.0, 2.0, 6.0, 10.0), breaks("V&type=NaturalBreak&numRanges=3"));
    }

    @Test
    void rejectsBadParameters() throws Exception {
        String notBetween = "number of ranges must be between 2 to 100";
        // The last case leaves the expression empty, because PATH already ends with expression=.
        String[][] cases = {{"V&type=EqualRange", "numRanges parameter not specified"},
            {"V&type=EqualRange&numRanges=1", notBetween}, {"V&type=EqualRange&numRanges=101", notBetween},
            {"V&type=EqualRange&numRanges=3&roundBy=-1", "round by value must be between 0 to 100000000"},
            {"V&type=Foo&numRanges=3", "Unknown range type: Foo"},
            {"&type=EqualRange&numRanges=3", "expression parameter not specified"}};
        for (String[] c : cases) {
            HttpResponse<String> response = TestServer.get(PATH + c[0]);
            assertEquals(500, response.statusCode(), c[0]);
            assertTrue(response.body().contains("IllegalArgumentException: " + c[1]), c[0]);
        }
    }

    private static List<Double> breaks(String query) throws Exception {
        JsonNode bins = TestServer.json(PATH + query).get("rangeBin");
        List<Double> breaks = new ArrayList<>();
        bins.forEach(bin -> breaks.add(bin.get("lowerBound").asDouble()));
        // Adding the last upper bound makes n ranges yield n + 1 breaks.
        breaks.add(bins.get(bins.size() - 1).get("upperBound").asDouble());
        return breaks;
    }
}
