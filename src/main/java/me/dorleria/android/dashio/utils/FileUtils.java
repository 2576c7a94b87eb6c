package me.dorleria.android.dashio.utils;

import android.content.Context;

import java.io.File;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.misc.IntentConstants;

/**
 * Deletes files older than IntentConstants.NUMBER_OF_CACHE_DAYS days.
 */
public final class FileUtils {

    private static final long MAX_FILE_AGE = IntentConstants.NUMBER_OF_CACHE_DAYS * 24L * 60 * 60
            * 1000;

    private FileUtils() {
    }

    /**
     * Deletes old files anywhere under the app's cache directory. Directories are kept.
     */
    public static void trimCache(Context context) {
        deleteOldFiles(context.getCacheDir(), null);
    }

    /**
     * Deletes old CSV exports from the export directory. That directory is the shared Downloads
     * folder, so only files named like an export ("<app_name>_....csv") are touched.
     */
    public static void trimExportedFiles(Context context) {
        File directory = new File(new ImportExportUtils(context).getExportedFilesDirectory());
        deleteOldFiles(directory, context.getString(R.string.app_name) + "_");
    }

    /**
     * A null prefix matches every file and also descends into subdirectories. listFiles gives
     * null for a missing or unreadable directory.
     */
    private static void deleteOldFiles(File directory, String prefix) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long oldestKept = System.currentTimeMillis() - MAX_FILE_AGE;
        for (File file : files) {
            if (file.isDirectory()) {
                if (prefix == null) {
                    deleteOldFiles(file, null);
                }
            } else if (file.lastModified() < oldestKept && (prefix == null
                    || (file.getName().startsWith(prefix) && file.getName().endsWith(".csv")))) {
                file.delete();
            }
        }
    }
}
