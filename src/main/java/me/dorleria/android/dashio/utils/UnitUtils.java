package me.dorleria.android.dashio.utils;

import android.content.Context;

import java.util.Currency;
import java.util.Locale;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.UserEntry;

/**
 * A wrapper class for unit calculations and conversions based on the units stored in the user's
 * database entry.
 */
public final class UnitUtils {
    private static final String LOG_TAG = "hanx: " + UnitUtils.class.getSimpleName();
    Context mContext;
    // We also need references to other relevant class-members in order to get user entries and be
    // able to update them.
    private DatabaseUtils databaseUtils;

    /**
     * Constructor; Needs only a context as parameter. Sets the DatabaseUtils instance.
     *
     * @param context Context from which this instantiation is called. For example the Activity
     *                which will be manipulated by UnitUtils.
     */
    public UnitUtils(Context context) {
        mContext = context;
        // Every getter below reads the user entry from databaseUtils on each call, so unit changes
        // in the database show up without recreating this object.
        databaseUtils = DatabaseUtils.getInstance(mContext);
    }

    /**
     * Return time in milliseconds as string of hours and minutes, e.g. " 5:30" or "12:15"
     *
     * @param timeInMilliseconds Time in milliseconds
     * @return The time as string of hours (space padded) and minutes (zero padded)
     */
    public static String getTimeString(int timeInMilliseconds) {
        int milliseconds = timeInMilliseconds;
        // Integer division drops seconds and milliseconds; 5,400,000 ms becomes 90 minutes.
        milliseconds = milliseconds / 1000 / 60;
        int minutes = milliseconds % 60;
        milliseconds = milliseconds / 60;
        // Hours wrap at 24, so whole days are lost and 25 hours shows as " 1:00".
        int hours = milliseconds % 24;

        // The "%2d" width pads single-digit hours with a space so the colon keeps its column; 90
        // minutes gives " 1:30".
        return String.format("%2d:%02d", hours, minutes);
    }

    /**
     * Return the user's currency unit.
     *
     * @return A String representing the 3-letter currency unit as ISO 4217 e.g. "USD" or "SEK"
     */
    public String getCurrencyUnit() {
        return databaseUtils.getUserEntry().getCurrencyUnit();
    }

    /**
     * Return the user's distance unit.
     *
     * @return A String representing the user's distance unit.
     * Use getDistanceUnitShort to get the short form (km or mi).
     */
    public String getDistanceUnit() {
        return databaseUtils.getUserEntry().getDistanceUnit();
    }

    /**
     * Return the user's volume unit.
     *
     * @return A String representing the user's volume unit.
     * Use getVolumeUnitShort to get the short form.
     */
    public String getVolumeUnit() {
        return databaseUtils.getUserEntry().getVolumeUnit();
    }

    /**
     * Return the user's fuel consumption unit.
     *
     * @return A String representing the user's fuel consumption unit, either volume per distance
     * or distance per volume. Use getFuelConsumptionUnitShort to get the short form.
     */
    public String getFuelConsumptionUnit() {
        return databaseUtils.getUserEntry().getFuelConsumptionUnit();
    }

    /**
     * Return the user's fuel consumption unit as string. This is the combined form of distance
     * unit and volume unit.
     *
     * @return A String representing the user's fuel consumption unit in short form e.g.
     * "l/100 km" for volume per distance, or distance unit / volume unit for distance per volume.
     * Use getFuelConsumptionUnit to get the text representation of the user's fuel consumption
     * unit.
     */
    public String getFuelConsumptionUnitShort() {
        UserEntry userEntry;
        String fuelConsumptionUnit;

        userEntry = databaseUtils.getUserEntry();
        fuelConsumptionUnit = userEntry.getFuelConsumptionUnit();
        // Any value other than distance per volume, including an unknown one, takes the volume per
        // 100 distance form. An unknown distance or volume unit leaves its part of the label
        // empty.
        if (fuelConsumptionUnit.equalsIgnoreCase(
                mContext.getResources().getString(R.string.distance_per_volume))) {
            return String.format(
                    "%s/%s",
                    getDistanceUnitShort(),
                    getVolumeUnitShort());
        } else {
            return String.format(
                    "%s/%d %s",
                    getVolumeUnitShort(),
                    100,
                    getDistanceUnitShort());
        }
    }

    /**
     * Returns the fuel consumption as string. This is done by rounding the given volume and
     * distance, depending on increments set in the roundFromMeters() and roundFromLiters() methods.
     * It's then returned in the user's units with only 2 decimal places.
     *
     * @param volume   The volume consumed in order to clear the given distance
     * @param distance The distance covered by the given volume of fuel
     * @return A string representing the fuel consumption. It's rounded and in formatted form
     */
    public String getFuelConsumptionAsString(int volume, int distance) {
        String result;
        double convertedVolume;
        double convertedDistance;
        double consumption;

        // Both values zero get the undefined text, as does a divisor below that rounds to zero.
        // Otherwise both values are rounded in the user's units before dividing.
        if (volume == 0 && distance == 0) {
            result = mContext.getResources().getString(R.string.data_undefined);
        } else {
            // With liter and kilometer as units, volume 55 rounds to 60 and distance 1234 rounds
            // to 1200. That gives 0.05, shown as "5.00" per 100 or "20.00" when inverted.
            convertedVolume = roundFromLiters(volume);
            convertedDistance = roundFromMeters(distance);
            consumption = convertedVolume / convertedDistance;

            // This is the same unit test as in getFuelConsumptionUnitShort, so the number always
            // matches its label. String.format uses the default locale, so the decimal separator
            // can be a comma.
            if (databaseUtils.getUserEntry().getFuelConsumptionUnit().equalsIgnoreCase(
                    mContext.getResources().getString(R.string.distance_per_volume))) {
                // Invert volume per distance to get distance per volume.
                result = convertedVolume == 0 ? mContext.getResources().getString(R.string.data_undefined) : String.format("%.2f", 1.0 / consumption);
            } else {
                // Multiply by 100 to get volume per 100 distance units.
                result = convertedDistance == 0 ? mContext.getResources().getString(R.string.data_undefined) : String.format("%.2f", consumption * 100.0);
            }
        }

        return result;
    }

    /**
     * Return the user's distance unit in short form.
     *
     * @return A String representing the user's distance unit in short form e.g. "km" or "mi".
     * Use getDistanceUnit to get the long form (kilometer or mile).
     */
    public String getDistanceUnitShort() {
        String result;
        String distanceUnit;

        distanceUnit = getDistanceUnit();
        // The stored unit is matched case-insensitively against the localized long names. Anything
        // else yields an empty string rather than null.
        if (distanceUnit.equalsIgnoreCase(
                mContext.getResources().getString(R.string.kilometer))) {
            result = mContext.getResources().getString(R.string.kilometer_short);
        } else if (distanceUnit.equalsIgnoreCase(
                mContext.getResources().getString(R.string.mile))) {
            result = mContext.getResources().getString(R.string.mile_short);
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Return the user's volume unit in short form.
     *
     * @return A String representing the user's volume unit in short form e.g. "l" or "gal".
     * Use getVolumeUnit to get the long form (liter or gallon).
     */
    public String getVolumeUnitShort() {
        String result;
        String volumeUnit;

        volumeUnit = getVolumeUnit();
        // The stored unit is matched case-insensitively against the localized long names. Anything
        // else yields an empty string.
        if (volumeUnit.equalsIgnoreCase(
                mContext.getResources().getString(R.string.liter))) {
            result = mContext.getResources().getString(R.string.liter_short);
        } else if (volumeUnit.equalsIgnoreCase(
                mContext.getResources().getString(R.string.gallon_imperial))) {
            result = mContext.getResources().getString(R.string.gallon_imperial_short);
        } else if (volumeUnit.equalsIgnoreCase(
                mContext.getResources().getString(R.string.gallon_us))) {
            result = mContext.getResources().getString(R.string.gallon_us_short);
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Returns the user's speed unit.
     * The speed unit follows the user's distance unit for kilometers and miles.
     *
     * @return A String representing the user's speed unit e.g. "km/h" or "mph".
     */
    public String getSpeedUnit() {
        String result;
        String distanceUnit;

        distanceUnit = getDistanceUnit();
        // The speed labels are fixed literals and are not read from resources, unlike the short
        // distance units.
        if (distanceUnit.equalsIgnoreCase(
                mContext.getResources().getString(R.string.kilometer))) {
            result = "km/h";
        } else if (distanceUnit.equalsIgnoreCase(
                    mContext.getResources().getString(R.string.mile))) {
                result = "mph";
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Returns the user's acceleration unit.
     *
     * @return A String representing the user's acceleration unit which is "g".
     */
    public String getAccelerationUnit() {
        return "g";
    }

    /**
     * Formats the raw float value of acceleration to a readable version with two decimal places and
     * acceleration unit appended at the end.
     *
     * @param accelerationVector3D Acceleration as float. This is a raw value and has to be
     *                             multiplied with the proper accelerationConversionFactor.
     *                             Use getAccelerationConversionFactor.
     * @return A formatted string e.g. "0.18 g"
     */
    public String getAccelerationAsStringWithUnit(final float accelerationVector3D) {
        // For 1.765 m/s², multiplying by 1/9.80665 gives about 0.17998, shown as "0.18 g".
        return String.format("%.2f %s",
                              (double) getAccelerationConversionFactor() * accelerationVector3D,
                              getAccelerationUnit());
    }

    /**
     * Returns the factor by which the current speed should be multiplied.
     *
     * @return km/h returns 3.6, miles returns 2.2369363, otherwise 1
     */
    public float getSpeedConversionFactor() {
        float result;
        String distanceUnit;

        // The factors convert from m/s, so 10 m/s gives 36 km/h or about 22.37 mph. An unmatched
        // unit keeps the factor at 1 and leaves the value in m/s.
        result = 1;

        distanceUnit = getDistanceUnit();
        if (distanceUnit.equalsIgnoreCase(
                mContext.getResources().getString(R.string.kilometer))) {
            result = 3.6f;
        }  else if (distanceUnit.equalsIgnoreCase(
                    mContext.getResources().getString(R.string.mile))) {
                result = 2.2369363f;
        }

        return result;
    }

    /**
     * Returns the factor by which the current acceleration should be multiplied.
     * The acceleration is given in m/(s^2) and is converted to multiples of the standard
     * gravity (9.80665 m/(s^2)).
     *
     * @return 1 / g =~ 0.10197162
     */
    public float getAccelerationConversionFactor() {
        // The division is done in double and narrowed to float once, giving about 0.10197162.
        return (float) (1 / 9.80665);
    }

    /**
     * Checks whether the stored settings version is the latest one (0).
     *
     * @return true, if the stored settings version is the latest one; false otherwise
     */
    public boolean doesUserHaveLatestSettingsVersion() {
        boolean returnValue;

        returnValue = true;

        // A missing preference reads as -1 and so counts as out of date. Any stored value other
        // than 0 also counts as out of date.
        if (PreferencesUtils.getInt(mContext, R.string.settings_version_key, -1) != 0) {
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * Checks whether the user has all units set in the database.
     * This is the case if all his settings have already been set.
     *
     * @return true if the user has all units set in the database; false otherwise.
     */
    public boolean doesUserHaveUnits() {
        UserEntry userEntry;
        boolean hasUnitsReturnValue;

        userEntry = databaseUtils.getUserEntry();
        hasUnitsReturnValue = true;

        // Each check is a separate if rather than else-if, so every field is examined. A single
        // null makes the result false.
        if (userEntry.getAllowDriveMonitoring() == null) {
            hasUnitsReturnValue = false;
        } if (userEntry.getCurrencyUnit() == null) {
            hasUnitsReturnValue = false;
        } if (userEntry.getDistanceUnit() == null) {
            hasUnitsReturnValue = false;
        } if (userEntry.getVolumeUnit() == null) {
            hasUnitsReturnValue = false;
        } if (userEntry.getFirstDayOfWeek() == null) {
            hasUnitsReturnValue = false;
        } if (userEntry.getSyncCondition() == null) {
            hasUnitsReturnValue = false;
        } if (userEntry.getFuelConsumptionUnit() == null) {
            hasUnitsReturnValue = false;
        }

        // The return value will be true only if none of the units above is missing.
        return hasUnitsReturnValue;
    }

    /**
     * Takes the given settings from SharedPreferences and sets the default values of the database
     * for the current user. Missing preferences are replaced by locale based defaults.
     */
    public void setDefaultUserUnits() {
        UserEntry     userEntry;
        Locale        locale;
        String        preferenceValue;

        // The device locale supplies the fallbacks whenever the matching preference is empty.
        locale = mContext.getResources().getConfiguration().locale;

        userEntry = databaseUtils.getUserEntry();

        // Fuel consumption unit
        preferenceValue = PreferencesUtils.getString(mContext, R.string.fuel_consumption_unit_key, "");

        // Each field is filled only while it is null in the entry, so existing values are never
        // overwritten. A non-empty preference always wins over the locale guess.
        if (userEntry.getFuelConsumptionUnit() == null) {
            if (preferenceValue.equalsIgnoreCase("")) {
                // We couldn't retrieve default values.
                // We're going to improvise.
                if (locale.getCountry().equals("SE")) {
                    // Only Sweden defaults to volume per distance. Every other country, including
                    // an empty country code, gets distance per volume.
                    preferenceValue =
                            mContext.getResources().getString(R.string.volume_per_distance);
                } else {
                    preferenceValue =
                            mContext.getResources().getString(R.string.distance_per_volume);
                }
            }
            userEntry.setFuelConsumptionUnit(preferenceValue);
            // The entry is passed to update after each field rather than once at the end. Fields
            // filled before a later exception have therefore already been handed over.
            databaseUtils.update(userEntry);
        }

        // Currency
        preferenceValue = PreferencesUtils.getString(mContext, R.string.currency_unit_key, "");

        if (userEntry.getCurrencyUnit() == null) {
            // Currency.getInstance(locale) throws IllegalArgumentException when the locale's
            // country is not a supported ISO 3166 code, such as an empty one, and returns null
            // for a country without a currency. Either leaves the currency empty.
            if (preferenceValue.equalsIgnoreCase("")) {
                // We couldn't retrieve default values.
                // We're going to improvise.
                try {
                    Currency currency = Currency.getInstance(locale);
                    preferenceValue = currency.getCurrencyCode();
                } catch (Exception exc) {
                    // locale without a currency
                }
            }
            userEntry.setCurrencyUnit(preferenceValue);
            databaseUtils.update(userEntry);
        }

        // Distance unit
        preferenceValue = PreferencesUtils.getString(mContext, R.string.distance_unit_key, "");

        if (userEntry.getDistanceUnit() == null) {
            // Only GB and US default to miles. The volume fallback below splits them into imperial
            // and US gallons.
            if (preferenceValue.equalsIgnoreCase("")) {
                // We couldn't retrieve default values.
                // We're going to improvise.
                if (locale.getCountry().equals("GB")) {  // Great Britain
                    preferenceValue =
                             mContext.getResources().getString(R.string.mile);
                } else if (locale.getCountry().equals("US")) {  // United_States
                    preferenceValue =
                                 mContext.getResources().getString(R.string.mile);
                } else {
                    preferenceValue =
                             mContext.getResources().getString(R.string.kilometer);
                }
            }
            userEntry.setDistanceUnit(preferenceValue);
            databaseUtils.update(userEntry);
        }

        // Volume unit
        preferenceValue = PreferencesUtils.getString(mContext, R.string.volume_unit_key, "");

        if (userEntry.getVolumeUnit() == null) {
            if (preferenceValue.equalsIgnoreCase("")) {
                // We couldn't retrieve default values.
                // We're going to improvise.
                if (locale.getCountry().equals("GB")) {  // Great Britain
                        preferenceValue =
                                 mContext.getResources().getString(R.string.gallon_imperial);
                } else if (locale.getCountry().equals("US")) {  // United_States
                        preferenceValue =
                                     mContext.getResources().getString(R.string.gallon_us);
                } else {
                        preferenceValue =
                                     mContext.getResources().getString(R.string.liter);
                }
            }
            userEntry.setVolumeUnit(preferenceValue);
            databaseUtils.update(userEntry);
        }

        // First Day of Week
        preferenceValue = PreferencesUtils.getString(mContext, R.string.first_day_of_week_key, "");

        if (userEntry.getFirstDayOfWeek() == null) {
            if (preferenceValue.equalsIgnoreCase("")) {
                // We couldn't retrieve default values.
                // We're going to improvise.
                preferenceValue = mContext.getResources().getString(R.string.locale_default);
            }
            userEntry.setFirstDayOfWeek(preferenceValue);
            databaseUtils.update(userEntry);
        }

        // Approve synchronization only for the given condition
        preferenceValue = PreferencesUtils.getString(mContext, R.string.synchronization_key, "");

        if (userEntry.getSyncCondition() == null) {
            if (preferenceValue.equalsIgnoreCase("")) {
                // We couldn't retrieve default values.
                // We're going to improvise.
                preferenceValue = mContext.getResources().getString(R.string.wifi_or_mobile);
            }
            userEntry.setSyncCondition(preferenceValue);
            databaseUtils.update(userEntry);
        }

        // Start active drive monitoring
        preferenceValue = PreferencesUtils.getString(mContext, R.string.active_drive_monitoring_key, "");

        if (userEntry.getAllowDriveMonitoring() == null) {
            if (preferenceValue.equalsIgnoreCase("")) {
                // We couldn't retrieve default values.
                // We're going to improvise.
                preferenceValue = mContext.getResources().getString(R.string.enabled);
            }
            userEntry.setAllowDriveMonitoring(preferenceValue);
            databaseUtils.update(userEntry);
        }
    }

    /*
     * Methods to convert distance units to meters.
     */

    /**
     * Takes a distance value and converts it to meters.
     * The units are taken from the user's values in the database.
     *
     * @param distance Distance in mi or km
     * @return Distance as meters
     */
    public int convertToMeters(int distance) {
        int result;
        String distanceUnit;

        // Unknown units are marked by returning -1.
        result = -1;

        // Units are compared with equals here, so unlike the short-form lookups the stored value
        // must match the resource string's case exactly. Any other value returns -1.
        distanceUnit = getDistanceUnit();

        // Math.ceil rounds any fraction up, so 1000 gives 1609.34, returned as 1610.
        if (distanceUnit.equals(
                mContext.getResources().getString(R.string.mile))) {
            // Distance is in mile
            result = (int) Math.ceil(distance / 0.621371192237);
        } else if (distanceUnit.equals(
                mContext.getResources().getString(R.string.kilometer))) {
            // Distance is in kilometers
            result = distance;
        }
        return result;
    }

    /**
     * Takes a distance value and converts it from meters.
     * The units are taken from the user's values in the database.
     *
     * @param distance Distance in meters
     * @return Distance in mi or km
     */
    public long convertFromMeters(long distance) {
        long result;
        String distanceUnit;

        // Unknown units are marked by returning -1.
        result = -1;

        distanceUnit = getDistanceUnit();

        // 1000 times 0.621371192237 is 621.37, rounded up to 622. The same exact-case match as in
        // convertToMeters applies.
        if (distanceUnit.equals(
                mContext.getResources().getString(R.string.mile))) {
            // Distance is in mile
            result = (int) Math.ceil(distance * 0.621371192237);
        } else if (distanceUnit.equals(
                mContext.getResources().getString(R.string.kilometer))) {
            // Distance is in kilometers
            result = distance;
        }
        return result;
    }

    /**
     * round(1284, 100) is 1200. Division truncates toward zero, so round(-150, 100) is -100, and a
     * roundingBase of 0 throws ArithmeticException.
     */
    public long round(long parameter, int roundingBase) {
        // Truncates the value down to a multiple of roundingBase; -1 marks an invalid value and
        // is passed through.
        long result;
        if (parameter != -1) {
            result = (parameter / roundingBase) * roundingBase;
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Converts a distance from meters to the user's distance unit and rounds it to the nearest
     * multiple of 100.
     *
     * @param distance Distance in meters
     * @return Rounded distance in the user's distance unit, or -1 for an unknown unit
     */
    public long roundFromMeters(long distance) {
        // With kilometer as unit, 1234 becomes 1284 and then 1200. The -1 from an unknown unit
        // passes through both round calls unchanged.
        final long roundBase = 100;
        long result;

        // Adding half of the rounding base before truncating rounds to the nearest multiple.
        distance = convertFromMeters(distance);
        distance = round(distance == -1 ? -1 : distance + 50, (int) roundBase);
        result = round(distance, (int) roundBase);

        return result;
    }

    /*
     * Methods to convert volume units to liters.
     */

    /**
     * Takes a volume value and converts it to liters.
     * The units are taken from the user's values in the database.
     *
     * @param volume Volume in US Gallons, Imperial Gallons or Liters
     * @return Volume as Liters
     */
    public int convertToLiters(int volume) {
        // Volume should be in US Gallons, Imperial Gallons or Liters.
        // Will return volume in Liters.

        int result;
        String volumeUnit;

        // Unknown units are marked by returning -1.
        result = -1;

        volumeUnit = getVolumeUnit();

        // 10 US gallons give 37.85, rounded up to 38. The same exact-case match as in
        // convertToMeters applies.
        if (volumeUnit.equals(
                mContext.getResources().getString(R.string.gallon_us))) {
            // Volume is in US Gallons (1 Gal = 3.78541178 Liters).
            result = (int) Math.ceil(volume * 3.78541178);
        } else if (volumeUnit.equals(
                mContext.getResources().getString(R.string.gallon_imperial))) {
            // Volume is in Imperial Gallons (1 Gal = 4.54609188 Liters).
            result = (int) Math.ceil(volume * 4.54609188);
        } else if (volumeUnit.equals(
                mContext.getResources().getString(R.string.liter))) {
            // Volume is in Liters.
            result = volume;
        }
        return result;
    }

    /**
     * Takes a volume value and converts it from liters.
     * The units are taken from the user's values in the database.
     *
     * @param volume Volume in Liters
     * @return Volume in US Gallons, Imperial Gallons or Liters
     */
    public long convertFromLiters(long volume) {
        // Volume should be in Liters.
        // Will return volume in US Gallons, Imperial Gallons or Liters.

        long result;
        String volumeUnit;

        // Unknown units are marked by returning -1.
        result = -1;

        volumeUnit = getVolumeUnit();

        // 38 liters give 10.04 US gallons, rounded up to 11.
        if (volumeUnit.equals(
                mContext.getResources().getString(R.string.gallon_us))) {
            // Volume is in US Gallons (1 Gal = 3.78541178 Liters).
            result = (int) Math.ceil(volume / 3.78541178);
        } else if (volumeUnit.equals(
                mContext.getResources().getString(R.string.gallon_imperial))) {
            // Volume is in Imperial Gallons (1 Gal = 4.54609188 Liters).
            result = (int) Math.ceil(volume / 4.54609188);
        } else if (volumeUnit.equals(
                mContext.getResources().getString(R.string.liter))) {
            // Volume is in Liters.
            result = volume;
        }
        return result;
    }

    /**
     * Converts a volume from liters to the user's volume unit and rounds it to the nearest
     * multiple of 10.
     *
     * @param volume   Volume in liters
     * @return Rounded volume in the user's volume unit, or -1 for an unknown unit
     */
    public long roundFromLiters(long volume) {
        // With liter as unit, 43 becomes 48 and then 40, while 45 becomes 50 and stays 50.
        final int roundBase = 10;
        long result;

        // Adding half of the rounding base before truncating rounds to the nearest multiple.
        volume = convertFromLiters(volume);
        volume = round(volume == -1 ? -1 : volume + 5, roundBase);
        result = round(volume, roundBase);

        return result;
    }

}  // UnitUtils
