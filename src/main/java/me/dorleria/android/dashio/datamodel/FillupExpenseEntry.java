/*
 * Fill-up expense record built on DatabaseEntry with type tag "fillup". The constructor passes the
 * shared fields to the superclass, which derives the id from that tag, the creation time and the
 * owner. It then stores the event time, location, vendor, cost, volume, odometer, price, the two
 * fill flags and the notes. The other methods read or replace single fields, and only getVendor
 * changes state on a read.
 */
package me.dorleria.android.dashio.datamodel;

public class FillupExpenseEntry extends DatabaseEntry {
    private static final String LOG_TAG = "hanx: " + FillupExpenseEntry.class.getSimpleName();
    private long eventTimestampStart;
    /**
     * Coordinates are held as long, so a fractional degree value must be converted by the caller
     * before it is passed in.
     */
    private long eventLatitude;
    private long eventLongitude;
    private String vendor;
    /**
     * cost, volume and price are separate ints and nothing here relates them, so cost is not
     * derived from price times volume.
     */
    private int cost;
    private int volume;
    private long odometer;
    private int price;
    /**
     * filledUp and missedFillup are independent, and nothing stops both from being true at once.
     */
    private boolean filledUp;
    private boolean missedFillup;
    private String notes;

    public FillupExpenseEntry(String creator, String owner, long internalTimestampCreated,
                              long internalTimestampUpdated, int cost, long eventLatitude, long eventLongitude,
                              long eventTimestampStart, boolean filledUp, boolean missedFillup, String notes,
                              long odometer, int price, String vendor, int volume) {
        // super() runs first and builds the id, so a null owner throws NullPointerException before
        // any field here is set.
        super(INTERNAL_TYPE_FILLUP_EXPENSE, creator, owner, internalTimestampCreated, internalTimestampUpdated);
        this.cost = cost;
        this.eventLatitude = eventLatitude;
        this.eventLongitude = eventLongitude;
        this.eventTimestampStart = eventTimestampStart;
        this.filledUp = filledUp;
        this.missedFillup = missedFillup;
        this.notes = notes;
        this.odometer = odometer;
        this.price = price;
        this.vendor = vendor;
        this.volume = volume;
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

    public boolean isFilledUp() {
        return filledUp;
    }

    public void setFilledUp(boolean filledUp) {
        this.filledUp = filledUp;
    }

    public boolean isMissedFillup() {
        return missedFillup;
    }

    public void setMissedFillup(boolean missedFillup) {
        this.missedFillup = missedFillup;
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

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
