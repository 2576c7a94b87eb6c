package com.uservoice.uservoicesdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in: the UserVoice SDK is not served by any package registry, and its feedback screens are
 * not rebuilt. init keeps the configuration; the launch methods open nothing and only log which
 * screen of which site and forum would have been shown; track logs the event.
 */
public final class UserVoice {

    private static final String TAG = "UserVoice";

    private static Config config;

    private UserVoice() {
    }

    /**
     * Keeps the configuration for the later calls.
     */
    public static void init(Config config, Context context) {
        UserVoice.config = config;
    }

    /**
     * Would open the feedback portal (forum and, if enabled, knowledge base).
     */
    public static void launchUserVoice(Context context) {
        launch("portal" + (config != null && config.showKnowledgeBase ? " with knowledge base" : ""));
    }

    /**
     * Would open the form for posting an idea to the configured forum.
     */
    public static void launchPostIdea(Context context) {
        launch("post idea");
    }

    /**
     * Records an event.
     */
    public static void track(String event) {
        Log.d(TAG, "event: " + event);
    }

    private static void launch(String screen) {
        if (config == null) {
            Log.w(TAG, screen + ": init was not called");
            return;
        }
        Log.i(TAG, screen + " not included; site " + config.site + ", forum " + config.forumId
                + (config.userId != null ? ", user " + config.userName + " <" + config.userEmail + ">" : ""));
    }
}
