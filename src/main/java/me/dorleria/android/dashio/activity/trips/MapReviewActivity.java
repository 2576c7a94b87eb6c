/*
 * Shows one recorded trip on a Google map. onCreate decodes the TripEntry passed as JSON in the
 * "trip_entry" extra, records its id for the marker popups, sets up the map and starts a worker
 * thread that finds the trip's GPS file and hands it to processData. processData replays that file
 * through the DashioSensor singleton in one-second ticks, filling the shared route polyline, event
 * segments, bounds and end positions. It then posts runnables to mHandler, so markers, lines and
 * camera moves happen on the main thread. drawTrip plots a delimited file directly, and
 * DownloadTask fetches the file from the backend before calling processData.
 */
package me.dorleria.android.dashio.activity.trips;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.InjectView;
import butterknife.Views;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.quavavia.dashiosensor.DashioSensor;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.backend.HttpRequest;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.FontUtils;
import me.dorleria.android.dashio.utils.NetworkUtils;
import me.dorleria.android.dashio.utils.TripUtils;
import me.dorleria.android.dashio.utils.TripUtils2;
import me.dorleria.android.dashio.utils.UnitUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MapReviewActivity extends FragmentActivity {

    private static final String LOG_TAG = "hanx: " + MapReviewActivity.class.getSimpleName();

    private GoogleMap mMap;
    /**
     * Written by processData and read by the runnables; previousPosition and currentPosition are
     * the two ends of each one-tick event segment.
     */
    private LatLng previousPosition, currentPosition, departurePosition, arrivalPosition;
    private TripEntry tripEntry;
    private DashioSensor dashioSensor;
    /**
     * Replay clock in milliseconds, reset to 0 for each file and advanced by 1000 per tick; it
     * decides when the next GPS line is read.
     */
    private long tickerTimestamp;
    private UnitUtils unitUtils;
    private TripUtils tripUtils;
    /**
     * mEvent draws one marker for each position in this list.
     */
    private ArrayList<LatLng> eventPositions = new ArrayList<LatLng>();
    /**
     * Two-point segments, one for each detector trigger in each tick, coloured by the kind of
     * event and added to the map after the main route.
     */
    private ArrayList<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    /**
     * Stroke width shared by the route and the event segments; drawTrip uses its own width of 10.
     */
    private final static int LINEWIDTH = 20;
    /**
     * Main route built by processData and added to the map only in mUpdateArrivalPosition, after
     * the whole file has been read.
     */
    private PolylineOptions polyline;
    /**
     * Collects every plotted point so the camera can fit the trip; processData and drawTrip each
     * create a new one when they start.
     */
    private LatLngBounds.Builder bounds;
    private DatabaseUtils databaseUtils;

    /**
     * Set by the generated injector during Views.inject in onCreate, so it is null before that
     * call.
     */
    @InjectView(R.id.progressBar)       protected SmoothProgressBar progressBarView;

    /**
     * Returns the map as the object retained across a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return mMap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapreview);
        setTitle(R.string.map);
        // Must run after setContentView so the progress bar can be found in the inflated layout,
        // and before progressBarView is used below.
        Views.inject(this);

        unitUtils = new UnitUtils(this);
        tripUtils = new TripUtils(this);
        databaseUtils = DatabaseUtils.getInstance(this);

        // The extra holds a TripEntry serialized with Gson. A missing extras bundle throws here,
        // and a missing key makes fromJson return null, which then fails on the next use of
        // tripEntry.
        String json = getIntent().getExtras().getString("trip_entry");
        Gson gson = new Gson();
        tripEntry = gson.fromJson(json, TripEntry.class);

        // Stores the id so MapReviewPopupAdapter can reload this trip from the database when a
        // marker's popup is shown.
        CurrentEntryUtils.setCurrentTripId(this, tripEntry.getInternalUniqueId());

        // processData treats a null departure as "no tick processed yet", so both are cleared
        // before the worker starts.
        departurePosition = null;
        arrivalPosition = null;

        // Set up the map
        mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.setMyLocationEnabled(true);

        // The colour of the whole route; event segments use their own colours.
        polyline = new PolylineOptions().width(LINEWIDTH).color(getResources().getColor(R.color.light_green_500)).geodesic(true);

        // Stored coordinates are integers scaled by one million, so 48500000 becomes 48.5 degrees.
        // A zero in either coordinate counts as no departure, and the camera is left where it is.
        if (tripEntry.getDepartureLatitude() != 0 && tripEntry.getDepartureLongitude() != 0) {
            // This local shadows the field, so the field stays null for processData.
            LatLng departurePosition = new LatLng((double) tripEntry.getDepartureLatitude() / 1000000.0, (double) tripEntry.getDepartureLongitude() / 1000000.0);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(departurePosition, 10.0f), 1000, null);
        }

        // Only mUpdateArrivalPosition stops this, once processData has posted its results.
        progressBarView.progressiveStart();

        // File reading and the sensor replay run off the main thread; results reach the map only
        // through mHandler posts.
        Thread t = new Thread() {
            @Override
            public void run() {
                // The user record is read on the worker thread, because the GPS file location
                // depends on both the user and the trip.
                UserEntry userEntry = databaseUtils.getUserEntry();

                File file = tripUtils.getGpsFile(userEntry, tripEntry);
                // A file of length 0, which File.length also reports for a missing file, skips
                // processing entirely.
                if (file.length() > 0) {
                    processData(file);
                }
            }
        };
        t.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads gpsFile line by line, replays it through the sensor and collects the route, then posts
     * all map work to mHandler from whichever thread called it. The replay starts only if the
     * first line parses; if it does not, nothing is posted.
     */
    private void processData(File gpsFile) {
        String line;
        // New bounds on each run, so points from an earlier call do not widen the camera fit.
        bounds = new LatLngBounds.Builder();
        // A single Location is passed to parseGpsLine for every line, and its fields are read
        // right after each successful parse.
        Location location = new Location("");
        long systemTimestamp = 0;

        dashioSensor = DashioSensor.getInstance();

        FileInputStream instream = null;
        try {
            instream = new FileInputStream(gpsFile);
            // Read buffer of 2 * 1024 * 1024 = 2097152 characters.
            BufferedReader bf = new BufferedReader(new InputStreamReader(instream), 2 * 1024 * 1024);

            line = bf.readLine();
            if (line != null) {
                // The first line both seeds the sensor and gates the replay; reset ties the sensor
                // state to this trip's id before any update.
                if (TripUtils2.parseGpsLine(line, location, systemTimestamp)) {
                    dashioSensor.reset(tripEntry.getInternalUniqueId(), systemTimestamp);
                    tickerTimestamp = 0;

                    dashioSensor.update(systemTimestamp,
                            location.getTime(),
                            (float)location.getLatitude(),
                            (float)location.getLongitude(),
                            (float)location.getAltitude(),
                            location.getSpeed(),
                            location.getBearing(),
                            location.getAccuracy());

                    double distance = dashioSensor.distanceSignal.x;

                    // Each pass is one tick. It reads at most one GPS line, and only when the
                    // sensor's timestamp is at or behind the ticker, then advances the ticker by
                    // 1000 ms. For example, with the ticker at 3000 and the sensor at 3500, no
                    // line is read, the ticker moves to 4000 and the next pass reads a line. The
                    // loop ends only when the file runs out.
                    while(true) {
                        // Catching up with gps signals
                        if (dashioSensor.timestampSignal.timestamp <= tickerTimestamp) {
                            line = bf.readLine();

                            if (line == null)
                                break;
                            else if (TripUtils2.parseGpsLine(line, location, systemTimestamp)) {
                                dashioSensor.update(systemTimestamp,
                                        location.getTime(),
                                        (float)location.getLatitude(),
                                        (float)location.getLongitude(),
                                        (float)location.getAltitude(),
                                        location.getSpeed(),
                                        location.getBearing(),
                                        location.getAccuracy());
                            }
                            else {
                                // An unparsable line is skipped without advancing the ticker, so
                                // the next pass goes on to the following line.
                                continue;
                            }
                        }

                        // Re-calculate every second (ticker)
                        tickerTimestamp += 1000;

                        // Passes the tick time alone to the sensor; the position and trigger
                        // signals below are read after this call.
                        dashioSensor.update(tickerTimestamp);


                        // Make first registered position my departure
                        if (departurePosition == null) {
                            // The first tick's position becomes departure, arrival, current and
                            // previous at once, so the first event segment never starts from null.
                            departurePosition = new LatLng(dashioSensor.latitudeSignal.x, dashioSensor.longitudeSignal.x);
                            arrivalPosition = departurePosition;
                            currentPosition = departurePosition;
                            previousPosition = departurePosition;

                            bounds.include(departurePosition);
                            polyline.add(departurePosition);
                            // Posted in the middle of the loop, so the departure marker can appear
                            // while the rest of the file is still being read.
                            mHandler.post(mUpdateDeparturePosition);
                        }

                        // Driving, add to line
                        boolean driving = true;
                        // Both flags are fixed at true, so every tick extends the route and checks
                        // the detectors.
                        if (driving) {
                            arrivalPosition = new LatLng(dashioSensor.latitudeSignal.x, dashioSensor.longitudeSignal.x);

                            // Line
                            bounds.include(arrivalPosition);
                            // One point per tick plus the departure point, so a 600-tick replay
                            // gives a 601-point route.
                            polyline.add(arrivalPosition);

                            distance = dashioSensor.distanceSignal.x;

                            currentPosition = arrivalPosition;
                        }

                        boolean event = true;

                        // Each detector whose trigger is above zero adds its own segment from
                        // previousPosition to currentPosition for this tick; several triggers in
                        // one tick add overlapping segments.
                        if (driving && event) {

                            // Idling
                            if (dashioSensor.tripInfoSignal.idlingEventDetectorTrigger > 0) {
                                polylines.add(new PolylineOptions().add(previousPosition, currentPosition).width(LINEWIDTH).color(getResources().getColor(R.color.thisapp_black)).geodesic(true));
                            }

                            // Soft brake
                            if (dashioSensor.tripInfoSignal.softBrakeEventDetectorTrigger > 0) {
                                // Soft events use yellow shades and hard events use red shades;
                                // braking takes the plain colour, while acceleration and curves
                                // share the transparent one.
                                polylines.add(new PolylineOptions().add(previousPosition, currentPosition).width(LINEWIDTH).color(getResources().getColor(R.color.thisapp_yellow)).geodesic(true));
                            }

                            // Soft acceleration
                            if (dashioSensor.tripInfoSignal.softAccelerationEventDetectorTrigger > 0) {
                                polylines.add(new PolylineOptions().add(previousPosition, currentPosition).width(LINEWIDTH).color(getResources().getColor(R.color.yellow_500_transparent)).geodesic(true));
                            }

                            // Soft lateral acceleration
                            if (dashioSensor.tripInfoSignal.softLeftCurveEventDetectorTrigger > 0 || dashioSensor.tripInfoSignal.softRightCurveEventDetectorTrigger > 0) {
                                polylines.add(new PolylineOptions().add(previousPosition, currentPosition).width(LINEWIDTH).color(getResources().getColor(R.color.yellow_500_transparent)).geodesic(true));
                            }

                            // Hard brake
                            if (dashioSensor.tripInfoSignal.hardBrakeEventDetectorTrigger > 0) {
                                polylines.add(new PolylineOptions().add(previousPosition, currentPosition).width(LINEWIDTH).color(getResources().getColor(R.color.thisapp_red)).geodesic(true));
                            }

                            // Hard acceleration
                            if (dashioSensor.tripInfoSignal.hardAccelerationEventDetectorTrigger > 0) {
                                polylines.add(new PolylineOptions().add(previousPosition, currentPosition).width(LINEWIDTH).color(getResources().getColor(R.color.red_500_transparent)).geodesic(true));
                            }

                            // Hard lateral acceleration
                            if (dashioSensor.tripInfoSignal.hardLeftCurveEventDetectorTrigger > 0 || dashioSensor.tripInfoSignal.hardRightCurveEventDetectorTrigger > 0) {
                                polylines.add(new PolylineOptions().add(previousPosition, currentPosition).width(LINEWIDTH).color(getResources().getColor(R.color.red_500_transparent)).geodesic(true));
                            }

                        }

                        if (driving) {
                            // Updated after the detectors, so each segment spans exactly the last
                            // tick's movement.
                            previousPosition = currentPosition;
                        }
                    }

                    // Default position when no position was registered
                    if (departurePosition == null) {
                        // If no tick ran, one fixed coordinate is used for both ends, so the
                        // marker, bounds and camera still have a position.
                        departurePosition = new LatLng(59.3294, 18.0686);
                        arrivalPosition = new LatLng(59.3294, 18.0686);
                    }

                    // LatLngBounds.Builder.build throws when no point was included, and one point
                    // gives an area of zero size. Adding a point offset by 0.000001 degrees on
                    // both axes keeps the camera fit valid. When no tick ran, this is the only
                    // point included.
                    if (departurePosition.latitude == arrivalPosition.latitude && departurePosition.longitude == arrivalPosition.longitude) {
                        bounds.include(new LatLng(departurePosition.latitude + 0.000001, departurePosition.longitude + 0.000001));
                    }

                    // Both runnables run on the main thread in the order posted, after the
                    // departure marker posted during the loop.
                    mHandler.post(mEvent);
                    mHandler.post(mUpdateArrivalPosition);
                }
            }
            bf.close();
        }
        catch (IOException ex) {
            // A read error is only logged; the arrival marker, the route and the event segments
            // are not posted.
            Log.v(LOG_TAG, String.format("%s", ex.toString()));
        } finally {
            try {
                if (instream != null) instream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Created while the activity is being constructed, so its runnables run on the main thread,
     * where map and view calls must happen.
     */
    final Handler mHandler = new Handler();

    // Create runnable for updating map.
    final Runnable mUpdateArrivalPosition = new Runnable() {
        // Final step for processData's output: adds the arrival marker, the route and every event
        // segment, fits the camera to bounds with 82 px padding, enables Up navigation, applies
        // the font and hides the progress bar.
        public void run() {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM yyyy");
            SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
            Date date = new Date();
            date.setTime(tripEntry.getArrivalTimestamp());

            mMap.addMarker(new MarkerOptions()
                    .position(arrivalPosition)
                    .title(getResources().getString(R.string.arrival_location)));
            // The adapter applies to the whole map and replaces any earlier one, so it builds the
            // popup for every marker.
            mMap.setInfoWindowAdapter(new MapReviewPopupAdapter(getLayoutInflater()));

            mMap.addPolyline(polyline);

            for (PolylineOptions pl : polylines) {
                mMap.addPolyline(pl);
            }

            // bounds.build() depends on processData having included at least one point.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 82), 1000, null);

            // make navigation bar enabled...
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            ViewGroup godfatherView = (ViewGroup) getWindow().getDecorView();
            FontUtils.setRobotoFont(MapReviewActivity.this, godfatherView);

            progressBarView.progressiveStop();
            progressBarView.setVisibility(View.GONE);
        }
    };

    // Create runnable for updating map.
    final Runnable mUpdateDeparturePosition = new Runnable() {
        // Adds the departure marker and zooms to it at level 10 over one second while processData
        // keeps reading.
        public void run() {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM yyyy");
            SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
            Date date = new Date();
            date.setTime(tripEntry.getDepartureTimestamp());

            mMap.addMarker(new MarkerOptions()
                    .position(departurePosition)
                    .title(getResources().getString(R.string.departure_location)));

            mMap.setInfoWindowAdapter(new MapReviewPopupAdapter(getLayoutInflater()));

            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(departurePosition, 10.0f), 1000, null);

            ViewGroup godfatherView = (ViewGroup) getWindow().getDecorView();
            FontUtils.setRobotoFont(MapReviewActivity.this, godfatherView);
        }
    };

    // Create runnable to add markers for events.
    final Runnable mEvent = new Runnable() {
        // Adds one marker titled with the event string for each stored position and sets
        // DrivingEventPopupAdapter. mUpdateArrivalPosition runs after this and sets
        // MapReviewPopupAdapter again, so that adapter ends up serving all markers.
        public void run() {
            for (LatLng pos : eventPositions) {
                mMap.addMarker(new MarkerOptions()
                        .position(pos)
                        .title(getResources().getString(R.string.event)));
                mMap.setInfoWindowAdapter(new DrivingEventPopupAdapter(getLayoutInflater()));
            }

            ViewGroup godfatherView = (ViewGroup) getWindow().getDecorView();
            FontUtils.setRobotoFont(MapReviewActivity.this, godfatherView);
        }
    };

    private void drawTrip(String filename, int subsample) {
        PolylineOptions polyline = new PolylineOptions().width(10).color(Color.BLUE).geodesic(true);
        String line;
        StringTokenizer tokenizer;
        String token;
        double latCurr = 0, longCurr = 0;
        File file;

        bounds = new LatLngBounds.Builder();

        FileInputStream instream = null;
        try {
            file = new File(filename);

            instream = new FileInputStream(file);
            BufferedReader bf = new BufferedReader(new InputStreamReader(instream), 2 * 1024 * 1024);
            int i = 0;

            long ticStart = System.nanoTime();
            while ((line = bf.readLine()) != null) {
                if (i % subsample == 0) {

                    // Commas and spaces are both delimiters, so "a, b" yields two tokens.
                    tokenizer = new StringTokenizer(line, ", ");

                    token = new String();

                    // Exactly seven tokens are taken; a shorter line throws
                    // NoSuchElementException, which the IOException handler below does not catch.
                    for (int j = 0; j < 7; j++) {
                        token = tokenizer.nextToken();

                        switch (j) {
                            case 3:
                                latCurr = Double.parseDouble(token);
                                break;

                            case 4:
                                longCurr = Double.parseDouble(token);
                                break;

                            case 7:
                                j = 10;
                                break;
                        }
                    }
                }

                // The first line moves the camera to zoom 21 at the start point, using the
                // departure field that processData also uses.
                if (departurePosition == null) {
                    departurePosition = new LatLng(latCurr, longCurr);

                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(departurePosition, 21));
                }

                arrivalPosition = new LatLng(latCurr, longCurr);

                bounds.include(arrivalPosition);
                polyline.add(arrivalPosition);

                i++;
            }

            // The same zero-size guard as in processData; here the offset point is also added to
            // the line.
            if (departurePosition.latitude == arrivalPosition.latitude && departurePosition.longitude == arrivalPosition.longitude) {
                arrivalPosition = new LatLng(departurePosition.latitude + 0.000001, departurePosition.longitude + 0.000001);

                bounds.include(arrivalPosition);
                polyline.add(arrivalPosition);
            }

            long ticEnd = System.nanoTime();
            double durationSeconds = ((double) (ticEnd - ticStart)) / 1000000000.0;
        }
        catch (IOException ex) {
        } finally {
            try {
                if (instream != null) instream.close();
            } catch (IOException e) {
            }
        }

        // Added even when reading failed, in which case the line holds only the points read before
        // the error.
        mMap.addPolyline(polyline);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Up from the action bar rebuilds the parent stack when the parent is not in the current
        // task; otherwise it returns to the existing parent.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);

                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Fetches a trip's GPS file into the cache directory and passes it to processData on the main
     * thread. doInBackground expects the trip's JSON in entry[0]. It returns null when there is no
     * network, when the sync condition is not wifi_or_mobile and there is no Wi-Fi, when the JSON
     * does not parse, when internalType is not "trip", or when the request fails.
     */
    private class DownloadTask extends AsyncTask<String, Long, File> {

        @Override
        protected File doInBackground(String... entry) {
            File file = null;

            NetworkUtils networkUtils = new NetworkUtils(MapReviewActivity.this);
            if (networkUtils.hasNetworkAccess()) {
                DatabaseUtils databaseUtils = DatabaseUtils.getInstance(MapReviewActivity.this);
                UserEntry userEntry = databaseUtils.getUserEntry();

                // Mobile data is allowed only when the stored sync condition matches the
                // wifi_or_mobile string, compared case-insensitively; otherwise Wi-Fi is required.
                if (userEntry.getSyncCondition().equalsIgnoreCase(getResources().getString(R.string.wifi_or_mobile)) || networkUtils.hasWifiAccess()) {
                    JSONObject object = null;
                    String internalType = null;

                    try {
                        object = new JSONObject(entry[0]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }

                    try {
                        internalType = object.getString("internalType");
                        if (!internalType.equalsIgnoreCase("trip")) {
                            return null;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }

                    Gson gson = new Gson();
                    TripEntry tripEntry = gson.fromJson(entry[0], TripEntry.class);

                    // The path is built from the backend address resource, the current user's id,
                    // the trip owner and the trip id.
                    String url = String.format("%s/dashio/api/v1/users/%s/vehicles/%s/trips/%s/gps", getResources().getString(R.string.backend_server_address), userEntry.getInternalUniqueId(), tripEntry.getOwner(), tripEntry.getInternalUniqueId());

                    try {
                        HttpRequest request = HttpRequest.get(url);
                        String filename = String.format("%s.gps", tripEntry.getInternalUniqueId());

                        // A status other than OK leaves file null, so onPostExecute does nothing.
                        if (request.ok()) {
                            // Saved as "<trip id>.gps" in the app's cache directory.
                            file = new File(getCacheDir(), filename);
                            request.receive(file);
                            publishProgress(file.length());
                        }

                    } catch (HttpRequest.HttpRequestException exception) {
                        file = null;
                    }
                }
            }

            return file;
        }

        @Override
        protected void onProgressUpdate(Long... progress) {
        }

        @Override
        protected void onPostExecute(File file) {
            // Here processData runs on the main thread, unlike on the worker thread started in
            // onCreate; its map work still goes through mHandler.
            if (file != null) {
                processData(file);
            }
        }
    }
}
