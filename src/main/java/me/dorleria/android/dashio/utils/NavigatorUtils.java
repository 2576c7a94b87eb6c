/*
 * Checks whether a package is installed and opens the Google Maps app at its default map view.
 * launchGoogleMaps checks the Maps package with isAppInstalled first and only then sends an
 * explicit view intent, reporting the outcome as a boolean instead of throwing.
 */
package me.dorleria.android.dashio.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class NavigatorUtils {

    private static final String LOG_TAG = "hanx: " + NavigatorUtils.class.getSimpleName();

    public static boolean isAppInstalled(Context context, String appName) {
        PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that is the path that yields false.
            installed = packageManager.getPackageInfo(appName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static boolean launchGoogleMaps(Context context) {
        boolean googleMapsSuccess = false;

        if (isAppInstalled(context, "com.google.android.apps.maps")) {
            String url = "http://maps.google.com/maps";
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            // NEW_TASK allows the activity to be started from a Context that is not an Activity,
            // such as an application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                googleMapsSuccess = true;
            } catch (Exception e) {

            }
        }

        // False when Maps is missing or the activity could not be started, because any exception
        // from startActivity is swallowed.
        return googleMapsSuccess;
    }

}
