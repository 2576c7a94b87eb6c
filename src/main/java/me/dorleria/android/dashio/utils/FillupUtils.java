/*
 * Turns fill-up entries into fuel consumption segments and summarizes them as the latest or the
 * total figure. getFuelConsumptionEntries sorts entries by odometer and cuts them into segments
 * ending at a full fill-up, a missed fill-up or the last entry; both summary methods build on that
 * list and fall back to a half-tank estimate when no exact segment exists. A segment is exact,
 * with error 0, only when it runs from one full fill-up to the next.
 */
package me.dorleria.android.dashio.utils;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.statistics.StatisticsData;
import me.dorleria.android.dashio.datamodel.FillupExpenseEntry;

public final class FillupUtils {

  private final static String LOG_TAG = "hanx: " + FillupUtils.class.getSimpleName();

  public FillupUtils(Context context) {
    mContext = context;
    vehicleUtils = new VehicleUtils(mContext);
  }

  /**
   * Walks forward from currentIdx + 1 and returns the first full fill-up, or null if a missed
   * fill-up comes first or the list ends; statisticsData is not read.
   */
  public FillupExpenseEntry getPreviousFullFillupExpenseEntry(Vector<FillupExpenseEntry> list, int currentIdx, StatisticsData statisticsData) {
    Log.v(LOG_TAG, "getPreviousFullFillupExpenseEntry()");
    FillupExpenseEntry resultEntry = null;
    FillupExpenseEntry entry = null;

    for (int idx = currentIdx + 1; idx < list.size(); idx++) {
      entry = list.get(idx);

      if (entry.isMissedFillup()) {
        Log.v(LOG_TAG, "getPreviousFullFillupExpenseEntry() MISSED");
        return null;
      }

      if (entry.isFilledUp()) {
        Log.v(LOG_TAG, "getPreviousFullFillupExpenseEntry() FOUND FULL");
        return entry;
      }

      Log.v(LOG_TAG, "getPreviousFullFillupExpenseEntry() SKIPPED NOT FULL");
    }

    return resultEntry;
  }

  /**
   * Fixed value used both for the error of estimated segments and as the basis of the half-tank
   * fallback.
   */
  public int getTankVolume() {
    return 50000;
  }

  public FuelStatisticsData getLatestFuelConsumption(Vector<FillupExpenseEntry> fillupExpensesList) {
    FuelStatisticsData latestData = new FuelStatisticsData();
    FuelStatisticsData nonStandardSqeuenceData = new FuelStatisticsData();

    Vector<FuelStatisticsData> fuelConsumptionEntries = getFuelConsumptionEntries(fillupExpensesList);

    for (FuelStatisticsData data : fuelConsumptionEntries) {
      // Exact segments carry 0; an estimated one, with error tankVolume / volume, passes this test
      // only if its volume exceeds 5,000,000 (50000 / 0.01).
      if (data.estimatedError < 0.01f) {
        // Each exact segment overwrites the previous one, so the last in odometer order wins.
        latestData.odometer = data.odometer;
        latestData.timestamp = data.timestamp;
        latestData.volume = data.volume;
        latestData.distance = data.distance;
        latestData.estimatedError = 0.0f;
      } else {
        // Estimated segments are summed, keeping the odometer and time of the last of them.
        nonStandardSqeuenceData.odometer = data.odometer;
        nonStandardSqeuenceData.timestamp = data.timestamp;
        nonStandardSqeuenceData.volume += data.volume;
        nonStandardSqeuenceData.distance += data.distance;
      }
    }

    // Without a complete full-to-full sequence, estimate with half a tank added.
    if ((latestData.distance <= 0 || latestData.volume <= 0) && (nonStandardSqeuenceData.distance > 0 && nonStandardSqeuenceData.volume > 0)) {
      // Example: an estimated volume of 30000 becomes 55000 once half of 50000 is added, giving an
      // error of 50000 / 55000, about 0.91.
      nonStandardSqeuenceData.volume += (int) (0.5f * getTankVolume());
      nonStandardSqeuenceData.estimatedError = (float) getTankVolume() / (float) nonStandardSqeuenceData.volume;
      latestData = nonStandardSqeuenceData;
    }

    return latestData;
  }

  /**
   * Unlike getLatestFuelConsumption, sums every exact segment instead of keeping the last, and
   * leaves the odometer at 0.
   */
  public FuelStatisticsData getAverageFuelConsumption(Vector<FillupExpenseEntry> fillupExpensesList) {
    FuelStatisticsData totalData = new FuelStatisticsData();
    FuelStatisticsData nonStandardSqeuenceData = new FuelStatisticsData();

    Vector<FuelStatisticsData> fuelConsumptionEntries = getFuelConsumptionEntries(fillupExpensesList);

    for (FuelStatisticsData data : fuelConsumptionEntries) {
      if (data.estimatedError < 0.01f) {
        totalData.timestamp = data.timestamp;
        totalData.volume += data.volume;
        totalData.distance += data.distance;
        totalData.estimatedError = 0.0f;
      } else {
        nonStandardSqeuenceData.timestamp = data.timestamp;
        nonStandardSqeuenceData.volume += data.volume;
        nonStandardSqeuenceData.distance += data.distance;
      }
    }

    if ((totalData.distance <= 0 || totalData.volume <= 0) && (nonStandardSqeuenceData.distance > 0 && nonStandardSqeuenceData.volume > 0)) {
      nonStandardSqeuenceData.volume += (int) (0.5f * getTankVolume());
      nonStandardSqeuenceData.estimatedError = (float) getTankVolume() / (float) nonStandardSqeuenceData.volume;
      totalData = nonStandardSqeuenceData;
    }

    return totalData;
  }

  /**
   * Returns an empty vector for fewer than two entries. The first entry after sorting only sets
   * the starting odometer; its own volume is never counted. Distance is the odometer difference
   * from the previous counted entry.
   */
  public Vector<FuelStatisticsData> getFuelConsumptionEntries(Vector<FillupExpenseEntry> fillupExpensesList) {
    Vector<FuelStatisticsData> result = new Vector<FuelStatisticsData>();

    FuelStatisticsData statisticsData = new FuelStatisticsData();
    FillupExpenseEntry fillupEntryPrevious = null;
    FillupExpenseEntry fillupEntrySequenceFirst = null;

    if (fillupExpensesList.size() >= 2) {
      // Sorts the caller's vector in place, so its order changes after this call.
      Collections.sort(fillupExpensesList, new FillupComparable());

      fillupEntrySequenceFirst = fillupExpensesList.get(0);
      fillupEntryPrevious = fillupExpensesList.get(0);
      int tankSize = getTankVolume();

      for (int i = 1; i < fillupExpensesList.size(); i++) {
        FillupExpenseEntry fillupEntry = fillupExpensesList.get(i);

        // A missed fill-up closes the running segment as estimated and starts a new one from
        // itself, without adding its own volume or distance.
        if (fillupEntry.isMissedFillup()) {
          statisticsData.timestamp = fillupEntryPrevious.getEventTimestampStart();
          statisticsData.odometer = fillupEntryPrevious.getOdometer();
          if (statisticsData.volume > 0 && statisticsData.distance > 0) {
            statisticsData.estimatedError = (float) tankSize / (float) statisticsData.volume;
            result.add(statisticsData);
          }
          statisticsData = new FuelStatisticsData();
          fillupEntrySequenceFirst = fillupEntry;
          fillupEntryPrevious = fillupEntry;
        } else if (fillupEntry.isFilledUp()) {
          statisticsData.volume += fillupEntry.getVolume();
          statisticsData.distance += (fillupEntry.getOdometer() - fillupEntryPrevious.getOdometer());
          statisticsData.timestamp = fillupEntry.getEventTimestampStart();
          statisticsData.odometer = fillupEntry.getOdometer();
          if (statisticsData.volume > 0 && statisticsData.distance > 0) {
            // Example: full at 1000, partial of 20000 at 1300, full of 25000 at 1600 gives volume
            // 45000, distance 600 and error 0, because the segment began with a full fill-up.
            if (fillupEntrySequenceFirst.isFilledUp()) {
              statisticsData.estimatedError = 0.0f;
            } else {
              statisticsData.estimatedError = (float) tankSize / (float) statisticsData.volume;
            }
            result.add(statisticsData);
          }
          statisticsData = new FuelStatisticsData();
          fillupEntrySequenceFirst = fillupEntry;
          fillupEntryPrevious = fillupEntry;
        } else {
          // A partial fill-up that is the last entry closes a trailing segment, always as
          // estimated.
          if (i == fillupExpensesList.size() - 1) {
            // Last entry.
            statisticsData.volume += fillupEntry.getVolume();
            statisticsData.distance += (fillupEntry.getOdometer() - fillupEntryPrevious.getOdometer());
            statisticsData.timestamp = fillupEntry.getEventTimestampStart();
            statisticsData.odometer = fillupEntry.getOdometer();
            if (statisticsData.volume > 0 && statisticsData.distance > 0) {
              statisticsData.estimatedError = (float) tankSize / (float) statisticsData.volume;
              result.add(statisticsData);
            }
          } else {
            // A partial fill-up in the middle only adds to the running segment and becomes the
            // odometer reference for the next entry.
            statisticsData.volume += fillupEntry.getVolume();
            statisticsData.distance += (fillupEntry.getOdometer() - fillupEntryPrevious.getOdometer());
            fillupEntryPrevious = fillupEntry;
          }
        }

      }

    }
    return result;
  }

  /**
   * Orders by ascending odometer, then by ascending start time; entries equal in both compare as
   * 0.
   */
  public class FillupComparable implements Comparator<FillupExpenseEntry> {
    @Override
    public int compare(FillupExpenseEntry lhs, FillupExpenseEntry rhs) {
      int result = 0;
      long odometer1 = lhs.getOdometer();
      long odometer2 = rhs.getOdometer();

      if (odometer2 > odometer1) {
        result = -1;
      } else if (odometer2 < odometer1) {
        result = 1;
      } else {
        long time1 = lhs.getEventTimestampStart();
        long time2 = rhs.getEventTimestampStart();
        if (time2 > time1) {
          result = -1;
        } else if (time2 < time1) {
          result = 1;
        }
      }
      return result;
    }
  }

  public class FuelStatisticsData {
    public long odometer;
    public long timestamp;
    public int distance;
    public int volume;
    public float estimatedError;

    public FuelStatisticsData() {
      odometer = 0;
      timestamp = 0;
      distance = 0;
      volume = 0;
      // A new object starts at error 100, so a summary built from no segments is returned with
      // that value and every other field 0.
      estimatedError = 100;
    }
  }

  Context mContext;
  VehicleUtils vehicleUtils;

  /**
   * Writes under the same preference key as CurrentEntryUtils.setCurrentFillupExpenseId.
   */
  public void setCurrent(String uniqueId) {
    PreferencesUtils.setString(mContext, R.string.selected_fillup_expense_key, uniqueId);
  }

}
