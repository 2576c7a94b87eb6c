/*
 * Holds a user record as a DatabaseEntry. The constructor sets the type, creator, owner and
 * timestamps through the superclass, then overwrites the superclass's id with the supplied one and
 * sets the name and e-mail. Email is read-only after construction. The names, token time, app
 * version code and the preference strings each have a plain getter and setter with no checks.
 */
package me.dorleria.android.dashio.datamodel;

/**
 * The app's user, stored with type "user". It keeps the unique id it is given. The unit fields,
 * the sync condition included, start null until the preferences fill them.
 */
public class UserEntry extends DatabaseEntry {
    private static final String LOG_TAG = "hanx: " + UserEntry.class
            .getSimpleName();
    private String email;
    private String firstName;
    private String lastName;
    /**
     * tokenTimestamp and androidAppVersionCode are primitives, so they start at 0 rather than null
     * until set.
     */
    private long tokenTimestamp;
    private int androidAppVersionCode;
    private String currencyUnit;
    private String distanceUnit;
    private String volumeUnit;
    private String fuelConsumptionUnit;
    private String firstDayOfWeek;
    /**
     * syncCondition and allowDriveMonitoring are Strings, not booleans, so whatever text the
     * preferences write is kept verbatim and callers must compare text.
     */
    private String syncCondition;
    private String allowDriveMonitoring;

    /**
     * email, firstName, lastName and internalUniqueId are all Strings, so a call with them in the
     * wrong order compiles without complaint.
     */
    public UserEntry(String creator, String owner, long internalTimestampCreated,
                     long internalTimestampUpdated, String email, String firstName, String lastName,
                     String internalUniqueId) {
        // INTERNAL_TYPE_USER is passed fixed, so every instance is stored under the user type.
        super(INTERNAL_TYPE_USER, creator, owner, internalTimestampCreated, internalTimestampUpdated);
        // Replaces the id set by the superclass: the user id is the one given, e.g. from sign-in.
        this.internalUniqueId = internalUniqueId;
        // Email has no setter, so changing it means building a new UserEntry.
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Setters store the value as given, null included, with no trimming or validation.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public long getTokenTimestamp() {
        return tokenTimestamp;
    }

    public void setTokenTimestamp(long tokenTimestamp) {
        this.tokenTimestamp = tokenTimestamp;
    }

    public int getAndroidAppVersionCode() {
        return androidAppVersionCode;
    }

    public void setAndroidAppVersionCode(int androidAppVersionCode) {
        this.androidAppVersionCode = androidAppVersionCode;
    }

    public String getCurrencyUnit() {
        return currencyUnit;
    }

    public void setCurrencyUnit(String currencyUnit) {
        this.currencyUnit = currencyUnit;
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

    public String getFuelConsumptionUnit() {
        return fuelConsumptionUnit;
    }

    public void setFuelConsumptionUnit(String fuelConsumptionUnit) {
        this.fuelConsumptionUnit = fuelConsumptionUnit;
    }

    public String getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    public void setFirstDayOfWeek(String firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    public String getSyncCondition() {
        return syncCondition;
    }

    public void setSyncCondition(String syncCondition) {
        this.syncCondition = syncCondition;
    }

    public String getAllowDriveMonitoring() {
        return allowDriveMonitoring;
    }

    public void setAllowDriveMonitoring(String allowDriveMonitoring) {
        this.allowDriveMonitoring = allowDriveMonitoring;
    }
}
