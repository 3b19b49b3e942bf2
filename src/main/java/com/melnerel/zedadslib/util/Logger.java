/*
 * Wraps android.util.Log with a per-instance level that controls output. NONE prints nothing,
 * BASIC prints messages at info level under the tag, and FULL also prints the stack traces of
 * logged throwables. The level defaults to NONE and can be changed at any time.
 */
package com.melnerel.zedadslib.util;

import android.util.Log;

public class Logger {

    public static enum LogLevel {
        NONE(0),
        BASIC(1),
        FULL(2);

        private int mIntValue;

        LogLevel(int intValue) {
            this.mIntValue = intValue;
        }

        public int getIntValue() {
            return mIntValue;
        }

        /**
         * Maps a stored integer back to its level, so 1 gives BASIC; any value other than 0, 1 or
         * 2 throws IllegalArgumentException.
         */
        public static LogLevel fromIntValue(int value) {
            for (LogLevel logLevel : values()) {
                if (logLevel.getIntValue() == value) {
                    return logLevel;
                }
            }
            throw new IllegalArgumentException("Unknown value: " + value);
        }
    }

    private LogLevel mLogLevel;

    private final String mTag;

    public Logger(String tag) {
        this(tag, LogLevel.NONE);
    }

    public Logger(String tag, LogLevel logLevel) {
        setLogLevel(logLevel);
        this.mTag = tag;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.mLogLevel = logLevel;
    }

    public void log(String message) {
        if (canLogMessage()) {
            Log.i(mTag, message);
        }
    }

    private boolean canLogMessage() {
        return !LogLevel.NONE.equals(mLogLevel);
    }

    /**
     * Stack traces go to standard error through printStackTrace, not to the tag.
     */
    public void log(Throwable t) {
        if (canLogException()) {
            t.printStackTrace();
        }
    }

    private boolean canLogException() {
        return LogLevel.FULL.equals(mLogLevel);
    }
}
