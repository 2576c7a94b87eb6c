package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in: the Crashlytics crash reporter is not served by any package registry. start only
 * notes in the log that crash reporting is not included in this build; crashes go to the
 * platform's default handler.
 */
public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    /**
     * Starts crash reporting for the application of the given context.
     */
    public static void start(Context context) {
        Log.i(TAG, "crash reporting not included; started for " + context.getPackageName());
    }
}
