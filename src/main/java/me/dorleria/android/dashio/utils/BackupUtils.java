/*
 * Copies the whole content of one open file stream into another through their NIO channels; an
 * instance only holds a Context.
 */
package me.dorleria.android.dashio.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class BackupUtils {

  private final static String LOG_TAG = "hanx: " + BackupUtils.class.getSimpleName();

  Context mContext;

  public BackupUtils(Context context) {
    mContext = context;
  }

  /**
   * Reads the source from offset 0 whatever the stream's own position and writes at the target
   * channel's position, closing both channels on return or on failure.
   */
  public static void copyFile(FileInputStream fromFile, FileOutputStream toFile) throws IOException {
    FileChannel fromChannel = null;
    FileChannel toChannel = null;
    try {
      fromChannel = fromFile.getChannel();
      toChannel = toFile.getChannel();
      // One transfer may move fewer bytes than asked, so it repeats from where the last one ended.
      for (long position = 0; position < fromChannel.size(); ) {
        position += fromChannel.transferTo(position, fromChannel.size() - position, toChannel);
      }
    } finally {
      // Nested so the target channel is still closed if closing the source channel throws.
      try {
        if (fromChannel != null) {
          fromChannel.close();
        }
      } finally {
        if (toChannel != null) {
          toChannel.close();
        }
      }
    }
  }

  public void backupDatabase() {
  }

}
