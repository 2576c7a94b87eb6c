/*
 * Lazily picks one ApiAdapter by SDK level and caches it in a static field: the apply-based one on
 * API 9 and above, the commit-based one below.
 */
package me.dorleria.android.dashio.utils;

import android.os.Build;

public class ApiAdapterFactory {

    private static ApiAdapter apiAdapter;

    public static ApiAdapter getApiAdapter() {
        if (apiAdapter == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                apiAdapter = new Api9Adapter();
            } else {
                apiAdapter = new Api8Adapter();
            }
        }
        return apiAdapter;
    }
}
