/*
 * Saves preference edits with commit, which writes synchronously before returning.
 */
package me.dorleria.android.dashio.utils;

import android.content.SharedPreferences;

public class Api8Adapter implements ApiAdapter {

    @Override
    public void applyPreferenceChanges(SharedPreferences.Editor editor) {
        editor.commit();
    }

}
