/*
 * Settings record for one owner, built on DatabaseEntry. The constructor replaces the superclass's
 * time-based id with "setting_" plus the lowercased owner, so an owner maps to the same settings
 * id whatever the creation time. It starts the current trip, fill-up, generic expense, vehicle and
 * trip-recording ids, the first day of week and the sync condition as empty strings. The distance,
 * currency, volume and fuel consumption units start as null. The rest are plain accessors, and
 * only getFirstDayOfWeek changes a stored null on a read.
 */
package me.dorleria.android.dashio.datamodel;

import java.util.Locale;

public class SettingsEntry extends DatabaseEntry {
    private static final String LOG_TAG = "hanx: " + SettingsEntry.class.getSimpleName();
    private String currentTripId;
    private String currentFillupExpenseId;
    private String currentGenericExpenseId;
    private String currentVehicleId;
    private String currentTripRecordingId;
    private String firstDayOfWeek;
    /**
     * The constructor does not set the unit fields, so their getters return null until the
     * matching setters run.
     */
    private String distanceUnit;
    private String currencyUnit;
    private String volumeUnit;
    private String syncCondition;
    private String fuelConsumptionUnit;

    public SettingsEntry(String creator, String owner, long internalTimestampCreated,
                         long internalTimestampUpdated) {
        super(INTERNAL_TYPE_SETTING, creator, owner, internalTimestampCreated,
                internalTimestampUpdated);
        // Example: owner "Bob" gives "setting_bob". A null owner has already thrown
        // NullPointerException inside super().
        String internalUniqueId = String.format(Locale.US, "%s_%s",
                INTERNAL_TYPE_SETTING, owner.toLowerCase(Locale.US));
        this.internalUniqueId = internalUniqueId;
        // These start as empty strings, not null. Their setters can still store null, and only
        // getFirstDayOfWeek replaces a null on a read.
        this.currentTripId = "";
        this.currentFillupExpenseId = "";
        this.currentGenericExpenseId = "";
        this.currentVehicleId = "";
        this.currentTripRecordingId = "";
        this.firstDayOfWeek = "";
        this.syncCondition = "";
    }

    public String getSyncCondition() {
        return syncCondition;
    }

    public void setSyncCondition(String syncCondition) {
        this.syncCondition = syncCondition;
    }

    public String getCurrencyUnit() {
        return currencyUnit;
    }

    public void setCurrencyUnit(String currency) {
        this.currencyUnit = currency;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public String getVolumeUnit() {
        return volumeUnit;
    }

    public void setVolumeUnit(String volumeUnit) {
        this.volumeUnit = volumeUnit;
    }

    public String getCurrentTripRecordingId() {
        return currentTripRecordingId;
    }

    public void setCurrentTripRecordingId(String currentTripRecordingId) {
        this.currentTripRecordingId = currentTripRecordingId;
    }

    public String getCurrentFillupExpenseId() {
        return currentFillupExpenseId;
    }

    public void setCurrentFillupExpenseId(String currentFillupExpenseId) {
        this.currentFillupExpenseId = currentFillupExpenseId;
    }

    public String getCurrentGenericExpenseId() {
        return currentGenericExpenseId;
    }

    public void setCurrentGenericExpenseId(String currentGenericExpenseId) {
        this.currentGenericExpenseId = currentGenericExpenseId;
    }

    public String getCurrentVehicleId() {
        return currentVehicleId;
    }

    public void setCurrentVehicleId(String currentVehicleId) {
        this.currentVehicleId = currentVehicleId;
    }

    public String getCurrentTripId() {
        return currentTripId;
    }

    public void setCurrentTripId(String currentTripId) {
        this.currentTripId = currentTripId;
    }

    public String getFirstDayOfWeek() {
        // Needed because setFirstDayOfWeek accepts null. The "" is stored, so later reads also
        // return it.
        if (firstDayOfWeek == null) {
            firstDayOfWeek = "";
        }
        return firstDayOfWeek;
    }

    public void setFirstDayOfWeek(String firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    public String getFuelConsumptionUnit() {
        return fuelConsumptionUnit;
    }

    public void setFuelConsumptionUnit(String fuelConsumptionUnit) {
        this.fuelConsumptionUnit = fuelConsumptionUnit;
    }
}
