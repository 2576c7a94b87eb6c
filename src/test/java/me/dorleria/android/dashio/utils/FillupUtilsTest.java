/*
 * Tests FillupUtils on fillups stored through StoreTestBase. One test checks fuel consumption over
 * the latest full-to-full run of fillups. The other checks that FillupComparable treats two
 * fillups with the same start time and 5000 value as equal in both directions.
 */
package me.dorleria.android.dashio.utils;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import me.dorleria.android.dashio.datamodel.FillupExpenseEntry;

import org.junit.Test;

public class FillupUtilsTest extends StoreTestBase {

    /**
     * Ticks first so each fillup gets its own creation-time id, and returns the entry that update
     * gives back.
     */
    private FillupExpenseEntry fillup(long odometer, int volume, boolean full) {
        tick();
        FillupExpenseEntry entry = db.createFillupExpense(vehicle, user);
        entry.setOdometer(odometer);
        entry.setVolume(volume);
        entry.setFilledUp(full);
        return db.update(entry);
    }

    @Test
    public void fuelConsumptionOfTheLatestFullToFullSequence() {
        setKilometerLiter();
        fillup(10000, 40000, true);
        fillup(60000, 20000, false);
        fillup(110000, 30000, true);
        Vector<FillupExpenseEntry> entries = new Vector<FillupExpenseEntry>(
                db.getFillupExpenseEntriesFromOwner(vehicle.getInternalUniqueId(), 0));

        FillupUtils.FuelStatisticsData data = new FillupUtils(context).getLatestFuelConsumption(entries);
        // Traced: the run spans the two full fillups, 110000 - 10000 = 100000 m, and counts the
        // volumes after the first full one, 20000 + 30000 = 50000 mL; that reads as 50.00 l/100
        // km.
        assertEquals(100000, data.distance);
        assertEquals(50000, data.volume);
        assertEquals(0.0f, data.estimatedError, 0.0f);
        assertEquals("50.00", new UnitUtils(context).getFuelConsumptionAsString(data.volume, data.distance));
    }

    @Test
    public void equalFillupsCompareAsEqual() {
        FillupExpenseEntry a = fillup(5000, 1, true);
        FillupExpenseEntry b = new FillupExpenseEntry("x", "v", 0, 0, 0, 0, 0, a.getEventTimestampStart(),
                true, false, "", 5000, 0, "", 0);
        // FillupComparable is an inner class, so it is made through a FillupUtils instance.
        FillupUtils.FillupComparable comparable = new FillupUtils(context).new FillupComparable();
        assertEquals(0, comparable.compare(a, b));
        assertEquals(0, comparable.compare(b, a));
    }
}
