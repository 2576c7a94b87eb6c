// Stand-in: Google Analytics Logger; holds the level (0 verbose, 1 info, 2 warning, 3 error) below which hits are not logged.
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {
    private int logLevel = 1;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    void info(String message) {
        if (logLevel <= 1) {
            Log.i("GoogleAnalytics", message);
        }
    }
}
