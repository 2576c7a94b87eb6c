/*
 * String constants paired as testing and release values for three reporting and analytics
 * services; the class has no behavior.
 */
package me.dorleria.android.dashio.utils;

public final class ConfigUtils {

  private final static String LOG_TAG = "hanx: " + ConfigUtils.class.getSimpleName();

  /**
   * Each pair shares a prefix and ends in TESTING or RELEASE.
   */
  public static final String KEY_MINT_TESTING = "YOUR_MINT_TESTING_KEY";
  public static final String KEY_MINT_RELEASE = "YOUR_MINT_RELEASE_KEY";

  public static final String KEY_FLURRY_TESTING = "YOUR_FLURRY_TESTING_KEY";
  public static final String KEY_FLURRY_RELEASE = "YOUR_FLURRY_RELEASE_KEY";

  public static final String KEY_GOOGLE_ANALYTICS_TESTING = "YOUR_GOOGLE_ANALYTICS_TESTING_ID";
  public static final String KEY_GOOGLE_ANALYTICS_RELEASE = "YOUR_GOOGLE_ANALYTICS_RELEASE_ID";

}
