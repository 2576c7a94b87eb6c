/*
 * Classifies the device by the screen-size bits of its current configuration.
 */
package me.dorleria.android.dashio.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen helpers.
 */
public final class UIUtils {

    private UIUtils() {
    }

    /**
     * True for large and extra large screens.
     */
    public static boolean isTablet(Context context) {
        int screenSize = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The size constants rise with size, so XLARGE also passes. SMALL, NORMAL and UNDEFINED
        // give false.
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
