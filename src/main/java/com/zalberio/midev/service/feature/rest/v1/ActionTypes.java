/*
 * Maps the insert, update and delete action names to constants; fromValue matches names ignoring
 * case and throws IllegalArgumentException carrying the input when nothing matches, null included.
 */
package com.zalberio.midev.service.feature.rest.v1;

public enum ActionTypes {

    INSERT("insert"),

    UPDATE("update"),

    DELETE("delete");

    private final String value;

    ActionTypes(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static ActionTypes fromValue(String v) {
        for (ActionTypes c : ActionTypes.values()) {
            if (c.value.equalsIgnoreCase(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
