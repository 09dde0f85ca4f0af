package com.zalberio.midev.feature;

import com.zalberio.midev.feature.impl.AllType;

import java.util.Map;

/**
 * One feature: its key (null when it has none) and its attribute values by name.
 */
public interface IFeature {
    IKey getKey();

    AllType getAttribute(String name);

    /**
     * The attribute values in attribute order.
     */
    Map<String, AllType> getAttributes();
}
