package com.zalberio.midev.data;

/**
 * An update that failed part way. It carries the number of features committed before the failure.
 */
public class FeatureUpdateException extends RuntimeException {
    private final int m_successfulUpdates;

    public FeatureUpdateException(String message, Throwable cause, int successfulUpdates) {
        super(message, cause);
        m_successfulUpdates = successfulUpdates;
    }

    public int getSuccessfulUpdates() {
        return m_successfulUpdates;
    }
}
