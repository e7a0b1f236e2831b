package com.selbetec.android.logging;

/**
 * The app's log levels.
 */
public interface ILog {
    void verbose(String message);

    void debug(String message);

    void info(String message);

    void warning(String message);

    void error(String message, Throwable throwable);
}
