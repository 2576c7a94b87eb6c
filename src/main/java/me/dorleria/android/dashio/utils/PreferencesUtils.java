/*
 * Wraps the default SharedPreferences in typed getters and setters. Each call resolves its key
 * from a string resource. Reads go straight to SharedPreferences. Each write builds its own editor
 * with one put and hands it to the API adapter to be saved, so several values are never batched
 * into one save.
 */
package me.dorleria.android.dashio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static accessors for the default SharedPreferences, the file the preferences screen also uses.
 * Each key is given as a string resource id whose text is the preference key.
 */
public class PreferencesUtils {

    private PreferencesUtils() {
        // prevent instatiation
    }

    /**
     * Looked up on every call; this class caches no instance.
     */
    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Turns the resource id into the literal key text. An unknown id makes Context.getString throw
     * Resources.NotFoundException.
     */
    private static String getKey(Context context, int keyId) {
        return context.getString(keyId);
    }

    public static String getString(Context context, int keyId, String defaultValue) {
        return getPreferences(context).getString(getKey(context, keyId), defaultValue);
    }

    public static void setString(Context context, int keyId, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(getKey(context, keyId), value);
        // Nothing here calls commit or apply, so whether and how the change is saved depends on
        // the adapter.
        ApiAdapterFactory.getApiAdapter().applyPreferenceChanges(editor);
    }

    public static int getInt(Context context, int keyId, int defaultValue) {
        // If a value was saved under this key with another type, for example by setLong, this
        // throws ClassCastException instead of returning the default.
        return getPreferences(context).getInt(getKey(context, keyId), defaultValue);
    }

    public static void setInt(Context context, int keyId, int value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(getKey(context, keyId), value);
        ApiAdapterFactory.getApiAdapter().applyPreferenceChanges(editor);
    }

    /**
     * Defaults to 0 when the key is not set.
     */
    public static long getLong(Context context, int keyId) {
        // Unlike getString and getInt, the caller gives no default, so a stored 0 and a missing
        // key look the same.
        return getPreferences(context).getLong(getKey(context, keyId), 0L);
    }

    public static void setLong(Context context, int keyId, long value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong(getKey(context, keyId), value);
        ApiAdapterFactory.getApiAdapter().applyPreferenceChanges(editor);
    }

    /**
     * Defaults to 0 when the key is not set.
     */
    public static float getFloat(Context context, int keyId) {
        // Float and long are separate types in SharedPreferences, so a value written by setLong
        // cannot be read here.
        return getPreferences(context).getFloat(getKey(context, keyId), 0f);
    }

    public static void setFloat(Context context, int keyId, float value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putFloat(getKey(context, keyId), value);
        ApiAdapterFactory.getApiAdapter().applyPreferenceChanges(editor);
    }

    public static boolean getBoolean(Context context, int keyId, boolean defaultValue) {
        return getPreferences(context).getBoolean(getKey(context, keyId), defaultValue);
    }

    public static void setBoolean(Context context, int keyId, boolean value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // Each setter builds a fresh editor, so two setters called in a row are two separate saves
        // through the adapter.
        editor.putBoolean(getKey(context, keyId), value);
        ApiAdapterFactory.getApiAdapter().applyPreferenceChanges(editor);
    }
}
