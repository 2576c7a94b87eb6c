package me.dorleria.android.dashio.activity.statistics;

/**
 * Totals over a period for the statistics cards. Distances and odometers are in meters, durations
 * in milliseconds, costs in hundredths and volumes in milliliters.
 */
public class StatisticsData {
    public int nBusinessTrips;
    public int nPrivateTrips;
    public int nOtherTrips;
    public int nFillupExpenses;
    public int nGenericExpenses;
    public long startOdometer;
    public long endOdometer;
    public long businessDistance;
    public long privateDistance;
    public long otherDistance;
    public long businessDuration;
    public long privateDuration;
    public long otherDuration;
    public long costFillupExpenses;
    public long costGenericExpenses;
    public long volumeFillupExpenses;
    public int volumeFullFillupExpenses;
    public int distanceFullFillupExpenses;
}
