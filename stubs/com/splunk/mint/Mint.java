package com.splunk.mint;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in: the Splunk MINT SDK is not served by any package registry. The session start and the
 * breadcrumbs are written to the Android log instead of being sent anywhere.
 */
public final class Mint {

    private static final String TAG = "Mint";

    private Mint() {
    }

    /**
     * Starts a session for the application of the given context.
     */
    public static void initAndStartSession(Context context, String apiKey) {
        Log.d(TAG, "session started for " + context.getPackageName());
    }

    /**
     * Leaves a breadcrumb, a short note of what the user just did.
     */
    public static void leaveBreadcrumb(String breadcrumb) {
        Log.d(TAG, "breadcrumb: " + breadcrumb);
    }
}
