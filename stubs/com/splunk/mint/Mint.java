// Stand-in: Splunk MINT crash SDK (not served by Maven Central); session and breadcrumbs are written to logcat only.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {
    public static void initAndStartSession(Context context, String apiKey) {
        Log.i("Mint", "session " + context.getPackageName());
    }

    public static void leaveBreadcrumb(String breadcrumb) {
        Log.i("Mint", breadcrumb);
    }
}
