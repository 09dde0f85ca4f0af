/*
 * An unchecked exception that carries a message and no cause.
 */
package com.zalberio.midev.util;

public class MapInfoRuntimeException extends RuntimeException {
    public MapInfoRuntimeException(String message) {
        super(message);
    }
}
