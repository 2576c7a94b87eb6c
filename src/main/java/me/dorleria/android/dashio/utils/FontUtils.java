package me.dorleria.android.dashio.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the Roboto font shipped in the robototextview library's assets.
 */
public final class FontUtils {

    private static final String ROBOTO_REGULAR = "fonts/Roboto-Regular.ttf";

    /**
     * Loaded on first use and kept for the life of the process.
     */
    private static Typeface robotoTypeface;

    private FontUtils() {
    }

    /**
     * Sets Roboto on a TextView (Buttons included), or on every TextView inside a ViewGroup. Other
     * views and null are left alone.
     */
    public static void setRobotoFont(Context context, View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(getRobotoTypeface(context));
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setRobotoFont(context, viewGroup.getChildAt(i));
            }
        }
    }

    private static Typeface getRobotoTypeface(Context context) {
        if (robotoTypeface == null) {
            robotoTypeface = Typeface.createFromAsset(context.getAssets(), ROBOTO_REGULAR);
        }
        return robotoTypeface;
    }
}
