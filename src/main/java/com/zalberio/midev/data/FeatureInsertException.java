package com.zalberio.midev.data;

import com.zalberio.midev.feature.IKey;

import java.util.List;

/**
 * An insert that failed part way. It carries the keys and the count of the features committed
 * before the failure.
 */
public class FeatureInsertException extends RuntimeException {
    private final List<IKey> m_successfulKeys;
    private final int m_successfulInserts;

    public FeatureInsertException(String message, Throwable cause, List<IKey> successfulKeys, int successfulInserts) {
        super(message, cause);
        m_successfulKeys = successfulKeys;
        m_successfulInserts = successfulInserts;
    }

    public List<IKey> getSuccessfulKeys() {
        return m_successfulKeys;
    }

    public int getSuccessfulInserts() {
        return m_successfulInserts;
    }
}
