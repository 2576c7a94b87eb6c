package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in: the Flurry analytics agent with the session API the app calls is not served by any
 * package registry. Sessions and events are written to the Android log (when logging is enabled)
 * instead of being sent anywhere.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static boolean logEnabled = true;
    private static int logLevel = Log.WARN;

    private FlurryAgent() {
    }

    /**
     * Starts a session for the given context.
     */
    public static void onStartSession(Context context, String apiKey) {
        log("session started: " + context.getClass().getName());
    }

    /**
     * Ends the session of the given context.
     */
    public static void onEndSession(Context context) {
        log("session ended: " + context.getClass().getName());
    }

    /**
     * Turns the agent's logging on or off.
     */
    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Sets the Android log priority (e.g. {@link Log#ERROR}) the agent logs at.
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * Records an event.
     */
    public static void logEvent(String eventId) {
        log("event: " + eventId);
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.println(logLevel, TAG, message);
        }
    }
}
