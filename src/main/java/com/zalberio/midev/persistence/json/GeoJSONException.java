/*
 * Unchecked exception for GeoJSON failures, carrying a message and a cause.
 */
package com.zalberio.midev.persistence.json;

public class GeoJSONException extends RuntimeException {
    public GeoJSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
