/*
 * Builds a GPS recording of a northward drive in four speed phases and ties it to a trip that has
 * an arrival odometer. It then opens that trip's card, clicks the card's map view and starts the
 * map review screen from the intent the click produced. Once the screen's progress bar is gone,
 * the test reads the map's markers and polylines. The first polyline is the whole route, and each
 * later one is a two-point event segment; together these segments must include both red colours.
 * The arrival marker's popup must show its title, a dash, the arrival time and the odometer.
 */
package me.dorleria.android.dashio.activity.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.service.sensors.GpsRecording;
import me.dorleria.android.dashio.ui.MainScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The trip map, opened from a recorded trip's map card. */
public class MapReviewTest extends MainScreenTestBase {

    /** Drives north at speed (m/s) for seconds, one fix a second, from the last fix. */
    private static Location drive(GpsRecording recording, Location fix, float speed, int seconds) {
        // Each pass writes one fix one second after the previous one. Dividing the speed in m/s by
        // 111000 gives the northward step in degrees of latitude, so 20 m/s adds about 0.00018
        // degrees per fix.
        for (int i = 0; i < seconds; i++) {
            // The copy constructor carries over provider, longitude, altitude and accuracy, so
            // only time, latitude and speed change between fixes.
            Location next = new Location(fix);
            next.setTime(fix.getTime() + 1000);
            next.setLatitude(fix.getLatitude() + speed / 111000.0);
            next.setSpeed(speed);
            recording.write(next, next.getTime());
            fix = next;
        }
        // Returning the last written fix lets the next call continue the route from where this one
        // stopped.
        return fix;
    }

    @Test
    public void mapCardShowsTheRecordedRouteItsEventsAndMarkers() throws Exception {
        File gps = new File(context.getFilesDir(), "trip.gps");
        GpsRecording recording = new GpsRecording(gps.getPath());
        Location fix = new Location("gps");
        fix.setTime(1583060000000L);
        fix.setLatitude(59.33);
        fix.setLongitude(18.07);
        fix.setAltitude(30);
        fix.setAccuracy(5);
        // The start fix itself is never written. The first written fix is 5 m north of it, which
        // is still within the 0.001 tolerance of 59.33 checked below.
        fix = drive(recording, fix, 5, 5);
        fix = drive(recording, fix, 20, 30);
        fix = drive(recording, fix, 2, 3);
        // The four phases write 5 + 30 + 3 + 60 = 98 fixes over 25 + 600 + 6 + 0 = 631 m, ending
        // near latitude 59.33 + 631/111000 ≈ 59.3357. The last minute stands still at that spot.
        fix = drive(recording, fix, 0, 60);
        // The recording is finalised before the trip is pointed at its path.
        recording.finalize();
        TripEntry trip = db.createTrip(vehicle, user);
        trip.setGpsRecordingId(gps.getPath());
        trip.setGpsDataSyncStatus(8002);
        // Stored as 1000800, this value appears in the popup below as "Odometer 1000.8", so the
        // shown value is the stored one divided by 1000.
        trip.setArrivalOdometer(1000800);
        db.update(trip);

        Intent open = new Intent(context, CardTripEditActivity.class).putExtra("action", 708)
                .putExtra("uniqueId", trip.getInternalUniqueId());
        CardTripEditActivity card = Robolectric.buildActivity(CardTripEditActivity.class, open).setup().get();
        View mapCard = card.findViewById(R.id.mapView);
        // The map card only becomes visible after the activity has loaded the trip, so the test
        // polls for it instead of clicking at once.
        waitFor(() -> mapCard.getVisibility() == View.VISIBLE);
        mapCard.performClick();
        MapReviewActivity map = Robolectric.buildActivity(MapReviewActivity.class, next(card)).setup().get();
        View progress = map.findViewById(R.id.progressBar);
        // Markers and polylines are read only after the progress bar is gone.
        waitFor(() -> progress.getVisibility() == View.GONE);

        GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        List<Marker> markers = googleMap.getMarkers();
        // The departure marker comes first and the arrival marker second in the map's marker list.
        assertEquals("Departure location", markers.get(0).getTitle());
        assertEquals("Arrival location", markers.get(1).getTitle());
        Polyline route = googleMap.getPolylines().get(0);
        assertEquals(context.getColor(R.color.light_green_500), route.getColor());
        assertEquals(59.33, route.getPoints().get(0).latitude, 0.001);
        // The route must end at the last fix that drive returned, after the standing phase.
        assertEquals(fix.getLatitude(), route.getPoints().get(route.getPoints().size() - 1).latitude, 0.001);
        List<Integer> eventColors = new ArrayList<Integer>();
        // Starting at index 1 skips the route and leaves only the event segments.
        for (Polyline segment : googleMap.getPolylines().subList(1, googleMap.getPolylines().size())) {
            assertEquals(2, segment.getPoints().size());
            eventColors.add(segment.getColor());
        }
        assertTrue(eventColors.contains(context.getColor(R.color.red_500_transparent)));
        assertTrue(eventColors.contains(context.getColor(R.color.thisapp_red)));

        View popup = new MapReviewPopupAdapter(map.getLayoutInflater()).getInfoContents(markers.get(1));
        // The expected date uses the default locale and time zone with the same pattern the popup
        // is expected to use.
        assertEquals("[Arrival location, -, " + new SimpleDateFormat("d MMM yyyy HH:mm").format(
                new Date(fix.getTime())) + ", Odometer 1000.8]", texts(popup).toString());
    }
}
