package com.zalberio.midev.security;

import java.util.Collection;

public final class SecurityContextHolder {
    public static Collection<ISecurityContext> getSecurityContexts() {
        throw new UnsupportedOperationException();
    }

    public static <T extends ISecurityContext> T getSecurityContext(Class<T> type) {
        throw new UnsupportedOperationException();
    }
}
