// Stand-in: Flurry analytics FlurryAgent (old session API); sessions and events are written to logcat only.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    private static boolean logEnabled = true;
    private static int logLevel = Log.WARN;

    public static void onStartSession(Context context, String apiKey) {
        log("start session " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        log("end session " + context.getClass().getSimpleName());
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void logEvent(String eventId) {
        log(eventId);
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.println(logLevel, "FlurryAgent", message);
        }
    }
}
