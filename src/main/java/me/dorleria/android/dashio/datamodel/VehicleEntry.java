package me.dorleria.android.dashio.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A vehicle, stored with type "vehicle". The owner may share it with co-owners, listed by user id.
 * The odometer is in meters and the last known coordinates in microdegrees.
 */
public class VehicleEntry extends DatabaseEntry {
    private static final String LOG_TAG = "hanx: " + VehicleEntry.class
            .getSimpleName();
    private String licensePlate;
    private String make;
    private String model;
    private int year;
    private long odometer;
    private long lastKnownLatitude;
    private long lastKnownLongitude;
    private List<String> coowners;

    public VehicleEntry(String creator, String owner, long internalTimestampCreated,
                        long internalTimestampUpdated, String licensePlate, String make, String model,
                        int year, long odometer) {
        super(INTERNAL_TYPE_VEHICLE, creator, owner, internalTimestampCreated, internalTimestampUpdated);
        this.licensePlate = licensePlate;
        this.make = make;
        this.model = model;
        this.year = year;
        this.odometer = odometer;
        this.coowners = new ArrayList<String>();
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public long getOdometer() {
        return odometer;
    }

    public void setOdometer(long odometer) {
        this.odometer = odometer;
    }

    public long getLastKnownLatitude() {
        return lastKnownLatitude;
    }

    public long getLastKnownLongitude() {
        return lastKnownLongitude;
    }

    /**
     * A missing list, as read from data without the key, becomes an empty one and is stored, so
     * the getter never returns null and callers may add to it.
     */
    public List<String> getCoowners() {
        if (coowners == null) {
            coowners = new ArrayList<String>();
        }
        return coowners;
    }

    public void setCoowners(List<String> coowners) {
        this.coowners = coowners;
    }
}
