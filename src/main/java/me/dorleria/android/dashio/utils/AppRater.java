/*
 * Keeps a launch count and a first-launch time in a private preferences file. Once both thresholds
 * are met, it offers the store page in a dialog. Both values are rewritten on every launch until a
 * dialog button sets the stop flag. From then on appLaunched returns at once, without counting.
 */
package me.dorleria.android.dashio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import me.dorleria.android.dashio.R;

/**
 * Asks the user to rate the app once it has been launched LAUNCHES_UNTIL_PROMPT times and
 * DAYS_UNTIL_PROMPT days have passed since the first launch. Rating or declining stops the
 * prompts; dismissing it asks again on the next launch.
 */
public final class AppRater {

    private static final String PREFERENCES_NAME = "apprater";
    private static final String KEY_DONT_SHOW_AGAIN = "dont_show_again";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "date_first_launch";

    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    private AppRater() {
    }

    /**
     * Counts this launch and shows the rate dialog when both thresholds are reached.
     */
    public static void appLaunched(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // This check comes first, so once the flag is set the count and first-launch time stay
        // frozen.
        if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }

        // A missing key reads as 0, so the first launch stores a count of 1.
        long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
        // 0 means the time was never recorded. The first launch stamps the current time, and later
        // launches write the same value back.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        prefs.edit()
                .putLong(KEY_LAUNCH_COUNT, launchCount)
                .putLong(KEY_FIRST_LAUNCH, firstLaunch)
                .apply();

        // The 24L makes the product a long; three days is 259,200,000 ms. Example: seven launches
        // within two days show nothing. The first launch after day three shows the dialog.
        // Dismissing without a button leaves the flag unset, so every later launch shows it again.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis()
                >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(activity, prefs);
        }
    }

    private static void showRateDialog(final Activity activity, final SharedPreferences prefs) {
        String appName = activity.getString(R.string.app_name);
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.rate_app_title, appName))
                .setMessage(activity.getString(R.string.rate_app_message, appName))
                .setPositiveButton(R.string.rate_app, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is saved before the store intent starts, so the prompt ends
                        // even if the user never rates.
                        prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
                        // The market URI opens the store page for the package named by the
                        // package_name string resource.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "market://details?id=" + activity.getString(R.string.package_name))));
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining sets the same flag as rating.
                        prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
                    }
                })
                .show();
    }
}
