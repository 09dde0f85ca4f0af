package com.zalberio.midev.security;

public class SpringSecurityContext implements ISecurityContext {
    @Override
    public String getPrincipalName() {
        return null;
    }
}
