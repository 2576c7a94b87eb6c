/*
 * Turns an email address into a 32-character lowercase hex MD5 hash. getHash trims the address and
 * lowercases it with the US locale, then digest encodes it as CP1252 bytes, hashes it and
 * left-pads the hex text with zeros. Null, empty or whitespace-only input gives null, and so does
 * a missing algorithm or charset.
 */
package me.dorleria.android.dashio.core;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

public class GravatarUtils {
  public static final String HASH_ALGORITHM = "MD5";
  public static final int HASH_LENGTH = 32;
  public static final String CHARSET = "CP1252";

  /**
   * @return The digested input in hex format padded up to length 32 if digest is valid
   */
  private static String digest(String tmpEmail) {
    String digest = null;
    byte[] input;

    try {
      MessageDigest md = MessageDigest.getInstance(HASH_ALGORITHM);
      input = md.digest(tmpEmail.getBytes(CHARSET));
    } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
      // digest is still null here, so both failure cases return null.
      return digest;
    }

    // Signum 1 reads the bytes as a non-negative number, so the hex has no minus sign but drops
    // leading zeros: a digest whose first byte is 0x0A prints as 31 characters and gets one '0' of
    // padding.
    BigInteger bi = new BigInteger(1, input);
    digest = bi.toString(16); // in hex

    // Pad with leading zeros
    int len = digest.length();
    int fillers = HASH_LENGTH - len;
    // fillers is never negative, because MD5's 16 bytes give at most 32 hex digits.
    if (fillers != 0) {
      char[] out = new char[fillers];
      Arrays.fill(out, '0');
      digest = new StringBuilder(HASH_LENGTH).append(out).append(digest).toString();
    }

    return digest;
  }

  public static String getHash(String email) {
    String md5Hash = null;

    if (!TextUtils.isEmpty(email)) {
      email = email.trim();
      String tmpEmail = email.toLowerCase(Locale.US);

      // Trimming can leave an all-whitespace address empty, which skips hashing and returns null.
      if (tmpEmail.length() > 0) {
        md5Hash = digest(tmpEmail);
      }
    }

    return md5Hash;
  }
}
