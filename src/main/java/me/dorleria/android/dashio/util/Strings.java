package me.dorleria.android.dashio.util;

/**
 * String helpers.
 */
public final class Strings {

    private Strings() {
    }

    /**
     * Returns "" for null, otherwise o.toString().
     */
    public static String toString(Object o) {
        return o == null ? "" : o.toString();
    }
}
