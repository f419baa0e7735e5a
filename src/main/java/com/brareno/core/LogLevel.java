/*
 * Pairs each level with its android.util.Log priority constant.
 */
package com.brareno.core;

import android.util.Log;

public enum LogLevel {
    DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR);

    public int logLevel;

    private LogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * Finds the level for a priority; an unmatched value such as Log.VERBOSE falls back to DEBUG.
     */
    static LogLevel getByLogLevel(int logLevel) {
        for (LogLevel showLogLevel : LogLevel.values()) {
            if (showLogLevel.logLevel == logLevel) return showLogLevel;
        }
        return DEBUG;
    }
}
