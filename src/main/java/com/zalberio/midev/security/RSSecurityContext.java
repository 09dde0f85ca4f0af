package com.zalberio.midev.security;

import javax.ws.rs.core.SecurityContext;

/**
 * The REST caller's identity, kept per thread because one instance serves concurrent requests.
 */
public class RSSecurityContext implements ISecurityContext {
    private final ThreadLocal<String> m_authorization = new ThreadLocal<>();
    private final ThreadLocal<String> m_principalName = new ThreadLocal<>();

    /**
     * Keeps the request's Authorization header and principal name for the current thread.
     */
    public void setCredential(String authorization, SecurityContext securityContext) {
        m_authorization.set(authorization);
        m_principalName.set(securityContext == null || securityContext.getUserPrincipal() == null
                ? null : securityContext.getUserPrincipal().getName());
    }

    /**
     * The Authorization header of the current thread's request, or null.
     */
    public String getAuthorization() {
        return m_authorization.get();
    }

    @Override
    public String getPrincipalName() {
        return m_principalName.get();
    }
}
