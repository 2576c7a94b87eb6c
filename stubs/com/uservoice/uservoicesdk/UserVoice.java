// Stand-in: UserVoice SDK entry point; keeps the Config from init and writes tracked events to logcat.
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.util.Log;

public class UserVoice {
    private static Config config;

    public static void init(Config newConfig, Context context) {
        config = newConfig;
    }

    public static void track(String event) {
        Log.i("UserVoice", (config == null ? "" : config.site + " ") + event);
    }
}
