/*
 * Reads a raw resource into memory as UTF-8 text in chunks of up to 4096 chars and returns the
 * collected text, or null if a read fails. The reader is closed on both paths, and an error while
 * closing is ignored.
 */
package me.dorleria.android.dashio.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads app resources.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * Returns the UTF-8 text of a raw resource, line breaks kept, or null if it cannot be read.
     */
    public static CharSequence readFile(Context context, int rawResId) {
        InputStream inputStream = context.getResources().openRawResource(rawResId);
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        StringBuilder text = new StringBuilder();
        try {
            char[] buffer = new char[4096];
            int count;
            // read returns -1 at end of stream. Only the count chars filled by this read are
            // appended, so a short last chunk adds no leftover chars from the previous one.
            while ((count = reader.read(buffer)) != -1) {
                text.append(buffer, 0, count);
            }
            // The StringBuilder itself is returned as the CharSequence; no String copy is made.
            return text;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
    }
}
