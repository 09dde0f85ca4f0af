package com.zalberio.midev.util;

import java.util.List;

/**
 * Creates ResourceBundleChains.
 */
public final class ResourceBundleChainFactory {
    private ResourceBundleChainFactory() {
    }

    /**
     * A chain over the bundles with these base names, searched in the order given.
     */
    public static ResourceBundleChain getResourceBundleChain(String... baseNames) {
        return new ResourceBundleChain(List.of(baseNames));
    }
}
