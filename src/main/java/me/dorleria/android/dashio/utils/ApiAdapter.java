/*
 * Hides which SharedPreferences save call is used on the running platform version.
 */
package me.dorleria.android.dashio.utils;

import android.content.SharedPreferences;

public interface ApiAdapter {

    public void applyPreferenceChanges(SharedPreferences.Editor editor);
}
