package com.zalberio.midev.security;

/**
 * A source of the caller's identity.
 */
public interface ISecurityContext {
    /**
     * The caller's name, or null when this context knows none.
     */
    String getPrincipalName();
}
