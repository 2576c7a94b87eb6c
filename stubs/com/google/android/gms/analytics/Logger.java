package com.google.android.gms.analytics;

import android.util.Log;

/**
 * Stand-in: part of the {@link GoogleAnalytics} stand-in: the analytics log. Levels are 0 verbose,
 * 1 info, 2 warning, 3 error; a message is written when its level is at least the set one.
 */
public class Logger {

    private static final String TAG = "GoogleAnalytics";

    private int logLevel = 2;

    Logger() {
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    void info(String message) {
        if (logLevel <= 1) {
            Log.i(TAG, message);
        }
    }
}
