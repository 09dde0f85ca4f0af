package com.zalberio.midev.security;

import javax.ws.rs.core.SecurityContext;

public class RSSecurityContext implements ISecurityContext {
    public void setCredential(String authorization, SecurityContext securityContext) {
    }

    @Override
    public String getPrincipalName() {
        throw new UnsupportedOperationException();
    }
}
