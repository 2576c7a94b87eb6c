/*
 * Starts the app's analytics, crash-reporting and feedback libraries and fans each event out to
 * them. init configures UserVoice, Crashlytics, Splunk MINT, Google Analytics and Facebook app
 * events. It keeps the Google Analytics tracker and the Facebook logger in static fields that
 * logEvent reuses, and logEvent also sends to Flurry. Flurry sessions are opened and closed
 * separately through startSession and endSession.
 */
package me.dorleria.android.dashio.utils;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.splunk.mint.Mint;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.UserEntry;

public final class AnalyticsUtils {

    private static final String LOG_TAG = "hanx: " + AnalyticsUtils.class.getSimpleName();

    private static Tracker googleAnalyticsTracker;

    private static AppEventsLogger facebookAppEventsLogger;

    public static void setAnonymousUserId(Context context) {
    }

    public static void init(Context context) {
        // UserVoice
        Config userVoiceConfig = new Config("feedback.example");
        userVoiceConfig.setShowKnowledgeBase(false);
        userVoiceConfig.setForumId(279274);

        // Crashlytics
        Crashlytics.start(context);

        // Splunk MINT
        Mint.initAndStartSession(context, "YOUR_MINT_API_KEY");

        // Google Analytics
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
        googleAnalytics.getLogger().setLogLevel(3);
        googleAnalyticsTracker = googleAnalytics.newTracker("UA-XXXXXXXX-X");

        // Facebook
        facebookAppEventsLogger = AppEventsLogger.newLogger(context);
        AppEventsLogger.activateApp(context, context.getString(R.string.facebook_app_id));

        // Identify the user to UserVoice
        DatabaseUtils databaseUtils = DatabaseUtils.getInstance(context);
        if (null != databaseUtils) {
            UserEntry userEntry = databaseUtils.getUserEntry();
            if (null != userEntry) {
                String uniqueId = userEntry.getInternalUniqueId();
                // First name Ada and last name Lovelace give "Ada Lovelace"; a null part is
                // concatenated as the text null.
                String username = userEntry.getFirstName() + " " + userEntry.getLastName();
                userVoiceConfig.identifyUser(uniqueId, username, userEntry.getEmail());
            }
        }

        // Runs after identifyUser so the user details are part of the config UserVoice is
        // initialised with.
        UserVoice.init(userVoiceConfig, context);
    }

    public static void startSession(Context context) {
        FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.setLogLevel(Log.ERROR);
    }

    public static void endSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    /**
     * init must run first, because the Facebook logger is null-checked but the Google Analytics
     * tracker is not. Source Main and description opened produce "[Main] opened" for the
     * text-based services, while Google Analytics gets the source as category and the description
     * as action.
     */
    public static void logEvent(String source, String eventDescription) {
        String message = String.format("[%s] %s", source, eventDescription);
        // UserVoice
        UserVoice.track(message);
        // Facebook
        if (null != facebookAppEventsLogger) {
            facebookAppEventsLogger.logEvent(message);
        }
        // Flurry
        FlurryAgent.logEvent(message);
        // Splunk MINT
        Mint.leaveBreadcrumb(message);
        // Google Analytics
        googleAnalyticsTracker.send(new HitBuilders.EventBuilder().setCategory(source).setAction(eventDescription).build());
    }
}
