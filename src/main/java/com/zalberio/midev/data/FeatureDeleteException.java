package com.zalberio.midev.data;

/**
 * A delete that failed part way. It carries the number of rows committed before the failure.
 */
public class FeatureDeleteException extends RuntimeException {
    private final int m_successfulDeletes;

    public FeatureDeleteException(String message, Throwable cause, int successfulDeletes) {
        super(message, cause);
        m_successfulDeletes = successfulDeletes;
    }

    public int getSuccessfulDeletes() {
        return m_successfulDeletes;
    }
}
