package me.dorleria.android.dashio.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.quavavia.dashiosensor.DashioSensor;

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
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.service.sensors.DriveMonitoringService;
import me.dorleria.android.dashio.service.sensors.ProximityIntentReceiver;

import wei.mark.standout.StandOutWindow;

/**
 * This class provides utility functions used for processing vehicle rides recorded by the user
 */
public final class TripUtils {

    private static final String LOG_TAG = "hanx: " + TripUtils.class.getSimpleName();

    Context mContext;
    Context appContext;

    private DatabaseUtils databaseUtils;

    VehicleUtils vehicleUtils;

    /**
     * Window and current-entry calls use the context passed in. Services, preferences, resources
     * and files use the application context.
     */
    public TripUtils(Context context) {
        mContext = context;
        appContext = context.getApplicationContext();

        vehicleUtils = new VehicleUtils(appContext);

        databaseUtils = DatabaseUtils.getInstance(appContext);
    }


    /**
     * This method informs the user that GPS is needed for proper recording of a trip, and requests
     * activation of GPS
     *
     * @return (boolean) true if GPS is enabled, false if not
     */
    public boolean isGpsEnabled() {

        boolean gpsEnabled = false;

        LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        // Returns false immediately after opening the settings screen. The result does not reflect
        // anything the user does there.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            Toast.makeText(
                    appContext,
                    String.format("%s", appContext.getResources().getString(R.string.gps_required)),
                    Toast.LENGTH_SHORT
            ).show();

            // Prompt for GPS settings
            Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Started from the application context, so it needs a task of its own.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(i);

        } else {
            gpsEnabled = true;
        }

        return gpsEnabled;
    }

    /**
     * This method commands the activation of the DriveMonitoring Service
     *
     * @param checkActiveDriveMonitoring (boolean) if true, the preference stating whether active
     *                                   DriveMonitoring is enabled is not checked
     * @param lastNavigatorAppUsed       (int) navigator app passed to the service
     */
    public void startDriveMonitoring(boolean checkActiveDriveMonitoring, int lastNavigatorAppUsed) {

        //Check whether the user allows DriveMonitoring at all
        if (!checkActiveDriveMonitoring) {

            // When the preference is missing, it defaults to "enabled", so monitoring is
            // suppressed only by an explicit "disabled".
            String cmdGetActiveDriveMonitoring = PreferencesUtils.getString(
                    appContext,
                    R.string.active_drive_monitoring_key,
                    appContext.getResources().getString(R.string.enabled)
            );
            if (cmdGetActiveDriveMonitoring.equals(appContext.getResources().getString(R.string.disabled))) {
                // stop the drive monitoring service, if it was running
                stopDriveMonitoring();
                return;
            }
        }

        // Start the new service by checking first the last service might be shutdown
        LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, nothing happens: no service start, no stop, and no prompt.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            // This acts as a toggle. While a recording id is set, calling this stops the service
            // instead of starting it.
            if (isRecording()) {

                // Shutting down the DriveMonitoring Service
                stopDriveMonitoring();

            } else {

                // Starting the DriveMonitoring Service
                Intent serviceIntent = new Intent(appContext, DriveMonitoringService.class);
                // The extra key "navigator_app" must match what DriveMonitoringService reads.
                serviceIntent.putExtra("navigator_app", lastNavigatorAppUsed);
                appContext.startService(serviceIntent);
            }
        }
    }

    public void stopDriveMonitoring() {

        // Stop the DriveMonitoring Service
        appContext.stopService(new Intent(appContext, DriveMonitoringService.class));
    }

    /**
     * This method docks the dashboard to the docked window
     */
    public void dockDashboard() {

        Log.v(LOG_TAG, "dockDashboard()");
        // The docked window uses id 823 and the floating one uses 822. Show and close calls must
        // use the same pair as startDashboard and undockDashboard. The new window is shown before
        // the old one is closed.
        StandOutWindow.show(mContext, DockedDashboardWindow.class, IntentConstants.ACTIVITY_DASHBOARD_WINDOW_DOCKED);
        StandOutWindow.close(mContext, DashboardWindow.class, IntentConstants.ACTIVITY_DASHBOARD_WINDOW);
    }

    /**
     * This method Undocks the dashboard from the docked window
     */
    public void undockDashboard() {

        StandOutWindow.show(mContext, DashboardWindow.class, IntentConstants.ACTIVITY_DASHBOARD_WINDOW);
        StandOutWindow.close(mContext, DockedDashboardWindow.class, IntentConstants.ACTIVITY_DASHBOARD_WINDOW_DOCKED);
    }

    /**
     * This method starts the dashboard
     */
    public void startDashboard() {

        StandOutWindow.show(mContext, DashboardWindow.class, IntentConstants.ACTIVITY_DASHBOARD_WINDOW);
    }

    /**
     * This method stops the dashboard
     */
    public void stopDashboard() {

        // closeAll closes every instance of each window class, whatever its id, so this also
        // covers the docked state.
        StandOutWindow.closeAll(mContext, DashboardWindow.class);
        StandOutWindow.closeAll(mContext, DockedDashboardWindow.class);
    }

    /**
     * This method stores the coordinates of the car parking locations in user preferences
     */
    public void storeParkingCoordinates() {

        DashioSensor dashioSensor = DashioSensor.getInstance();

        // Verify that a valid GPS measurement is available
        if (dashioSensor.timestampSignal == null ||
                dashioSensor.timestampSignal.latestGpsTimestamp <= 0) return;

        // Storing the latitude and longitude of the parking location in user preferences
        PreferencesUtils.setFloat(appContext, R.string.parking_location_latitude_key,
                (float) dashioSensor.latitudeSignal.x);

        PreferencesUtils.setFloat(appContext, R.string.parking_location_longitude_key,
                (float) dashioSensor.longitudeSignal.x);

        //Storing the timestamp pertaining to the parking location
        PreferencesUtils.setLong(appContext,
                R.string.parking_location_timestamp_key, dashioSensor.timestampSignal.latestGpsTimestamp);
    }

    /**
     * This method attaches an ProximityAlert to the latest parking location received by the gps service
     */
    public void addParkingProximityAlert() {

        Intent intent = new Intent("ProximityAlert");

        PendingIntent proximityIntent = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_MUTABLE);

        LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);

        // The radius is 10 m. An expiration of -1 means the alert does not expire.
        locationManager.addProximityAlert(
                PreferencesUtils.getFloat(appContext, R.string.parking_location_latitude_key),
                PreferencesUtils.getFloat(appContext, R.string.parking_location_longitude_key),
                10,
                -1,
                proximityIntent
        );

        IntentFilter filter = new IntentFilter("ProximityAlert");

        // Each call registers a new receiver instance on the application context.
        appContext.registerReceiver(new ProximityIntentReceiver(), filter);
    }

    /**
     * This method computes the distance between the person and the parking location
     *
     * @return distance in meters
     */
    public double getDistanceToParking() {

        // Earth's mean radius in meters
        final double EARTH_RADIUS = 6371000;

        // Parking location geographic coordinates
        double latPrev = Math.toRadians(
                PreferencesUtils.getFloat(appContext, R.string.parking_location_latitude_key));
        double lonPrev = Math.toRadians(
                PreferencesUtils.getFloat(appContext, R.string.parking_location_longitude_key));

        // Last known location geographic coordinates
        double latCur = Math.toRadians(
                PreferencesUtils.getFloat(appContext, R.string.last_known_location_latitude_key));
        double lonCur = Math.toRadians(
                PreferencesUtils.getFloat(appContext, R.string.last_known_location_longitude_key));

        // Spherical law of cosines; at the parking place itself the sum can round to just above 1,
        // where acos has no value, so it is held at 1 (a distance of 0)
        return Math.acos(Math.min(1,
                Math.sin(latCur)*Math.sin(latPrev) +
                        Math.cos(latCur)*Math.cos(latPrev)*Math.cos(lonPrev-lonCur)))*EARTH_RADIUS;
    }



    /**
    * This method checks if a given trip has been completed, i.e. has a valid departure and destination address
    *
    * @param tripEntry the trip to check
    */
    public boolean isComplete(TripEntry tripEntry) {

        String defaultEntry = appContext.getResources().getString(R.string.default_empty);

        // && binds tighter than ||. When the sync status is neither 8002 nor 8001, the coordinates
        // are not checked. When it is one of those two codes, all four coordinates must be
        // non-zero. The text, odometer and timestamp checks apply in every case.
        return (
               !tripEntry.getDepartureLocation().equalsIgnoreCase(defaultEntry) &&
               !tripEntry.getArrivalLocation().equalsIgnoreCase(defaultEntry) &&
               tripEntry.getDepartureOdometer() != tripEntry.getArrivalOdometer() &&
               tripEntry.getDepartureTimestamp() != tripEntry.getArrivalTimestamp() &&
               tripEntry.getEventTimestampStart() != tripEntry.getEventTimestampEnd() &&
               (tripEntry.getGpsDataSyncStatus() != DatabaseEntry.STATE_SYNCED &&
               tripEntry.getGpsDataSyncStatus() != DatabaseEntry.STATE_PENDING ||
               tripEntry.getArrivalLongitude() != 0 && tripEntry.getArrivalLatitude() != 0 &&
               tripEntry.getDepartureLongitude() != 0 && tripEntry.getDepartureLatitude() != 0)
        );
    }


    /**
    * This method parses a line from a GPS file into a Location variable
    *
    * @param line An input line in the GPS file
    * @param loc  An output variable with GPS information
    */
    public void parseLine(String line, Location loc, long timestamp) {

        // parse line
        StringTokenizer tokenizer = new StringTokenizer(line, ", ");
        String token = new String();
        // A line is expected to hold, in order: id, marker, epoch milliseconds, latitude,
        // longitude, altitude, speed, bearing, accuracy and a WKT field. Fewer than ten tokens
        // throws NoSuchElementException. A non-numeric id or value throws NumberFormatException.
        // Fields not present on a line keep the values loc already had.
        for (int token_iter = 0; token_iter < 10; token_iter++) {
            token = tokenizer.nextToken();
            switch (token_iter) {
                case 0: // placeholder ID
                    long placeholderId = Long.parseLong(token);
                    break;
                case 1: // GPS marker, for backward compatibility with NMEA
                    break;
                case 2: // receive time in milliseconds in GMT/UTC epoch format
                    long time_epoch = Long.parseLong(token);
                    loc.setTime(time_epoch);
                    break;
                case 3: // latitudes
                    double latitude = Double.parseDouble(token);
                    loc.setLatitude(latitude);
                    break;
                case 4: // longitudes
                    double longitude = Double.parseDouble(token);
                    loc.setLongitude(longitude);
                    break;
                case 5: // altitude
                    double altitude = Double.parseDouble(token);
                    loc.setAltitude(altitude);
                    break;
                case 6: // speed
                    float speed = Float.parseFloat(token);
                    loc.setSpeed(speed);
                    break;
                case 7: // course
                    float bearing = Float.parseFloat(token);
                    loc.setBearing(bearing);
                    break;
                case 8: // accuracy, where 68% confident the true location is in horizontal circle with radius this many meters
                    float accuracy = Float.parseFloat(token);
                    loc.setAccuracy(accuracy);
                    break;
                case 9: // WKT
                    // Setting the counter past the bound ends the loop after the WKT token, so the
                    // rest of the line is never tokenized.
                    token_iter = 10; // ignore WKT
                    break;
            }
        }
    }



    /**
    * This method returns the departure and arrival geographical locations (latitude/longitude) of a trip
    * based on parsing a GPS file
    *
    * @param tripEntry   A TripEntry object
    */
    public boolean updateArrivalAndDepartureLatitudeAndLongitude(TripEntry tripEntry) {

        boolean updatedLatitudeLongitude = false;

        // If latitude and longitude of arrival and departure are available, skip; otherwise, try to update from the GPS file
        if (tripEntry.getArrivalLatitude() == 0 | tripEntry.getArrivalLongitude() == 0 |
                tripEntry.getDepartureLatitude() == 0 | tripEntry.getDepartureLongitude() == 0) {
            Location tempLoc = new Location("");
            FileInputStream fis = null;
            try {
                long timestamp = 0;
                String gpsMeasurement = new String();
                File gpsFile = new File(
                        appContext.getCacheDir(),
                        String.format("%s.gps", tripEntry.getInternalUniqueId())
                );
                // A missing cache file throws FileNotFoundException, which is an IOException. In
                // that case, as with an empty file, the entry is left unchanged and false is
                // returned.
                fis = new FileInputStream(gpsFile);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis), 2 * 1024 * 1024);
                gpsMeasurement = br.readLine();
                if (gpsMeasurement != null) {
                    long arrivalLongitude = 0, departureLongitude = 0;
                    long arrivalLatitude = 0, departureLatitude = 0;

                    // first line: departure
                    parseLine(gpsMeasurement, tempLoc, timestamp);
                    // Coordinates are stored as integer microdegrees, truncated toward zero. For
                    // example, 45.1234567 becomes 45123456. A single-line file gives identical
                    // departure and arrival.
                    departureLatitude = (long) (1E6 * tempLoc.getLatitude());
                    departureLongitude = (long) (1E6 * tempLoc.getLongitude());
                    arrivalLatitude = (long) (1E6 * tempLoc.getLatitude());
                    arrivalLongitude = (long) (1E6 * tempLoc.getLongitude());

                    while ((gpsMeasurement = br.readLine()) != null) {

                        // parse line
                        parseLine(gpsMeasurement, tempLoc, timestamp);
                        // Only the last line survives, so arrival is the final fix in the file.
                        arrivalLatitude = (long) (1E6 * tempLoc.getLatitude());
                        arrivalLongitude = (long) (1E6 * tempLoc.getLongitude());
                    }

                    // update TripEntry
                    tripEntry.setDepartureLatitude(departureLatitude);
                    tripEntry.setDepartureLongitude(departureLongitude);
                    tripEntry.setArrivalLatitude(arrivalLatitude);
                    tripEntry.setArrivalLongitude(arrivalLongitude);
                    updatedLatitudeLongitude = true;
                }
                br.close();
            } catch (IOException e) {
                Log.v(LOG_TAG, String.format("%s", e.toString()));
            } finally {
                try {
                    if (fis != null) fis.close();
                } catch (IOException e) {
                }
            }
        }

        return updatedLatitudeLongitude;
    }



    /**
     * This method gets the GPS trace signal of a vehicle ride from the local storage
     *
     * @param user    (UserEntry) User entry stored in the local database
     * @param tripEntry (TripEntry) Entry relative to a trip recording, storing information of the trip
     */
    public File getLocalGpsFile(UserEntry user, TripEntry tripEntry) {

        // The recording id is used directly as a file path. File.length() is 0 both for a missing
        // file and for an empty one.
        File outputFile = new File(tripEntry.getGpsRecordingId());

        // Check if the gps file compressed is already stored on the device
        if (outputFile.length() > 0) {
            return outputFile;

        } else {

            // Check if the gps file derived from the compressed recording is there
            outputFile = new File(
                    appContext.getCacheDir(),
                    String.format("%s.gps", tripEntry.getInternalUniqueId())
            );

            if (outputFile.length() > 0) {
                return outputFile;
            }
        }

        // When neither candidate has content, the cache path is returned anyway. Callers must
        // check length() themselves.
        return outputFile;
    }


    /**
     * This method gets the GPS trace signal of a vehicle ride
     *
     * @param user    (UserEntry) User entry stored in the local database
     * @param tripEntry (TripEntry) Entry relative to a trip recording, storing information of the trip
     */
    public File getGpsFile(UserEntry user, TripEntry tripEntry) {

        // Check if the gps file is stored earlier on the device
        File outputFile = getLocalGpsFile(user, tripEntry);
        if (outputFile.length() > 0) {
            return outputFile;

            // Download required gps file from the Dashio server
        } else {

            String apiEndpoint = String.format(
                    "%s/dashio/api/v1/users/%s/vehicles/%s/trips/%s/gps",
                    appContext.getResources().getString(R.string.backend_server_address),
                    user.getInternalUniqueId(),
                    tripEntry.getOwner(),
                    tripEntry.getInternalUniqueId()
            );

            // Get the GPS file for the recording identified by the recording identifier
            outputFile = new File(
                    appContext.getCacheDir(),
                    String.format("%s.gps", tripEntry.getInternalUniqueId())
            );

            try {

                // Receiving request
                HttpRequest request = HttpRequest.get(apiEndpoint);
                // A non-OK response writes nothing, and the returned File may not exist.
                if (request.ok()) {
                    request.receive(outputFile);
                }

            } catch (HttpRequest.HttpRequestException exception) {
                return outputFile;
            }
        }

        return outputFile;
    }


    /**
     * This method computes the geodesic distance in meters over time covered by a vehicle
     *
     * @param inputFile    GPS file to analyze
     * @param subsample    Store one line every subsample recordings
     */
    static public double computeGeodesicDistance(String inputFile, int subsample) {

        // parameters for the spherical law of cosines
        double latPrev = 0, lonPrev = 0;
        double latCur = 0, lonCur = 0;
        final double EARTH_RADIUS = 6371000; // meters
        double distance = 0;

        // GPS variable
        Location loc = new Location("");

        // data streaming
        int lineSkipCount = 0;
        FileInputStream fis = null;
        try {

            File mGpsFile = new File(inputFile);
            fis = new FileInputStream(mGpsFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis), 2 * 1024 * 1024);
            Log.v(LOG_TAG, "Reading in file " + inputFile);
            String gpsMeasurement = new String();

            long tic = System.nanoTime();
            int rowCount = 0;

            // read in the file while subsampling at every "subsample" line
            while ((gpsMeasurement = br.readLine()) != null) {
                // subsample must be at least 1; 0 throws ArithmeticException. With subsample 5,
                // rows 0, 5, 10 and so on are parsed.
                if (rowCount % subsample == 0) {

                    // parse line
                    StringTokenizer tokenizer = new StringTokenizer(gpsMeasurement, ", ");
                    String token = new String();
                    for (int token_iter = 0; token_iter < 7; token_iter++) {
                        token = tokenizer.nextToken();
                        switch (token_iter) {
                            case 2: // receive time in milliseconds in GMT/UTC epoch format
                                long time_epoch = Long.parseLong(token);
                                loc.setTime(time_epoch);
                                Log.v(LOG_TAG, "time: " + time_epoch);
                                break;
                            case 3: // latitudes
                                double latitude = Double.parseDouble(token);
                                loc.setLatitude(latitude);
                                break;
                            case 4: // longitudes
                                double longitude = Double.parseDouble(token);
                                loc.setLongitude(longitude);
                                break;
                            case 5: // altitude
                                double altitude = Double.parseDouble(token);
                                loc.setAltitude(altitude);
                                break;
                            case 6: // speed
                                float speed = Float.parseFloat(token);
                                loc.setSpeed(speed);
                                break;
                            case 7:
                                token_iter = 10; // ignore the accuracy and other
                                break;
                        }
                    }
                }

                // This runs for every row, including rows skipped by subsampling. On a skipped row
                // loc still holds the last parsed point, so the step is from a point to itself and
                // adds nothing. The first row only seeds the previous point.
                if (rowCount++ == 0) {
                    latPrev = Math.toRadians(loc.getLatitude());
                    lonPrev = Math.toRadians(loc.getLongitude());
                } else {
                    latCur = Math.toRadians(loc.getLatitude());
                    lonCur = Math.toRadians(loc.getLongitude());

                    // Spherical law of cosines
                    double innerSum = Math.acos(
                            Math.sin(latCur) * Math.sin(latPrev) +
                                    Math.cos(latCur) * Math.cos(latPrev) * Math.cos(lonPrev-lonCur));

                    // When both points are equal, sin²+cos² can round to slightly above 1. acos
                    // then returns NaN, and that step is dropped instead of poisoning the sum.
                    // Example: a 1° step in latitude is 0.017453 rad × 6371000 ≈ 111195 m.
                    double delta_distance = innerSum * EARTH_RADIUS;
                    if (!Double.isNaN(delta_distance)) {
                        distance += delta_distance;
                    }

                    latPrev = latCur;
                    lonPrev = lonCur;
                }

            }
            double nanoSecondsElapsed = System.nanoTime() - tic;
            double secondsElapsed = nanoSecondsElapsed / 1E9;
            br.close();

        } catch (IOException e) {
            return distance;
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
            }
        }

        return distance;
    }

    /**
     * This method returns the top-most address for a given geographic coordinates (latitude and
     * longitude)
     *
     * @param latitude    (double) Latitude value
     * @param longitude    (double) Longitude value
     */
    public String doReverseGeocoding(double latitude, double longitude) {

        // (0, 0) is treated as "no fix" and returns an empty string, not the default_empty
        // resource used for a failed lookup.
        if (latitude == 0 & longitude == 0) {
            return "";
        }

        Geocoder geocoder = new Geocoder(appContext, Locale.getDefault());

        List<Address> addresses = null;

        // Initialize the address with the default empty value
        String reverseGeocodedAddress = appContext.getResources().getString(R.string.default_empty);

        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException exception) {
            exception.printStackTrace();
        } finally {
            // This runs in finally, so after an IOException the default_empty text still goes
            // through capitalization and is returned. Only the first of at most one result is
            // used.
            if (addresses != null && addresses.size() > 0) {

                Address address = addresses.get(0);

                String topAddress = address.getAddressLine(0);
                String city = address.getLocality();
                if (topAddress != null && city != null) {
                    reverseGeocodedAddress = String.format("%s, %s", topAddress, city);
                } else if (topAddress == null && city != null) {
                    reverseGeocodedAddress = String.format("%s", city);
                } else if (topAddress != null) {
                    reverseGeocodedAddress = String.format("%s", topAddress);
                }
            }
            StringUtils stringUtils = new StringUtils(appContext);
            reverseGeocodedAddress = stringUtils.capitalizeWord(reverseGeocodedAddress);
        }

        return reverseGeocodedAddress;
    }

    /**
     * This method returns the top-most address for a given geographic coordinates (latitude and
     * longitude)
     *
     * @param location    (Location) location variable containing geographic coordinates
     */
    public String doReverseGeocoding(Location location) {

        Geocoder geocoder = new Geocoder(appContext, Locale.getDefault());

        List<Address> addresses = null;

        // Initialize the address with the default empty value
        String reverseGeocodedAddress = appContext.getResources().getString(R.string.default_empty);

        try {
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException exception) {
            exception.printStackTrace();
        } finally {
            // Same fallback as the coordinate overload, but without the (0, 0) check, so a
            // Location at (0, 0) is still sent to the Geocoder.
            if (addresses != null && addresses.size() > 0) {

                Address address = addresses.get(0);

                String topAddress = address.getAddressLine(0);
                String city = address.getLocality();
                if (topAddress != null && city != null) {
                    reverseGeocodedAddress = String.format("%s, %s", topAddress, city);
                } else if (topAddress == null && city != null) {
                    reverseGeocodedAddress = String.format("%s", city);
                } else if (topAddress != null) {
                    reverseGeocodedAddress = String.format("%s", topAddress);
                }
            }
            StringUtils stringUtils = new StringUtils(appContext);
            reverseGeocodedAddress = stringUtils.capitalizeWord(reverseGeocodedAddress);
        }

        return reverseGeocodedAddress;
    }

    /**
     * This method returns the vehicle ride recording status
     */
    public boolean isRecording() {

        // An empty current recording id means no trip is being recorded. The comparison ignores
        // case only incidentally.
        if (  !CurrentEntryUtils.getCurrentTripRecordingId(mContext).equalsIgnoreCase("")) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * This method returns true if a given recording Id is valid
     *
     * @param recordingId (String) Recording Id generated by the recording service
     */
    public boolean isValid(String recordingId) {

        // The recording id doubles as the file path. A recording counts as valid only when that
        // file exists and is non-empty.
        if (!recordingId.equalsIgnoreCase(appContext.getResources().getString(R.string.default_empty))) {

            File gpsNmeaFile = new File(recordingId);

            if (gpsNmeaFile.length() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * This method returns the GPS locations (latitude/longitude) extracted from a GPS file,
     * subsampled by factor "subsample"
     *
     * @param gpsFile       GPS file containing GPS locations recorded by the device's GPS
     * @param subsample     Subsampling factor when reading GPS lines
     */
    public List<Location> extractGps(File gpsFile, int subsample) {

        List<Location> gpsLocations = new ArrayList<>();

        // Process RAW GPS file by subsampling every "subsample" line
        FileInputStream fis = null;
        try {

            fis = new FileInputStream(gpsFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis), 2 * 1024 * 1024);
            String gpsMeasurement = new String();

            long tic = System.nanoTime();
            int rowCount = 0;

            // read in the file while subsampling at every "subsample" line
            while ((gpsMeasurement = br.readLine()) != null) {
                // The same subsampling rule applies: subsample must be at least 1, and row 0 is
                // always considered.
                if (rowCount % subsample == 0) {

                    // parse line
                    StringTokenizer tokenizer = new StringTokenizer(gpsMeasurement, ", ");

                    // A new Location is created per kept row, so list entries do not share state.
                    // computeGeodesicDistance instead reuses one instance.
                    Location loc = new Location("");
                    String token = new String();
                    for (int token_iter = 0; token_iter < 7; token_iter++) {

                        token = tokenizer.nextToken();

                        switch (token_iter) {
                            case 2: // receive time in milliseconds in GMT/UTC epoch format
                                long time_epoch = Long.parseLong(token);
                                loc.setTime(time_epoch);
                                break;
                            case 3: // latitudes
                                double latitude = Double.parseDouble(token);
                                loc.setLatitude(latitude);
                                break;
                            case 4: // longitudes
                                double longitude = Double.parseDouble(token);
                                loc.setLongitude(longitude);
                                break;
                            case 5: // altitude
                                double altitude = Double.parseDouble(token);
                                loc.setAltitude(altitude);
                                break;
                            case 6: // speed
                                float speed = Float.parseFloat(token);
                                loc.setSpeed(speed);
                                break;
                            case 7:
                                token_iter = 10; // ignore the accuracy and other
                                break;
                        }
                    }

                    // store GPS line only if it is valid
                    if (isValidGpsMeasurement(loc)) {
                        gpsLocations.add(loc);
                    }
                }
                rowCount++;
            }
            double nanoSecondsElapsed = System.nanoTime() - tic;
            double secondsElapsed = nanoSecondsElapsed / 1E9;
            br.close();

        } catch (IOException e) {
            return gpsLocations;
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
            }
        }

        return gpsLocations;
    }

    /**
     * This method performs a sanity check on the GPS readings
     * @param loc Current location to be GPS-checked
     */
    public synchronized boolean isValidGpsMeasurement(Location loc) {
        int nZeroMeasurements = 0;

        // check value of altitude
        final float EPSILON = (float) 1e-6;
        // getAltitude() returns 0.0 when no altitude is set. That case, and a genuine reading
        // within 1e-6 m of zero, are both rejected.
        if (Math.abs(loc.getAltitude()) < EPSILON) {
            nZeroMeasurements++;
            return false;
        }

        // otherwise, return valid
        return true;
    }
}
