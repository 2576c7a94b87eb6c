package me.dorleria.android.dashio.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Capitalization helpers. Case is changed with the locale of the context's configuration.
 */
public final class StringUtils {
    private static final String LOG_TAG = "hanx: " + StringUtils.class.getSimpleName();
    Context mContext;

    public StringUtils(Context context) {
        mContext = context;
    }

    /**
     * Upper-cases the first letter of each word and leaves the other letters as they are, so
     * "main street, springfield" becomes "Main Street, Springfield". Words are separated by
     * whitespace.
     */
    public String capitalizeWord(String text) {
        return capitalize(text, false);
    }

    /**
     * Like capitalizeWord, but the other letters are lower-cased first, so "ENTER NOTES" becomes
     * "Enter Notes". Null (a wizard started without a hint) stays null.
     */
    public String capitalizeFully(String text) {
        return capitalize(text, true);
    }

    private String capitalize(String text, boolean fully) {
        if (text == null) {
            return null;
        }
        Locale locale = mContext.getResources().getConfiguration().locale;
        if (fully) {
            text = text.toLowerCase(locale);
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int i = 0; i < text.length(); i++) {
            String letter = text.substring(i, i + 1);
            builder.append(wordStart ? letter.toUpperCase(locale) : letter);
            wordStart = Character.isWhitespace(text.charAt(i));
        }
        return builder.toString();
    }
}
