package com.zalberio.midev.util;

import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.service.feature.v1.Request;

/**
 * Helpers for SOAP requests.
 */
public final class SOAPUtilities {
    private SOAPUtilities() {
    }

    /**
     * Logs, at debug level, the prefix, the request's class name and, for a v1 Request, its id.
     */
    public static void trace(String prefix, Logger logger, Object request) {
        if (request instanceof Request) {
            logger.debug(prefix + request.getClass().getSimpleName() + " id=" + ((Request) request).getId());
        } else {
            logger.debug(prefix + request.getClass().getSimpleName());
        }
    }
}
