package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in: the Facebook SDK's app events logger. The served SDK (3.23.1) was tried: with no
 * application id in the manifest its activateApp(Context) throws, and with one it posts the app
 * install to Facebook's servers from a background thread, which a build or test run must not do.
 * Activation and events are written to the Android log instead.
 */
public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private final String packageName;

    private AppEventsLogger(Context context) {
        packageName = context.getPackageName();
    }

    /**
     * Notes that the app of the given context was activated (came to the foreground).
     */
    public static void activateApp(Context context) {
        activateApp(context, null);
    }

    /**
     * Notes that the app of the given context was activated under the given Facebook application
     * id.
     */
    public static void activateApp(Context context, String applicationId) {
        Log.d(TAG, "activated: " + context.getPackageName() + (applicationId != null ? " (" + applicationId + ")" : ""));
    }

    /**
     * Notes that the app of the given context was deactivated (went to the background).
     */
    public static void deactivateApp(Context context) {
        Log.d(TAG, "deactivated: " + context.getPackageName());
    }

    /**
     * Returns a logger for events of the app of the given context.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    /**
     * Logs an event by name.
     */
    public void logEvent(String eventName) {
        Log.d(TAG, packageName + ": " + eventName);
    }
}
