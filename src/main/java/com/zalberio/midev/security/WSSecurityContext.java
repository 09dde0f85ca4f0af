package com.zalberio.midev.security;

import java.security.Principal;

import javax.xml.ws.WebServiceContext;

/**
 * The SOAP caller's identity, read from a WebServiceContext.
 */
public class WSSecurityContext implements ISecurityContext {
    private final WebServiceContext m_context;

    public WSSecurityContext(WebServiceContext context) {
        m_context = context;
    }

    /**
     * The principal of the current request, or null when there is none or no request is running.
     */
    @Override
    public String getPrincipalName() {
        if (m_context == null) {
            return null;
        }
        try {
            Principal principal = m_context.getUserPrincipal();
            return principal == null ? null : principal.getName();
        } catch (RuntimeException e) {
            // outside a request the context has no message to read
            return null;
        }
    }
}
