package me.dorleria.android.dashio.activity.statistics;

import android.content.Context;

import java.util.Calendar;
import java.util.Collections;
import java.util.Vector;

import me.dorleria.android.dashio.datamodel.FillupExpenseEntry;
import me.dorleria.android.dashio.datamodel.GenericExpenseEntry;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.FillupUtils;

/**
 * Computes the statistics of the current vehicle's live entries whose event start lies between
 * dateFrom and dateTo, both included. The range starts as the first day of the current year,
 * 00:00:00, to the end of today. The callers change the range through the Calendars returned by
 * getDateFrom and getDateTo.
 */
public class StatsLocalModelHelper {

    public StatisticsData data = new StatisticsData();

    private Calendar dateFrom;
    private Calendar dateTo;

    public StatsLocalModelHelper() {
        dateFrom = Calendar.getInstance();
        dateFrom.set(Calendar.DAY_OF_YEAR, 1);
        dateFrom.set(Calendar.HOUR_OF_DAY, 0);
        dateFrom.set(Calendar.MINUTE, 0);
        dateFrom.set(Calendar.SECOND, 0);
        dateFrom.set(Calendar.MILLISECOND, 0);

        dateTo = Calendar.getInstance();
        dateTo.set(Calendar.HOUR_OF_DAY, 23);
        dateTo.set(Calendar.MINUTE, 59);
        dateTo.set(Calendar.SECOND, 59);
        dateTo.set(Calendar.MILLISECOND, 999);
    }

    public Calendar getDateFrom() {
        return dateFrom;
    }

    public Calendar getDateTo() {
        return dateTo;
    }

    /**
     * Trips are summed by type, with distance = arrival - departure odometer and duration = end -
     * start. The start and end odometers are the lowest and highest odometers of the entries. The
     * full fill-up totals hold only full-to-full sequences inside the range: the volume of a full
     * fill-up and of the partial ones since the previous full fill-up, and the distance between
     * the two. A missed fill-up breaks a sequence.
     */
    public void computeStatisticsData(Context context) {
        StatisticsData result = new StatisticsData();
        DatabaseUtils databaseUtils = DatabaseUtils.getInstance(context);
        String vehicleId = CurrentEntryUtils.getCurrentVehicleId(context);
        result.startOdometer = Long.MAX_VALUE;
        result.endOdometer = Long.MIN_VALUE;

        for (TripEntry entry : databaseUtils.getTripEntriesFromOwner(vehicleId, 0)) {
            if (isInRange(entry.getEventTimestampStart())) {
                long distance = entry.getArrivalOdometer() - entry.getDepartureOdometer();
                long duration = entry.getEventTimestampEnd() - entry.getEventTimestampStart();
                if (entry.getTripType() == TripEntry.TRIP_TYPE_BUSINESS) {
                    result.nBusinessTrips++;
                    result.businessDistance += distance;
                    result.businessDuration += duration;
                } else if (entry.getTripType() == TripEntry.TRIP_TYPE_PRIVATE) {
                    result.nPrivateTrips++;
                    result.privateDistance += distance;
                    result.privateDuration += duration;
                } else {
                    result.nOtherTrips++;
                    result.otherDistance += distance;
                    result.otherDuration += duration;
                }
                updateOdometers(result, entry.getDepartureOdometer());
                updateOdometers(result, entry.getArrivalOdometer());
            }
        }

        for (GenericExpenseEntry entry : databaseUtils.getGenericExpenseEntriesFromOwner(vehicleId, 0)) {
            if (isInRange(entry.getEventTimestampStart())) {
                result.nGenericExpenses++;
                result.costGenericExpenses += entry.getCost();
                updateOdometers(result, entry.getOdometer());
            }
        }

        FillupUtils fillupUtils = new FillupUtils(context);
        Vector<FillupExpenseEntry> fillups = new Vector<FillupExpenseEntry>();
        for (FillupExpenseEntry entry : databaseUtils.getFillupExpenseEntriesFromOwner(vehicleId, 0)) {
            if (isInRange(entry.getEventTimestampStart())) {
                fillups.add(entry);
            }
        }
        // Newest first, as getPreviousFullFillupExpenseEntry looks for older entries after the index.
        Collections.sort(fillups, Collections.reverseOrder(fillupUtils.new FillupComparable()));
        for (int idx = 0; idx < fillups.size(); idx++) {
            FillupExpenseEntry entry = fillups.get(idx);
            result.nFillupExpenses++;
            result.costFillupExpenses += entry.getCost();
            result.volumeFillupExpenses += entry.getVolume();
            updateOdometers(result, entry.getOdometer());

            if (entry.isFilledUp() && !entry.isMissedFillup()) {
                FillupExpenseEntry previous = fillupUtils.getPreviousFullFillupExpenseEntry(fillups, idx, result);
                if (previous != null) {
                    for (int i = idx; fillups.get(i) != previous; i++) {
                        result.volumeFullFillupExpenses += fillups.get(i).getVolume();
                    }
                    result.distanceFullFillupExpenses += (int) (entry.getOdometer() - previous.getOdometer());
                }
            }
        }

        // No entries: both odometers are 0.
        if (result.startOdometer > result.endOdometer) {
            result.startOdometer = 0;
            result.endOdometer = 0;
        }
        data = result;
    }

    private boolean isInRange(long timestamp) {
        return timestamp >= dateFrom.getTimeInMillis() && timestamp <= dateTo.getTimeInMillis();
    }

    private void updateOdometers(StatisticsData result, long odometer) {
        result.startOdometer = Math.min(result.startOdometer, odometer);
        result.endOdometer = Math.max(result.endOdometer, odometer);
    }
}
