/*
 * Saves preference edits with apply, which updates memory at once and writes to disk in the
 * background.
 */
package me.dorleria.android.dashio.utils;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class Api9Adapter extends Api8Adapter {

    @Override
    public void applyPreferenceChanges(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
