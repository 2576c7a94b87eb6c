/*
 * Generic expense record built on DatabaseEntry with type tag "expense". The constructor lets the
 * superclass derive the id from that tag, the creation time and the owner, then stores the event
 * time, location, vendor, cost, odometer and notes. Its fields match FillupExpenseEntry without
 * volume, price and the two fill flags, but the two classes share no code beyond DatabaseEntry.
 * The other methods read or replace single fields, and only getVendor changes state on a read.
 */
package me.dorleria.android.dashio.datamodel;

public class GenericExpenseEntry extends DatabaseEntry {
    private static final String LOG_TAG = "hanx: " + GenericExpenseEntry.class
            .getSimpleName();
    private long eventTimestampStart;
    /**
     * Coordinates are held as long, so a fractional degree value must be converted by the caller
     * before it is passed in.
     */
    private long eventLatitude;
    private long eventLongitude;
    private String vendor;
    private int cost;
    private long odometer;
    private String notes;

    public GenericExpenseEntry(String creator, String owner, long internalTimestampCreated,
                               long internalTimestampUpdated, int cost, long eventLatitude, long eventLongitude,
                               long eventTimestampStart, String notes, long odometer, String vendor) {
        // super() runs first and builds the id, so a null owner throws NullPointerException before
        // any field here is set.
        super(INTERNAL_TYPE_GENERIC_EXPENSE, creator, owner, internalTimestampCreated, internalTimestampUpdated);
        this.cost = cost;
        this.eventLatitude = eventLatitude;
        this.eventLongitude = eventLongitude;
        this.eventTimestampStart = eventTimestampStart;
        this.notes = notes;
        this.odometer = odometer;
        this.vendor = vendor;
    }

    public String getVendor() {
        // A null vendor is replaced with "" and stored, so later reads also return "". The
        // constructor and setVendor still accept null.
        if (vendor == null) {
            vendor = "";
        }
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public long getEventLatitude() {
        return eventLatitude;
    }

    public void setEventLatitude(long eventLatitude) {
        this.eventLatitude = eventLatitude;
    }

    public long getEventLongitude() {
        return eventLongitude;
    }

    public void setEventLongitude(long eventLongitude) {
        this.eventLongitude = eventLongitude;
    }

    public long getEventTimestampStart() {
        return eventTimestampStart;
    }

    public void setEventTimestampStart(long eventTimestampStart) {
        this.eventTimestampStart = eventTimestampStart;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public long getOdometer() {
        return odometer;
    }

    public void setOdometer(long odometer) {
        this.odometer = odometer;
    }
}
