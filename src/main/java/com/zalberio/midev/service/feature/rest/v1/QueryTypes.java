/*
 * Pairs each kind of feature search with a text name and resolves names back to constants,
 * ignoring case.
 */
package com.zalberio.midev.service.feature.rest.v1;

public enum QueryTypes {
    SEARCH_AT_POINT("SearchAtPoint"),
    SEARCH_BY_SQL("SearchBySQL"),
    SEARCH_ENVELOPE_INTERSECTS("SearchEnvelopeIntersects"),
    SEARCH_INTERSECTS("SearchIntersects"),
    SEARCH_INTERSECTS_ENVELOPE("SearchIntersectsEnvelope"),
    SEARCH_NEAREST("SearchNearest"),
    SEARCH_NEAREST_EDGE("SearchNearestEdge"),
    SEARCH_WITHIN_DISTANCE("SearchWithinDistance"),
    SEARCH_WITHIN_ENVELOPE("SearchWithinEnvelope"),
    SEARCH_WITHIN_POLYGON("SearchWithinPolygon");
    
    private final String value;
    
    private QueryTypes(String value) {
        this.value = value;
    }
    
    public String value() {
        return value;
    }
    
    /**
     * Scans the constants in declaration order, so "searchnearest" resolves to SEARCH_NEAREST; an
     * unknown or null value throws IllegalArgumentException with the input as its message.
     */
    public static QueryTypes fromValue(String value) {
        for (QueryTypes queryType : values()) {
            if (queryType.value.equalsIgnoreCase(value)) {
                return queryType;
            }
        }
        throw new IllegalArgumentException(value);
    }
}
