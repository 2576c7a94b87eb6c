/*
 * Checks that StatsLocalModelHelper, set to one calendar month on the current vehicle, counts only
 * the trips and fill-ups inside that month. The helper's own from and to calendars are set in
 * place, and entries are stored one tick apart. computeStatisticsData then fills helper.data with
 * counts, distances, durations, costs, volumes and odometer bounds.
 */
package me.dorleria.android.dashio.activity.statistics;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import me.dorleria.android.dashio.datamodel.FillupExpenseEntry;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.StoreTestBase;

import org.junit.Test;

public class StatsLocalModelHelperTest extends StoreTestBase {

    /**
     * One day in milliseconds: 86 400 000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private void addTrip(long start, int type, long departureOdometer, long arrivalOdometer) {
        TripEntry trip = db.createTrip(vehicle, user);
        trip.setEventTimestampStart(start);
        // Every trip lasts 1 800 000 ms, which is 30 minutes.
        trip.setEventTimestampEnd(start + 1800000);
        trip.setTripType(type);
        trip.setDepartureOdometer(departureOdometer);
        trip.setArrivalOdometer(arrivalOdometer);
        db.update(trip);
        tick();
    }

    private void addFillup(long start, int cost, long odometer) {
        FillupExpenseEntry fillup = db.createFillupExpense(vehicle, user);
        fillup.setEventTimestampStart(start);
        fillup.setCost(cost);
        // Every fill-up holds 40000 units of volume and is full, so the sums and the full-fill-up
        // span differ only in which fill-ups count.
        fillup.setVolume(40000);
        fillup.setOdometer(odometer);
        fillup.setFilledUp(true);
        db.update(fillup);
        tick();
    }

    @Test
    public void sumsTheVehiclesEntriesInsideTheRange() {
        CurrentEntryUtils.setCurrentVehicleId(context, vehicle.getInternalUniqueId());
        StatsLocalModelHelper helper = new StatsLocalModelHelper();
        // getDateFrom hands out the helper's own calendar, so setting it here moves the start of
        // the range.
        Calendar from = helper.getDateFrom();
        from.set(2020, Calendar.MARCH, 1, 0, 0, 0);
        helper.getDateTo().set(2020, Calendar.MARCH, 31, 23, 59, 59);
        long march = from.getTimeInMillis();

        // Only the trip a day before the month falls outside: business is 40000 + 10000 = 50000
        // over 2 × 1 800 000 ms, and private is 10000.
        addTrip(march + DAY, TripEntry.TRIP_TYPE_BUSINESS, 1000000, 1040000);
        addTrip(march + 2 * DAY, TripEntry.TRIP_TYPE_BUSINESS, 1040000, 1050000);
        addTrip(march + 3 * DAY, TripEntry.TRIP_TYPE_PRIVATE, 1050000, 1060000);
        addTrip(march - DAY, TripEntry.TRIP_TYPE_BUSINESS, 900000, 1000000);
        addFillup(march + DAY, 6000, 1000000);
        addFillup(march + 4 * DAY, 5000, 1600000);
        // The fill-up 40 days on lies past the month's end, leaving 6000 + 5000 = 11000 in cost
        // and 80000 in volume.
        addFillup(march + 40 * DAY, 9900, 2000000);

        helper.computeStatisticsData(context);
        StatisticsData data = helper.data;
        assertEquals(2, data.nBusinessTrips);
        assertEquals(50000, data.businessDistance);
        assertEquals(3600000, data.businessDuration);
        assertEquals(1, data.nPrivateTrips);
        assertEquals(10000, data.privateDistance);
        assertEquals(0, data.nOtherTrips);
        assertEquals(2, data.nFillupExpenses);
        assertEquals(11000, data.costFillupExpenses);
        assertEquals(80000, data.volumeFillupExpenses);
        // Only the later full fill-up's 40000 counts toward full-fill-up volume, with the earlier
        // one opening the span 1600000 − 1000000 = 600000.
        assertEquals(40000, data.volumeFullFillupExpenses);
        assertEquals(600000, data.distanceFullFillupExpenses);
        assertEquals(1000000, data.startOdometer);
        // The end odometer comes from the fill-up at 1600000, above any trip's arrival reading.
        assertEquals(1600000, data.endOdometer);
    }
}
