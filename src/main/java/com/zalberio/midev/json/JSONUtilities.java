package com.zalberio.midev.json;

import javax.ws.rs.core.Response;

public final class JSONUtilities {
    public static Response createJsonResponse(Response.Status status, String message) {
        throw new UnsupportedOperationException();
    }
}
