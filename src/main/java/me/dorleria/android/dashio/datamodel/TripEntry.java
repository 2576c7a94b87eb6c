/*
 * A mutable record for one trip, saved under the entity kind "trip" that is passed to
 * DatabaseEntry. It holds departure and arrival coordinates, place names, odometer readings and
 * timestamps, plus event start and end times, a GPS recording id and sync status, notes and a trip
 * type. The constructor copies every argument and builds a fresh TripSummary from the inherited
 * internalUniqueId. Each getter and setter is a plain read or write with no checks, so callers
 * must keep the values consistent themselves.
 */
package me.dorleria.android.dashio.datamodel;

import com.quavavia.dashiosensor.TripSummary;

@SuppressWarnings({"UnusedDeclaration", "UnusedParameters", "SameParameterValue"})
public class TripEntry extends DatabaseEntry {

    private static final String LOG_TAG =
            "dashio: " + TripEntry.class.getSimpleName();

    // The three trip type codes are 0, 1 and 2; the tripType field is a bare int, and neither the
    // constructor nor setTripType checks it against these values.
    @SuppressWarnings("WeakerAccess")
    public final static int TRIP_TYPE_PRIVATE = 0;

    @SuppressWarnings("WeakerAccess")
    public final static int TRIP_TYPE_BUSINESS = 1;

    @SuppressWarnings("WeakerAccess")
    public final static int TRIP_TYPE_OTHER = 2;

    private String notes;

    private int tripType;

    // Coordinates are kept as long values, not doubles, so every reader and writer of the latitude
    // and longitude fields must use the same integer encoding.
    private long arrivalLatitude;

    private String arrivalLocation;

    private long arrivalLongitude;

    private long arrivalOdometer;

    private long arrivalTimestamp;

    private long departureLatitude;

    private String departureLocation;

    private long departureLongitude;

    private long departureOdometer;

    private long departureTimestamp;

    // The event start and end timestamps are stored separately from the departure and arrival
    // timestamps, and nothing here keeps the two pairs in step.
    private long eventTimestampStart;

    private long eventTimestampEnd;

    private String gpsRecordingId;

    private int gpsDataSyncStatus;

    // Starts as a new TripSummary made in the constructor; setTripSummary swaps it for another
    // object without checking that the two share the same unique id.
    private TripSummary tripSummary;

    // The parameter order differs from the field order: eventTimestampEnd comes before
    // eventTimestampStart, and gpsDataSyncStatus before gpsRecordingId. Positional callers must
    // follow this order or the values are silently swapped.
    public TripEntry(String creator, String owner,
            long internalTimestampCreated, long internalTimestampUpdated,
            long arrivalLatitude, String arrivalLocation, long arrivalLongitude,
            long arrivalOdometer, long arrivalTimestamp,
            long departureLatitude, String departureLocation, long departureLongitude,
            long departureOdometer, long departureTimestamp,
            long eventTimestampEnd, long eventTimestampStart,
            int gpsDataSyncStatus, String gpsRecordingId,
            String notes, int tripType) {
        // Passes the fixed kind "trip" together with the creator, owner and internal timestamps to
        // DatabaseEntry. This kind is the same string EventsListFragment matches on when a list
        // row is tapped.
        super("trip", creator, owner,
                internalTimestampCreated, internalTimestampUpdated);
        this.arrivalLatitude = arrivalLatitude;
        this.arrivalLocation = arrivalLocation;
        this.arrivalLongitude = arrivalLongitude;
        this.arrivalOdometer = arrivalOdometer;
        this.arrivalTimestamp = arrivalTimestamp;
        this.departureLatitude = departureLatitude;
        this.departureLocation = departureLocation;
        this.departureLongitude = departureLongitude;
        this.departureOdometer = departureOdometer;
        this.departureTimestamp = departureTimestamp;
        this.eventTimestampEnd = eventTimestampEnd;
        this.eventTimestampStart = eventTimestampStart;
        this.gpsDataSyncStatus = gpsDataSyncStatus;
        this.gpsRecordingId = gpsRecordingId;
        this.notes = notes;
        this.tripType = tripType;
        // Runs after super(), so internalUniqueId already holds whatever DatabaseEntry assigned,
        // and the summary is tied to this entry's id.
        this.tripSummary = new TripSummary(internalUniqueId);
    }

    public TripSummary getTripSummary() {
        return tripSummary;
    }

    public void setTripSummary(TripSummary tripSummary) {
        this.tripSummary = tripSummary;
    }

    public int getGpsDataSyncStatus() {
        return gpsDataSyncStatus;
    }

    public void setGpsDataSyncStatus(int gpsDataSyncStatus) {
        this.gpsDataSyncStatus = gpsDataSyncStatus;
    }

    public long getArrivalLatitude() {
        return arrivalLatitude;
    }

    public void setArrivalLatitude(long arrivalLatitude) {
        this.arrivalLatitude = arrivalLatitude;
    }

    public String getArrivalLocation() {
        return arrivalLocation;
    }

    public void setArrivalLocation(String arrivalLocation) {
        this.arrivalLocation = arrivalLocation;
    }

    public long getArrivalLongitude() {
        return arrivalLongitude;
    }

    public void setArrivalLongitude(long arrivalLongitude) {
        this.arrivalLongitude = arrivalLongitude;
    }

    public long getArrivalOdometer() {
        return arrivalOdometer;
    }

    public void setArrivalOdometer(long arrivalOdometer) {
        this.arrivalOdometer = arrivalOdometer;
    }

    public long getArrivalTimestamp() {
        return arrivalTimestamp;
    }

    public void setArrivalTimestamp(long arrivalTimestamp) {
        this.arrivalTimestamp = arrivalTimestamp;
    }

    public long getDepartureLatitude() {
        return departureLatitude;
    }

    public void setDepartureLatitude(long departureLatitude) {
        this.departureLatitude = departureLatitude;
    }

    public String getDepartureLocation() {
        return departureLocation;
    }

    public void setDepartureLocation(String departureLocation) {
        this.departureLocation = departureLocation;
    }

    public long getDepartureLongitude() {
        return departureLongitude;
    }

    public void setDepartureLongitude(long departureLongitude) {
        this.departureLongitude = departureLongitude;
    }

    public long getDepartureOdometer() {
        return departureOdometer;
    }

    public void setDepartureOdometer(long departureOdometer) {
        this.departureOdometer = departureOdometer;
    }

    public long getDepartureTimestamp() {
        return departureTimestamp;
    }

    public void setDepartureTimestamp(long departureTimestamp) {
        this.departureTimestamp = departureTimestamp;
    }

    public long getEventTimestampEnd() {
        return eventTimestampEnd;
    }

    public void setEventTimestampEnd(long eventTimestampEnd) {
        this.eventTimestampEnd = eventTimestampEnd;
    }

    public long getEventTimestampStart() {
        return eventTimestampStart;
    }

    public void setEventTimestampStart(long eventTimestampStart) {
        this.eventTimestampStart = eventTimestampStart;
    }

    public String getGpsRecordingId() {
        return gpsRecordingId;
    }

    public void setGpsRecordingId(String gpsRecordingId) {
        this.gpsRecordingId = gpsRecordingId;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getTripType() {
        return tripType;
    }

    public void setTripType(int tripType) {
        this.tripType = tripType;
    }
}
