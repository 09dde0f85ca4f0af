package com.zalberio.midev.feature;

/**
 * Identifies one feature of a table.
 */
public interface IKey {
    /**
     * The key value as text, as clients send and receive it.
     */
    String getValue();
}
