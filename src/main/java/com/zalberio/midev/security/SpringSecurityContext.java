package com.zalberio.midev.security;

/**
 * A context that knows no caller: sign-in is not enforced.
 */
public class SpringSecurityContext implements ISecurityContext {
    @Override
    public String getPrincipalName() {
        return null;
    }
}
