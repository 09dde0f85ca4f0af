package com.zalberio.midev.util;

public final class ResourceBundleChainFactory {
    public static ResourceBundleChain getResourceBundleChain(String... baseNames) {
        throw new UnsupportedOperationException();
    }
}
