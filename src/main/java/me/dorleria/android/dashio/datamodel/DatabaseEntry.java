/*
 * Base record for the datamodel entries. It holds a type tag, creator, owner, created and updated
 * timestamps, a state code and a string id. The constructor builds the id from the type, the
 * creation time and the lowercased owner, and it starts every entry in STATE_ACTIVE. Subclasses
 * can overwrite the id through the protected field after super() returns.
 */
package me.dorleria.android.dashio.datamodel;

import java.util.Locale;

public class DatabaseEntry {
    /**
     * State codes meant for setState; setState stores any int without checking it against these
     * values.
     */
    public static final int STATE_ACTIVE = 0;
    public static final int STATE_INACTIVE = 1000;
    public static final int STATE_ARCHIVED = 6000;
    public static final int STATE_UNKNOWN = 8000;
    public static final int STATE_PENDING = 8001;
    public static final int STATE_SYNCED = 8002;
    public static final int STATE_UNAVAILABLE = 8003;
    /**
     * Type tags that subclasses pass to the constructor; each one becomes the first segment of the
     * derived id.
     */
    public static final String INTERNAL_TYPE_USER = "user";
    public static final String INTERNAL_TYPE_FRIEND = "friend";
    public static final String INTERNAL_TYPE_VEHICLE = "vehicle";
    public static final String INTERNAL_TYPE_TRIP = "trip";
    public static final String INTERNAL_TYPE_FILLUP_EXPENSE = "fillup";
    public static final String INTERNAL_TYPE_GENERIC_EXPENSE = "expense";
    public static final String INTERNAL_TYPE_SETTING = "setting";
    private static final String LOG_TAG = "hanx: " + DatabaseEntry.class
            .getSimpleName();
    private String internalType;
    /**
     * Protected so that subclass constructors can replace the id built here.
     */
    protected String internalUniqueId;
    private String creator;
    private String owner;
    private long internalTimestampCreated;
    private long internalTimestampUpdated;
    private int state;

    public DatabaseEntry(String internalType, String creator, String owner, long internalTimestampCreated,
                         long internalTimestampUpdated) {
        // Example: type "trip", creation time 42 and owner "Bob" give "trip_42_bob". A null owner
        // throws NullPointerException here. Locale.US keeps the number format and the lowercasing
        // the same under any device locale.
        String internalUniqueId =  String.format(Locale.US, "%s_%d_%s", internalType, internalTimestampCreated, owner.toLowerCase(Locale.US));
        this.internalType = internalType;
        this.internalUniqueId = internalUniqueId;
        this.creator = creator;
        this.owner = owner;
        this.internalTimestampCreated = internalTimestampCreated;
        this.internalTimestampUpdated = internalTimestampUpdated;
        this.state = STATE_ACTIVE;
    }

    /**
     * Stores any string without checking its format. The other setters never rebuild the id, so
     * changing the owner, type or creation time leaves the id as it was first built.
     */
    public void setInternalUniqueId(String id) {
        internalUniqueId = id;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreator() {
        return creator;
    }

    public String getInternalUniqueId() {
        return internalUniqueId;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getInternalType() {
        return internalType;
    }

    public void setInternalType(String internalType) {
        this.internalType = internalType;
    }

    public String getOwner() {
        return owner;
    }

    public long getInternalTimestampCreated() {
        return internalTimestampCreated;
    }

    public void setInternalTimestampCreated(long internalTimestampCreated) {
        this.internalTimestampCreated = internalTimestampCreated;
    }

    public long getInternalTimestampUpdated() {
        return internalTimestampUpdated;
    }

    public void setInternalTimestampUpdated(long internalTimestampUpdated) {
        this.internalTimestampUpdated = internalTimestampUpdated;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
