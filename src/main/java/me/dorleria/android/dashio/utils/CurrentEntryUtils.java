/*
 * Remembers which user, vehicle, trip, trip recording, fill-up expense and general expense is
 * currently selected by storing each id as a string preference under its own resource key. Each
 * getter and setter pair uses the same key through PreferencesUtils, so a value set here is read
 * back by the matching getter, and an empty string means nothing is selected.
 */
package me.dorleria.android.dashio.utils;

import android.content.Context;

import me.dorleria.android.dashio.R;

public class CurrentEntryUtils {

  /**
   * Private so the class is used only through its static methods.
   */
  private CurrentEntryUtils() {
    // prevent instatiation
  }

  /*
   * Users.
   */
  public static String getCurrentUserId(Context context) {
    // Returns an empty string when no user id has been stored, the same value resetAll writes for
    // the fields it clears.
    return PreferencesUtils.getString(context, R.string.selected_user_key, "");
  }

  public static void setCurrentUserId(Context context, String uniqueId) {
    PreferencesUtils.setString(context, R.string.selected_user_key, uniqueId);
  }

  /*
   * Vehicles.
   */
  public static String getCurrentVehicleId(Context context) {
    return PreferencesUtils.getString(context, R.string.selected_vehicle_key, "");
  }

  public static void setCurrentVehicleId(Context context, String uniqueId) {
    PreferencesUtils.setString(context, R.string.selected_vehicle_key, uniqueId);
  }

  /*
   * Trips.
   */
  public static String getCurrentTripRecordingId(Context context) {
    return PreferencesUtils.getString(context, R.string.current_trip_recording_key, "");
  }

  public static void setCurrentTripRecordingId(Context context, String uniqueId) {
    PreferencesUtils.setString(context, R.string.current_trip_recording_key, uniqueId);
  }

  public static String getCurrentTripId(Context context) {
    return PreferencesUtils.getString(context, R.string.selected_trip_key, "");
  }

  public static void setCurrentTripId(Context context, String uniqueId) {
    PreferencesUtils.setString(context, R.string.selected_trip_key, uniqueId);
  }
  
  /*
   * FillupExpense.
   */
  public static String getCurrentFillupExpenseId(Context context) {
    return PreferencesUtils.getString(context, R.string.selected_fillup_expense_key, "");
  }

  public static void setCurrentFillupExpenseId(Context context, String uniqueId) {
    PreferencesUtils.setString(context, R.string.selected_fillup_expense_key, uniqueId);
  }
  
  /*
   * GenericExpense.
   */
  public static String getCurrentGenericExpenseId(Context context) {
    return PreferencesUtils.getString(context, R.string.selected_general_expense_key, "");
  }

  public static void setCurrentGenericExpenseId(Context context, String uniqueId) {
    PreferencesUtils.setString(context, R.string.selected_general_expense_key, uniqueId);
  }

  // Resetters.
  public static void resetAll(Context context) {
    // Clears only the vehicle, trip and trip-recording selections; the user, fill-up and general
    // expense ids keep their stored values.
    setCurrentVehicleId(context, "");
    setCurrentTripId(context, "");
    setCurrentTripRecordingId(context, "");
  }

}
