package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in: part of the {@link GoogleAnalytics} stand-in: sends hits for one tracking id. A hit is
 * written to the analytics log at info level instead of being sent anywhere.
 */
public class Tracker {

    private final String trackingId;
    private final Logger logger;

    Tracker(String trackingId, Logger logger) {
        this.trackingId = trackingId;
        this.logger = logger;
    }

    /**
     * Sends a hit built by a {@link HitBuilders} builder.
     */
    public void send(Map<String, String> hit) {
        logger.info(trackingId + ": " + hit);
    }
}
