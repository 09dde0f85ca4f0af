package com.zalberio.midev.logging;

public final class LoggerFactory {
    public static Logger getLogger(Class<?> type) {
        return new Logger();
    }
}
