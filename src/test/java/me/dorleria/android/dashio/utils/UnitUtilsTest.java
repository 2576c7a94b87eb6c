/*
 * Tests UnitUtils under the unit settings that StoreTestBase stores for the user. It covers short
 * labels, conversion from meters and milliliters into thousandths of the user's unit and back,
 * rounding, undefined consumption, and default units for a locale without a country.
 */
package me.dorleria.android.dashio.utils;

import static org.junit.Assert.assertEquals;

import me.dorleria.android.dashio.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class UnitUtilsTest extends StoreTestBase {

    @Test
    public void convertsAndLabelsKilometersAndLiters() {
        setKilometerLiter();
        UnitUtils units = new UnitUtils(context);
        assertEquals("km", units.getDistanceUnitShort());
        assertEquals("l/100 km", units.getFuelConsumptionUnitShort());
        assertEquals(1234, units.convertFromMeters(1234));
        // 1234 m is 1.234 km, which rounds to one decimal as 1.2, so 1200; 45 mL is 0.045 l, which
        // rounds to two decimals as 0.05, so 50.
        assertEquals(1200, units.roundFromMeters(1234));
        assertEquals(50, units.roundFromLiters(45));
    }

    @Test
    public void convertsAndLabelsMilesAndGallons() {
        setUnits(R.string.mile, R.string.gallon_us, R.string.distance_per_volume);
        UnitUtils units = new UnitUtils(context);
        assertEquals("mi/gal (US)", units.getFuelConsumptionUnitShort());
        assertEquals("mph", units.getSpeedUnit());
        assertEquals(1610, units.convertToMeters(1000));
        assertEquals(1000, units.convertFromMeters(1609));
        // 10 thousandths of a US gallon is about 37.85 mL, returned as 38.
        assertEquals(38, units.convertToLiters(10));
    }

    @Test
    public void roundsMilesAndGallonsToTheNearestStep() {
        setUnits(R.string.mile, R.string.gallon_us, R.string.distance_per_volume);
        UnitUtils units = new UnitUtils(context);
        // 1706 m = 1.060 mi, 3808 mL = 1.006 gal
        assertEquals(1100, units.roundFromMeters(1706));
        assertEquals(1010, units.roundFromLiters(3808));
    }

    @Test
    public void consumptionOverADivisorRoundingToZeroIsUndefined() {
        setKilometerLiter();
        UnitUtils units = new UnitUtils(context);
        String undefined = context.getString(R.string.data_undefined);
        // Volume per distance divides by distance, and 40 m is 0.04 km, which rounds to 0.0;
        // distance per volume divides by volume, and 4 mL rounds to 0.00 l.
        assertEquals(undefined, units.getFuelConsumptionAsString(5000, 40));
        setUnits(R.string.kilometer, R.string.liter, R.string.distance_per_volume);
        assertEquals(undefined, units.getFuelConsumptionAsString(4, 100000));
    }

    @Test
    @Config(qualifiers = "en")
    public void defaultUnitsAreSetForALocaleWithoutCountry() {
        new UnitUtils(context).setDefaultUserUnits();
        assertEquals("", db.getUserEntry().getCurrencyUnit());
        assertEquals(context.getString(R.string.kilometer), db.getUserEntry().getDistanceUnit());
    }
}
