// Stand-in: Crashlytics crash reporting SDK (not served by Maven Central); only start(Context), logged locally.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
    public static void start(Context context) {
        Log.i("Crashlytics", "start " + context.getPackageName());
    }
}
