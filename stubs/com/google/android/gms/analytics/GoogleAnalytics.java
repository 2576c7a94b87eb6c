package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in: the Google Analytics SDK with this API is not served by any package registry (only
 * later AndroidX-era versions are). One instance per process; it hands out trackers that write
 * their hits to the Android log through its {@link Logger}.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();

    private GoogleAnalytics() {
    }

    /**
     * Returns the process-wide instance.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Returns a new tracker that sends hits for the given tracking id.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId, logger);
    }
}
