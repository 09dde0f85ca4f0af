package com.zalberio.midev.logging;

import java.util.logging.Level;

/**
 * Writes log messages to a java.util.logging logger named after a class.
 */
public class Logger {
    private final java.util.logging.Logger m_logger;

    Logger(String name) {
        m_logger = java.util.logging.Logger.getLogger(name);
    }

    /**
     * Logs at INFO.
     */
    public void info(String message) {
        log(Level.INFO, message, null);
    }

    /**
     * Logs at FINE.
     */
    public void debug(String message) {
        log(Level.FINE, message, null);
    }

    /**
     * Logs at SEVERE.
     */
    public void fatal(String message) {
        log(Level.SEVERE, message, null);
    }

    /**
     * Logs at SEVERE with the throwable.
     */
    public void error(String message, Throwable t) {
        log(Level.SEVERE, message, t);
    }

    /**
     * The logger's name is given as the source class, so records name the caller, not this class.
     */
    private void log(Level level, String message, Throwable t) {
        m_logger.logp(level, m_logger.getName(), null, message, t);
    }
}
