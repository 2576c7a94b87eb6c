/*
 * Manages the lifecycle of a recorded car trip and derives the trip's details from its GPS
 * recording file. startTrip creates a trip entry and stores its id as both the current trip and
 * the recording trip. It then shows the floating dashboard and starts the background sensor
 * service. stopTrip stops these, stamps the end time, seeds both odometers from the vehicle,
 * decides whether to keep the GPS file and clears the recording id that isRecording reads. Later,
 * updateTripFromGpsRecording and updateTripStatisticsFromGpsRecording read the GPS file, found
 * locally or downloaded into the cache, to fill in locations, timestamps, coordinates, distance
 * and a trip summary.
 */
package me.dorleria.android.dashio.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.quavavia.dashiosensor.DashioSensor;
import com.quavavia.dashiosensor.TripSummary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.dashboard.DashboardWindow;
import me.dorleria.android.dashio.activity.dashboard.DockedDashboardWindow;
import me.dorleria.android.dashio.backend.HttpRequest;
import me.dorleria.android.dashio.datamodel.DatabaseEntry;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.service.sensors.BackgroundSensorService;
import me.dorleria.android.dashio.service.sensors.DashioSensorProvider;
import me.dorleria.android.dashio.service.sensors.DriveMonitoringService;

import wei.mark.standout.StandOutWindow;

public final class TripUtils2 {
    /**
     * Tag for the log entry written when replaying a GPS file fails.
     */
    private static final String LOG_TAG = "hanx: " + TripUtils2.class.getSimpleName();

    /**
     * Keeps no state and does not use the context; every other member is static.
     */
    public TripUtils2(Context context) {

    }

    /**
     * Returns true only when the GPS provider is on. Otherwise it shows the gps_required toast,
     * opens the system location settings so the user can enable GPS, and returns false.
     */
    public static boolean isGpsEnabled(Context context) {
        boolean retVal = false;

        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps_enabled) {
            Toast.makeText(context, String.format("%s", context.getResources().getString(R.string.gps_required)), Toast.LENGTH_SHORT).show();

            Intent oIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(oIntent);
        }
        else {
            retVal = true;
        }

        return retVal;
    }

    /**
     * Starts DriveMonitoringService with navigatorApp as the "navigator_app" extra, and returns
     * true only when it did so. It returns false without starting the service when the database or
     * user is missing, when GPS is off, or when a trip is already recording. Unless
     * forceMonitoring is set, it also returns false when the user's setting is null or equals the
     * disabled string, and in that case it stops the service.
     */
    public static boolean startDriveMonitoring(Context context, boolean forceMonitoring, int navigatorApp) {
        boolean retVal = false;

        DatabaseUtils databaseUtils = DatabaseUtils.getInstance(context);
        if (databaseUtils == null) return false;

        UserEntry user = databaseUtils.getUserEntry();
        if (user == null) return false;

        /* unless forced, honour the user's drive monitoring setting */
        if (forceMonitoring == false) {
            String val = user.getAllowDriveMonitoring();
            if (val == null) {
                stopDriveMonitoring(context);
                return retVal;
            }
            else if (val.equals(context.getResources().getString(R.string.disabled))) {
                stopDriveMonitoring(context);
                return retVal;
            }
        }

        // Unlike isGpsEnabled, this does not tell the user that GPS is off; the method just
        // returns false.
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gps_enabled) {
            // Monitoring and trip recording never run together here, so an active recording stops
            // monitoring instead of starting it.
            if (isRecording(context) == true) {
                stopDriveMonitoring(context);
            }
            else {
                Intent intent = new Intent(context, DriveMonitoringService.class);
                intent.putExtra("navigator_app", navigatorApp);
                context.startService(intent);
                retVal = true;
            }
        }

        return retVal;
    }

    public static void stopDriveMonitoring(Context context) {
        context.stopService (new Intent(context, DriveMonitoringService.class));
    }

    /**
     * Begins recording a trip unless isRecording says one is already running. External storage
     * must be mounted; otherwise a long toast is shown and no trip is created.
     */
    public static void startTrip(Context context) {
        AnalyticsUtils.logEvent(context.getClass().getSimpleName(), "startTrip()");

        if (isRecording(context) == false) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) == false) {
                Toast.makeText(context, context.getResources().getString(R.string.external_storage_not_mounted), Toast.LENGTH_LONG).show();
                return;
            }

            DatabaseUtils databaseUtils = DatabaseUtils.getInstance(context);
            UserEntry user = databaseUtils.getUserEntry();

            VehicleEntry vehicle = databaseUtils.getVehicleEntryFromId(CurrentEntryUtils.getCurrentVehicleId(context));
            // The new trip belongs to the vehicle currently selected in CurrentEntryUtils.
            TripEntry trip = databaseUtils.createTrip(vehicle, user);

            // Setting the recording id makes isRecording return true until stopTrip clears it.
            CurrentEntryUtils.setCurrentTripId(context, trip.getInternalUniqueId());
            CurrentEntryUtils.setCurrentTripRecordingId(context, trip.getInternalUniqueId());

            // Monitoring is stopped because a trip is now recording, matching the rule in
            // startDriveMonitoring.
            stopDriveMonitoring(context);
            startDashboard(context);

            /* start background service */
            Intent intent = new Intent(context, BackgroundSensorService.class);
            // The service receives the trip's internal id under the "tripId" extra.
            intent.putExtra("tripId", trip.getInternalUniqueId());
            context.startService(intent);
        }
    }

    /**
     * Ends the recording and returns true once the trip has been finalized. If the recording id
     * matches no stored trip, both current ids are cleared and false is returned; the service and
     * the dashboard have already been stopped by then.
     */
    public static boolean stopTrip(Context context) {
        boolean retVal = false;

        AnalyticsUtils.logEvent(context.getClass().getSimpleName(), "stopTrip()");

        /* stop background service */
        context.stopService (new Intent(context, BackgroundSensorService.class));
        // The service is destroyed only later, so the recording is closed (flushed) here, before
        // its file length is checked below.
        DashioSensorProvider.getInstance().stop();

        // Closed before the database work, so the dashboard is gone even when the trip lookup
        // below fails.
        stopDashboard(context);

        DatabaseUtils databaseUtils = DatabaseUtils.getInstance(context);
        TripEntry currentTrip = databaseUtils.getTripEntryFromId(CurrentEntryUtils.getCurrentTripRecordingId(context));
        if (currentTrip == null) {
            CurrentEntryUtils.setCurrentTripId(context, "");
            CurrentEntryUtils.setCurrentTripRecordingId(context, "");
            return retVal;
        }
        // The finished trip stays the current trip, so anything reading the current id keeps
        // showing it after recording ends.
        CurrentEntryUtils.setCurrentTripId(context, currentTrip.getInternalUniqueId());
        currentTrip.setEventTimestampEnd(System.currentTimeMillis());

        /* Get vehicle odometer */
        VehicleEntry vehicle = databaseUtils.getVehicleEntryFromId(currentTrip.getOwner());
        // Both odometers get the same reading, so departure >= arrival holds.
        // updateTripFromGpsRecording later sees this and adds the GPS distance: for a 3400.7 m
        // track, 12000 and 12000 become 12000 and 15400.
        currentTrip.setDepartureOdometer(vehicle.getOdometer());
        currentTrip.setArrivalOdometer(vehicle.getOdometer());

        /* Figure if there is GPS data for this trip */
        UserEntry mUser = databaseUtils.getUserEntry();
        File gpsFile = TripUtils2.getLocalGpsFile(context, mUser, currentTrip);
        final int MIN_GPS_FILE_LENGTH_FOR_KEEPING = 0;
        // With a threshold of zero, any file of at least one byte is kept and marked pending for
        // sync. An empty or missing file is deleted and the trip is marked as having no GPS data.
        if (gpsFile.length() > MIN_GPS_FILE_LENGTH_FOR_KEEPING) {
            currentTrip.setGpsDataSyncStatus(DatabaseEntry.STATE_PENDING);
        }
        else {
            /* Toss it */
            gpsFile.delete();
            currentTrip.setGpsDataSyncStatus(DatabaseEntry.STATE_UNAVAILABLE);
        }

        databaseUtils.update(currentTrip);

        // The car is parked where the trip's last GPS fix is; the alert watches for the return.
        TripUtils tripUtils = new TripUtils(context);
        tripUtils.storeParkingCoordinates();
        tripUtils.addParkingProximityAlert();

        // Cleared last, after the trip is saved and the parking steps have run; from here on
        // isRecording returns false.
        CurrentEntryUtils.setCurrentTripRecordingId(context, "");

        retVal = true;

        return retVal;
    }

    public static void startDashboard(Context context) {
        StandOutWindow.show(context, DashboardWindow.class, IntentConstants.ACTIVITY_DASHBOARD_WINDOW);
    }

    /**
     * Closes both the floating and the docked dashboard windows, since either may be open.
     */
    public static void stopDashboard(Context context) {
        StandOutWindow.closeAll(context, DashboardWindow.class);
        StandOutWindow.closeAll(context, DockedDashboardWindow.class);
    }

    /**
     * A trip is complete when both locations differ from default_empty (case ignored) and
     * departure < arrival holds strictly for odometer, timestamp and event timestamps. Coordinates
     * are checked only when GPS data is pending or synced; then any zero latitude or longitude
     * makes the trip incomplete. A trip with unavailable GPS data can therefore be complete
     * without coordinates.
     */
    public static boolean isComplete(Context context, TripEntry trip) {
        String defaultEmpty = context.getResources().getString(R.string.default_empty);

        if (trip.getDepartureLocation().equalsIgnoreCase(defaultEmpty)) return false;
        if (trip.getArrivalLocation().equalsIgnoreCase(defaultEmpty)) return false;

        if (trip.getDepartureOdometer() >= trip.getArrivalOdometer()) return false;
        if (trip.getDepartureTimestamp() >= trip.getArrivalTimestamp()) return false;
        if (trip.getEventTimestampStart() >= trip.getEventTimestampEnd()) return false;

        if (trip.getGpsDataSyncStatus() == DatabaseEntry.STATE_PENDING || trip.getGpsDataSyncStatus() == DatabaseEntry.STATE_SYNCED) {
            if (trip.getArrivalLongitude() == 0 || trip.getArrivalLatitude() == 0 || trip.getDepartureLongitude() == 0 || trip.getDepartureLatitude() == 0) return false;
        }

        return true;
    }

    /**
     * Picks the trip's GPS file without using the network. gpsRecordingId is used as a file path
     * and wins when that file has content. Otherwise the cache file "<internalUniqueId>.gps" is
     * returned whether or not it exists. Callers therefore test length(), which is 0 for a missing
     * file, rather than existence.
     */
    public static File getLocalGpsFile(Context context, UserEntry user, TripEntry trip) {
        File retFile;

        File file = new File(trip.getGpsRecordingId());
        if (file.length() > 0) {
            retFile = file;
        }
        else {
            String gpsFilename = String.format("%s.gps", trip.getInternalUniqueId());

            /* Check cache first */
            file = new File(context.getCacheDir(), gpsFilename);
            retFile = file;
        }

        return retFile;
    }

    /* This can be a slow function, do not call from UI thread */
    public static File getGpsFile(Context context, UserEntry user, TripEntry trip) {
        File retFile;

        File localFile = getLocalGpsFile(context, user, trip);

        if (localFile.length() > 0) {
            retFile = localFile;
        }
        else {
            // The URL is built from the backend address resource, the user id, the trip's owner id
            // and the trip id, and ends in /gps.
            String gpsUrl = String.format("%s/dashio/api/v1/users/%s/vehicles/%s/trips/%s/gps",
                    context.getResources().getString(R.string.backend_server_address),
                    user.getInternalUniqueId(), trip.getOwner(), trip.getInternalUniqueId());
            String gpsFilename = String.format("%s.gps", trip.getInternalUniqueId());

            File cacheFile = new File(context.getCacheDir(), gpsFilename);

            try {
                HttpRequest httpRequest = HttpRequest.get(gpsUrl);
                if (httpRequest.ok()) {
                    httpRequest.receive(cacheFile);
                }
            } catch (HttpRequest.HttpRequestException e) {
                /* No GPS data for request */
            }

            retFile = cacheFile;
        }

        return retFile;
    }

    /**
     * Fills in a trip's missing locations, timestamps, coordinates and arrival odometer from its
     * GPS data, and returns true when any trip field changed. Only the sync-status changes are
     * written to the database here; the other field changes stay on the trip object for the caller
     * to save.
     */
    public static boolean updateTripFromGpsRecording(Context context, TripEntry trip) {
        boolean retVal = false;

        DatabaseUtils databaseUtils = DatabaseUtils.getInstance(context);
        UserEntry user = databaseUtils.getUserEntry();

        File gpsFile = getLocalGpsFile(context, user, trip);

        // Without a local file the data must be downloaded. The method gives up when there is no
        // network, or when the user's sync condition is wifi_only and there is no Wi-Fi.
        if (gpsFile.length() == 0) {
            NetworkUtils networkUtils = new NetworkUtils(context);
            if (networkUtils.hasNetworkAccess() == false) {
                return retVal;
            }

            if (user.getSyncCondition().equalsIgnoreCase(context.getResources().getString(R.string.wifi_only)) &&
                    networkUtils.hasWifiAccess() == false) {
                return retVal;
            }
        }

        if (gpsFile.length() == 0) {
            gpsFile = TripUtils2.getGpsFile(context, user, trip);
            // The sync status follows the download result: a non-empty file means the data exists
            // remotely (synced), and an empty one means there is none (unavailable).
            if (gpsFile.length() > 0 && trip.getGpsDataSyncStatus() != DatabaseEntry.STATE_SYNCED) {
                /* there is a file in the cloud that we've downloaded, so update the status locally */
                trip.setGpsDataSyncStatus(DatabaseEntry.STATE_SYNCED);
                databaseUtils.update(trip);
                retVal = true;
            }
            else if (gpsFile.length() == 0 && trip.getGpsDataSyncStatus() != DatabaseEntry.STATE_UNAVAILABLE) {
                trip.setGpsDataSyncStatus(DatabaseEntry.STATE_UNAVAILABLE);
                databaseUtils.update(trip);
                retVal = true;
            }
        }

        // There is nothing to extract without GPS data, and nothing to fill in for a complete
        // trip.
        if (trip.getGpsDataSyncStatus() == DatabaseEntry.STATE_UNAVAILABLE) return retVal;
        if (TripUtils2.isComplete(context, trip)) return retVal;

        String defaultEmpty = context.getResources().getString(R.string.default_empty);

        final int subsampleRate = 10;
        List<Location> points = extractGps(gpsFile, subsampleRate);

        if (points.size() == 0) {
            return retVal;
        }

        /* Departure timestamp and location */
        Location currentFix = points.get(0);
        // Event times and departure coordinates are filled only while the departure location is
        // still empty, so a trip that already has a location keeps them. Coordinates are stored in
        // microdegrees: 48.858370 becomes 48858370.
        if (trip.getDepartureLocation().equalsIgnoreCase(defaultEmpty)) {
            String strLocation = doReverseGeocoding(context, currentFix);
            trip.setDepartureLocation(strLocation);

            /* if this trip was recorded by the system, then set the summary timestamp
             * otherwise this was a manually created trip we don't want to overwrite it
             */
            if (trip.getEventTimestampEnd() <= trip.getEventTimestampStart()) {
                trip.setEventTimestampStart(currentFix.getTime());
                trip.setEventTimestampEnd(currentFix.getTime());
            }

            if (trip.getDepartureLatitude() == 0)
                trip.setDepartureLatitude((long) (1.0e6 * currentFix.getLatitude()));

            if (trip.getDepartureLongitude() == 0)
                trip.setDepartureLongitude((long) (1.0e6 * currentFix.getLongitude()));
        }
        // The departure timestamp is always taken from the first fix, even when the location was
        // already known.
        trip.setDepartureTimestamp(currentFix.getTime());

        /* arrival timestamp and location */
        if (points.size() > 1) {
            currentFix = points.get(points.size() - 1);
            if (trip.getArrivalLocation().equalsIgnoreCase(defaultEmpty)) {
                String strLocation = doReverseGeocoding(context, currentFix);
                trip.setArrivalLocation(strLocation);
            }

            trip.setArrivalTimestamp(currentFix.getTime());
            retVal = true; /* somewhere above we've changed departure location or timestamp */

            /* if this trip was recorded by the system, then set the summary timestamp
             * otherwise this was a manually created trip we don't want to overwrite it
             */
            if (trip.getEventTimestampEnd() <= trip.getEventTimestampStart()) {
                trip.setEventTimestampEnd(currentFix.getTime());
            }

            if (trip.getArrivalLatitude() == 0) {
                trip.setArrivalLatitude((long) (1.0e6 * currentFix.getLatitude()));
                retVal = true;
            }

            if (trip.getArrivalLongitude() == 0) {
                trip.setArrivalLongitude((long) (1.0e6 * currentFix.getLongitude()));
                retVal = true;
            }
        }
        else {
            // With a single surviving fix, arrival copies departure: same location, timestamp and
            // coordinates. The event end comes from that one fix.
            if (trip.getArrivalLocation().equalsIgnoreCase(defaultEmpty)) {
                trip.setArrivalLocation(trip.getDepartureLocation());
            }
            trip.setArrivalTimestamp(trip.getDepartureTimestamp());
            retVal = true;

            /* if this trip was recorded by the system, then set the summary timestamp
             * otherwise this was a manually created trip we don't want to overwrite it
             */
            if (trip.getEventTimestampEnd() <= trip.getEventTimestampStart()) {
                trip.setEventTimestampEnd(currentFix.getTime());
            }

            if (trip.getArrivalLatitude() == 0) {
                trip.setArrivalLatitude(trip.getDepartureLatitude());
                retVal = true;
            }

            if (trip.getArrivalLongitude() == 0) {
                trip.setArrivalLongitude(trip.getDepartureLongitude());
                retVal = true;
            }
        }

        // A departure odometer at or above the arrival one means no distance is known, as right
        // after stopTrip. The distance over every line (subsample 1), truncated to whole metres by
        // the int cast, is added to the departure reading.
        if (trip.getDepartureOdometer() >= trip.getArrivalOdometer()) {
            /* Compute trip distance */
            double distanceMeters = computeGeodesicDistance(gpsFile, 1);
            trip.setArrivalOdometer(trip.getDepartureOdometer() + (int) distanceMeters);
            retVal = true;
        }

        return retVal;
    }

    /**
     * Fills fix from one GPS line. It returns false and leaves fix untouched unless the line
     * splits on commas and spaces into exactly ten tokens. Field 0 is parsed and discarded, and
     * field 1 is skipped. Fields 2 to 8 set time, latitude, longitude, altitude, speed, bearing
     * and accuracy, and field 9 ends the loop. A non-numeric field throws NumberFormatException
     * out of this method, possibly after earlier fields of fix were already set.
     */
    public static Boolean parseGpsLine(String line, Location fix, long systime) {
        final int NUM_GPS_ITEMS = 10;

        StringTokenizer tokens = new StringTokenizer(line, ", ");

        if (tokens.countTokens() != NUM_GPS_ITEMS) return false;

        String strToken = new String();
        for (int items=0; items<NUM_GPS_ITEMS; items++) {
            strToken = tokens.nextToken();
            switch (items) {
                case 0: { /* Elapsed Real Time - nanoseconds */
                    long time = Long.parseLong(strToken);
                    break;
                }
                case 1: { /* Location Provider - not used */
                    break;
                }
                case 2: { /* UTC system time - milliseconds*/
                    long time = Long.parseLong(strToken);
                    fix.setTime(time);
                    break;
                }
                case 3: { /* Latitude - decimal degrees */
                    double latitude = Double.parseDouble(strToken);
                    fix.setLatitude(latitude);
                    break;
                }
                case 4: { /* Longitude - decimal degrees */
                    double longitude = Double.parseDouble(strToken);
                    fix.setLongitude(longitude);
                    break;
                }
                case 5: { /* Altitude - meters */
                    double altitude = Double.parseDouble(strToken);
                    fix.setAltitude(altitude);
                    break;
                }
                case 6: { /* Speed - meters/sec */
                    float speed = Float.parseFloat(strToken);
                    fix.setSpeed(speed);
                    break;
                }
                case 7: { /* Bearing */
                    float bearing = Float.parseFloat(strToken);
                    fix.setBearing(bearing);
                    break;
                }
                case 8: { /* Accuracy */
                    float accuracy = Float.parseFloat(strToken);
                    fix.setAccuracy(accuracy);
                    break;
                }
                case 9: { /* Flags */
                    items = 10;
                    break;
                }
            }
        }

        return true;
    }

    /**
     * Recomputes the trip's summary and returns true when the summary on the trip was replaced. If
     * GPS data is unavailable, the summary is replaced by a new one built from the trip id when it
     * is missing, still holds data, or forceUpdate is set. Otherwise it is rebuilt from the GPS
     * file when it is missing, has no data or forceUpdate is set. It is also rebuilt when its
     * algorithmVersion is not 1 or it belongs to another trip id. Saving the trip is left to the
     * caller.
     */
    public static boolean updateTripStatisticsFromGpsRecording(Context context, UserEntry user, TripEntry trip, Boolean forceUpdate) {
        boolean needsUpdate = false;

        TripSummary summary = trip.getTripSummary();
        if (trip.getGpsDataSyncStatus() == DatabaseEntry.STATE_UNAVAILABLE) {
            /* discarded GPS data: reset any summary that still carries data */
            if (summary == null) {
                needsUpdate = true;
            }
            else if (summary.hasData == true || forceUpdate == true) {
                needsUpdate = true;
            }
        }
        else {
            if (summary == null) {
                needsUpdate = true;
            }
            else if (summary.hasData == false || forceUpdate == true) {
                needsUpdate = true;
            }
            else if (summary.algorithmVersion != 1 || !summary.tripId.equalsIgnoreCase(trip.getInternalUniqueId())) {
                needsUpdate = true;
            }
        }

        if (needsUpdate == false) return false;

        if (trip.getGpsDataSyncStatus() == DatabaseEntry.STATE_UNAVAILABLE) {
            summary = new TripSummary(trip.getInternalUniqueId());
            trip.setTripSummary(summary);
            return true;
        }

        // This may download the file, so the method blocks on the network just as getGpsFile does.
        File gpsFile = getGpsFile(context, user, trip);

        Location fix = new Location("");
        long systemTimestamp = 0;
        DashioSensor dashioSensor = DashioSensor.getInstance();
        // The sensor is reset for this trip id before the replay, so state from an earlier run is
        // not carried into this summary.
        dashioSensor.reset(trip.getInternalUniqueId(), systemTimestamp);
        FileInputStream instream = null;
        try {
            instream = new FileInputStream(gpsFile);
            BufferedReader bf = new BufferedReader(new InputStreamReader(instream), 0x200000);

            String strLine = bf.readLine();
            // An empty file or an unparseable first line returns false and leaves the trip's
            // summary unchanged.
            if (strLine == null) return false;

            /* Get the first line */
            if (parseGpsLine(strLine, fix, systemTimestamp) == false) return false;

            final int millisecondsPerSecond = 1000;
            long timestampSystemTicker = 0;

            dashioSensor.update(systemTimestamp, fix.getTime(), (float)fix.getLatitude(), (float)fix.getLongitude(), (float)fix.getAltitude(), fix.getSpeed(), fix.getBearing(), fix.getAccuracy());
            double dPrev = dashioSensor.distanceSignal.x;
            // Replays the file on a simulated clock. Each pass advances the ticker by 1000 ms and
            // updates the sensor with it. A new line is fed only when the sensor's
            // timestampSignal.timestamp is at or below the ticker. A line that fails to parse is
            // skipped by continue; in this do-while that jumps straight to the condition, so the
            // ticker does not advance for it. The loop ends when the file runs out.
            do {
                /* feed the next GPS sample once the ticker has caught up with the sensor state */
                if (dashioSensor.timestampSignal.timestamp <= timestampSystemTicker) {
                    strLine = bf.readLine();
                    if (strLine == null) break;
                    if (parseGpsLine(strLine, fix, systemTimestamp) == false) continue;

                    dashioSensor.update(systemTimestamp, fix.getTime(), (float)fix.getLatitude(), (float)fix.getLongitude(), (float)fix.getAltitude(), fix.getSpeed(), fix.getBearing(), fix.getAccuracy());
                }

                timestampSystemTicker += millisecondsPerSecond;
                dashioSensor.update(timestampSystemTicker);
            } while (true);

        } catch (IOException e) {
            // A read failure, including a missing file, is only logged. The summary taken below
            // then reflects whatever the sensor received up to that point.
            Log.v(LOG_TAG, String.format("%s", e.toString()));
        } finally {
            // Closed on every way out, the early returns above included.
            try {
                if (instream != null) instream.close();
            } catch (IOException e) {
            }
        }

        // The summary comes from the sensor after the replay and replaces the trip's.
        summary = dashioSensor.getTripSummary();
        trip.setTripSummary(summary);

        return true;
    }

    /**
     * Sums great-circle distances in metres between consecutive fixes, using the spherical law of
     * cosines with an earth radius of 6,371,000 m. Each line needs at least seven comma- or
     * space-separated fields; fields 2 to 6 set time, latitude, longitude, altitude and speed. A
     * read failure ends the sum early and returns the partial total, and a missing file gives 0.
     */
    public static double computeGeodesicDistance(File gpsFile, int subsample) {
        double retVal = 0;

        StringTokenizer tokens;

        Location currentFix = new Location("");
        double latitude = 0, longitude = 0;
        double earthRadius = 63.71e5f;

        FileInputStream instream = null;
        try {
            instream = new FileInputStream(gpsFile);
            BufferedReader bf = new BufferedReader(new InputStreamReader(instream), 0x200000);
            long elapsedTime = System.nanoTime();
            String strLine;
            int items, count = 0;
            String strToken;
            do {
                strLine = bf.readLine();
                if (strLine == null) break;

                // Lines skipped by subsampling leave currentFix unchanged. Their segment then has
                // zero length or a NaN, and either adds nothing to the total.
                if (count++ % subsample == 0) {
                    tokens = new StringTokenizer(strLine, ", ");
                    strToken = new String();
                    for (items=0; items<7; items++) {
                        strToken = tokens.nextToken();

                        switch (items) {
                            case 0: { /* Elapsed Real Time */
                                break;
                            }
                            case 1: { /* Location Provider */
                                break;
                            }
                            case 2: {
                                long time = Long.parseLong(strToken);
                                currentFix.setTime(time);
                                break;
                            }
                            case 3: {
                                double latitude1 = Double.parseDouble(strToken);
                                currentFix.setLatitude(latitude1);
                                break;
                            }
                            case 4: {
                                double longitude1 = Double.parseDouble(strToken);
                                currentFix.setLongitude(longitude1);
                                break;
                            }
                            case 5: {
                                double altitude = Double.parseDouble(strToken);
                                currentFix.setAltitude(altitude);
                                break;
                            }
                            case 6: {
                                float speed = Float.parseFloat(strToken);
                                currentFix.setSpeed(speed);
                                break;
                            }
                            case 7: {
                                items = 10;
                            }
                        }
                    }
                }

                // The first line only seeds the previous point; distance starts accumulating from
                // the second line.
                if (count == 1) {
                    latitude = Math.toRadians(currentFix.getLatitude());
                    longitude = Math.toRadians(currentFix.getLongitude());
                    continue;
                }

                double lat1 = latitude;
                double long1 = longitude;
                latitude = Math.toRadians(currentFix.getLatitude());
                longitude = Math.toRadians(currentFix.getLongitude());

                double dLongitude = long1 - longitude;
                double sinLat = Math.sin(latitude);
                double sinLat1 = Math.sin(lat1);
                double cosLat = Math.cos(latitude);
                double cosLat1 = Math.cos(lat1);
                double cosDLongitude = Math.cos(dLongitude);
                // For two fixes on the same meridian one degree of latitude apart, the acos term
                // is one degree in radians (0.0174533), giving about 111,195 m.
                double segmentDistance = earthRadius * Math.acos(sinLat * sinLat1 + cosLat * cosLat1 * cosDLongitude);

                if (Double.isNaN(segmentDistance) == false) {
                    /* remove NaN that occurs when latitude and longitude are equal */
                    retVal += segmentDistance;
                }
            } while (true);

            elapsedTime = (System.nanoTime() - elapsedTime);
            bf.close();

        } catch (IOException e) {
        } finally {
            try {
                if (instream != null) instream.close();
            } catch (IOException e) {
            }
        }

        return retVal;
    }

    /**
     * Returns a one-line place name for the location, using only the first result from the
     * platform Geocoder. If the lookup throws IOException or finds nothing, the default_empty
     * string is used. Either way the result is passed through capitalizeWord.
     */
    public static String doReverseGeocoding(Context context, Location location) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        List<Address> addresses = null;
        String strLocation = context.getResources().getString(R.string.default_empty);

        try {
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            String topAddress = address.getAddressLine(0);
            String city = address.getLocality();

            // Street line and locality are joined as "line, locality". When one of them is null,
            // only the other is used; with neither, default_empty stays.
            if (topAddress != null && city != null) {
                strLocation = String.format("%s, %s", topAddress, city);
            }
            else if (topAddress == null && city != null) {
                strLocation = String.format("%s", city);
            }
            else if (topAddress != null) {
                strLocation = String.format("%s", topAddress);
            }
        }

        StringUtils stringUtils = new StringUtils(context);
        strLocation = stringUtils.capitalizeWord(strLocation);

        return strLocation;
    }

    /**
     * A trip is recording exactly while the stored recording id is non-empty; startTrip sets that
     * id and stopTrip clears it.
     */
    public static boolean isRecording(Context context) {
        return !CurrentEntryUtils.getCurrentTripRecordingId(context).equalsIgnoreCase("");
    }

    /**
     * Treats tripId as a file path. Returns true only when tripId is not the default_empty string
     * (case ignored) and the file at that path has content.
     */
    public static boolean isValid(Context context, String tripId) {
        boolean retVal = false;

        if (tripId.equalsIgnoreCase(context.getResources().getString(R.string.default_empty)) == true) {
            return retVal;
        }

        File file = new File(tripId);
        if (file.length() > 0) {
            retVal = true;
        }

        return retVal;
    }

    public static List<Location> extractGps(File gpsFile, int subsample) {
        List<Location> points = new ArrayList<>();

        StringTokenizer tokens;

        FileInputStream instream = null;
        try {
            instream = new FileInputStream(gpsFile);
            BufferedReader bf = new BufferedReader(new InputStreamReader(instream), 0x200000);
            long elapsedTime = System.nanoTime();
            String strLine;
            int items, count = 0;
            String strToken;
            do {
                strLine = bf.readLine();
                if (strLine == null) break;

                if (count++ % subsample != 0) continue;

                tokens = new StringTokenizer(strLine, ", ");
                strToken = new String();
                // A fresh Location is needed for each line because the list keeps references;
                // reusing one object would make every entry the last fix.
                Location currentFix = new Location("");
                for (items=0; items<7; items++) {
                    strToken = tokens.nextToken();

                    switch (items) {
                        case 0: { /* Elapsed Real Time */
                            break;
                        }
                        case 1: { /* Location Provider */
                            break;
                        }
                        case 2: {
                            long time = Long.parseLong(strToken);
                            currentFix.setTime(time);
                            break;
                        }
                        case 3: {
                            double latitude = Double.parseDouble(strToken);
                            currentFix.setLatitude(latitude);
                            break;
                        }
                        case 4: {
                            double longitude = Double.parseDouble(strToken);
                            currentFix.setLongitude(longitude);
                            break;
                        }
                        case 5: {
                            double altitude = Double.parseDouble(strToken);
                            currentFix.setAltitude(altitude);
                            break;
                        }
                        case 6: {
                            float speed = Float.parseFloat(strToken);
                            currentFix.setSpeed(speed);
                            break;
                        }
                        case 7: {
                            items = 10;
                        }
                    }
                }

                if (isValidGpsMeasurement(currentFix)) {
                    points.add(currentFix);
                }
            } while (true);

            elapsedTime = (System.nanoTime() - elapsedTime);
            bf.close();

        } catch (IOException e) {
        } finally {
            try {
                if (instream != null) instream.close();
            } catch (IOException e) {
            }
        }

        return points;
    }

    /**
     * Rejects any fix whose altitude is within 1e-6 of zero, such as 0.0 or 0.0000004, and accepts
     * 35.2. Latitude, longitude and the other fields are not examined.
     */
    public static synchronized boolean isValidGpsMeasurement(Location currentFix) {
        /* a fix with zero altitude is treated as invalid */
        final float EPSILON = (float)(1e-6);

        int nZeroMeasurements = 0;
        if (Math.abs(currentFix.getAltitude()) < EPSILON) {
            ++nZeroMeasurements;
            return false;
        }

        return true;
    }
}
