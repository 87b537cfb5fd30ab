// Stand-in for Google Analytics v3 (a service that can't be had here): its log level.
package com.google.analytics.tracking.android;

public final class Logger {
    public enum LogLevel { VERBOSE, INFO, WARNING, ERROR }

    private LogLevel logLevel = LogLevel.WARNING;

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }
}
