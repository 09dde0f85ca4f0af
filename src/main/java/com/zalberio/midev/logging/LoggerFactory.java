package com.zalberio.midev.logging;

/**
 * Creates loggers named after classes.
 */
public final class LoggerFactory {
    private LoggerFactory() {
    }

    public static Logger getLogger(Class<?> type) {
        return new Logger(type.getName());
    }
}
