package com.zalberio.midev.security;

import javax.xml.ws.WebServiceContext;

public class WSSecurityContext implements ISecurityContext {
    public WSSecurityContext(WebServiceContext context) {
    }

    @Override
    public String getPrincipalName() {
        throw new UnsupportedOperationException();
    }
}
