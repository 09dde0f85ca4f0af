package com.zalberio.midev.admin;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;

/**
 * Reads and sets java.util.logging levels. LogLevel is the level of the "com.zalberio.midev"
 * logger, the parent of every service logger.
 */
public class LoggingMBean {
    /**
     * Held here so the logger, and the level set on it, is not garbage collected.
     */
    private static final Logger SERVICE_LOGGER = Logger.getLogger("com.zalberio.midev");

    @ManagedAttribute(description = "The level of the service loggers, such as INFO or FINE")
    public String getLogLevel() {
        return getLoggerLevel(SERVICE_LOGGER.getName());
    }

    @ManagedAttribute(description = "The level of the service loggers, such as INFO or FINE")
    public void setLogLevel(String level) {
        SERVICE_LOGGER.setLevel(Level.parse(level));
    }

    /**
     * The effective level of the named logger: its own, or else the nearest parent's.
     */
    @ManagedOperation(description = "The effective level of the named logger")
    public String getLoggerLevel(String loggerName) {
        for (Logger logger = Logger.getLogger(loggerName); logger != null; logger = logger.getParent()) {
            if (logger.getLevel() != null) {
                return logger.getLevel().getName();
            }
        }
        return null;
    }

    @ManagedOperation(description = "Sets the level of the named logger")
    public void setLoggerLevel(String loggerName, String level) {
        Logger.getLogger(loggerName).setLevel(Level.parse(level));
    }
}
