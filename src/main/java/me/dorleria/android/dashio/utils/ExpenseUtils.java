/*
 * Holds a Context and a VehicleUtils built from it at construction; the class declares no methods
 * that read them.
 */
package me.dorleria.android.dashio.utils;

import android.content.Context;

public final class ExpenseUtils {

  private final static String LOG_TAG = "hanx: " + ExpenseUtils.class.getSimpleName();

  Context mContext;
  VehicleUtils vehicleUtils;

  public ExpenseUtils(Context context) {
    mContext = context;
    vehicleUtils = new VehicleUtils(mContext);
  }
  
}
