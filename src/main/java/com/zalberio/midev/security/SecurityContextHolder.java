package com.zalberio.midev.security;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The security contexts registered by the front ends and the proxy, shared by all threads.
 */
public final class SecurityContextHolder {
    private static final Collection<ISecurityContext> CONTEXTS = new CopyOnWriteArrayList<>();

    private SecurityContextHolder() {
    }

    /**
     * The shared, mutable collection of contexts.
     */
    public static Collection<ISecurityContext> getSecurityContexts() {
        return CONTEXTS;
    }

    /**
     * The first registered context of the type, or null.
     */
    public static <T extends ISecurityContext> T getSecurityContext(Class<T> type) {
        for (ISecurityContext context : CONTEXTS) {
            if (type.isInstance(context)) {
                return type.cast(context);
            }
        }
        return null;
    }
}
