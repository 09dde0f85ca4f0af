package com.zalberio.midev.logging;

public class Logger {
    public void info(String message) {
    }

    public void debug(String message) {
    }

    public void fatal(String message) {
    }

    public void error(String message, Throwable t) {
    }
}
