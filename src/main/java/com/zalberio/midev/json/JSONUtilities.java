package com.zalberio.midev.json;

import com.zalberio.midev.persistence.json.jackson.ObjectMapperFactory;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Builds the JSON error responses of the REST service.
 */
public final class JSONUtilities {
    private JSONUtilities() {
    }

    /**
     * A response with the status and the body {"message": message}; the message may be null.
     */
    public static Response createJsonResponse(Response.Status status, String message) {
        String body = ObjectMapperFactory.defaultInstance().createObjectNode().put("message", message).toString();
        return Response.status(status).type(MediaType.APPLICATION_JSON_TYPE).entity(body).build();
    }
}
