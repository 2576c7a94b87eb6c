// Stand-in: Google Analytics Tracker; sends each hit to the Logger (logcat) instead of the network.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final Logger logger;

    Tracker(String trackingId, Logger logger) {
        this.trackingId = trackingId;
        this.logger = logger;
    }

    public void send(Map<String, String> params) {
        logger.info(trackingId + " " + params);
    }
}
