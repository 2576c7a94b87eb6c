/*
 * Runs trip recording end to end against the base class's store and the shadowed location manager.
 * A trip test starts a trip and drops the dashboard service start. It then builds the sensor
 * service from the next started intent and feeds GPS fixes one simulated second apart. Finally it
 * checks the trip entry, the .gps file the entry names, and the DashioSensor counters. The
 * remaining tests cover failure and restart paths, and the line parser on its own.
 */
package me.dorleria.android.dashio.service.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.quavavia.dashiosensor.DashioSensor;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.dashboard.DashboardWindowControlActivity;
import me.dorleria.android.dashio.activity.trips.CardTripEditActivity;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.StoreTestBase;
import me.dorleria.android.dashio.utils.TripUtils;
import me.dorleria.android.dashio.utils.TripUtils2;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Trip recording: startTrip opens the dashboard and the sensor service, which writes each fix as
 * a line of the trip's .gps file and feeds DashioSensor; stopping from the dashboard's
 * notification stores the trip and opens its card, whose replay stores the trip summary.
 */
public class TripRecordingTest extends StoreTestBase {

    /** elapsed ms, version 0, fix time, lat, lon, alt, speed, bearing, accuracy, flags 0 */
    private static final String GPS_LINE =
            "\\d+, 0, \\d+, -?\\d+\\.\\d{6}, -?\\d+\\.\\d{6}(, -?\\d+\\.\\d{6}){4}, 0";

    private Application app;
    private LocationManager lm;

    @Before
    public void setUp() {
        app = (Application) context;
        lm = Drive.gpsOn(app);
        CurrentEntryUtils.setCurrentVehicleId(context, vehicle.getInternalUniqueId());
        // Storage must be mounted, otherwise startTrip only shows a toast and starts no service.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** startTrip, then the sensor service it starts (after the dashboard window it shows). */
    private ServiceController<BackgroundSensorService> startTrip() {
        TripUtils2.startTrip(context);
        // startTrip starts the dashboard window first; this read drops it so the next started
        // service is the sensor service.
        shadowOf(app).getNextStartedService();
        return Drive.startNext(app, BackgroundSensorService.class);
    }

    @Test
    public void aShortTripIsRecordedStoppedFromTheNotificationAndOpensItsCard() throws Exception {
        ServiceController<BackgroundSensorService> service = startTrip();
        TripEntry trip = db.getTripEntryFromId(CurrentEntryUtils.getCurrentTripRecordingId(context));
        for (int i = 0; i < 5; i++) {
            Drive.feed(lm, Drive.fix(i, 12));
        }
        // Each of the five fixes became one GPS sample, and the sensor reports a fix.
        assertEquals(5, DashioSensor.getInstance().blackBox.nGpsSamples);
        assertTrue(DashioSensor.getInstance().tripInfoSignal.hasGpsFix);

        // Setting up the dashboard control activity ends the recording. Destroying the service
        // afterwards is followed by the start of the trip card checked next.
        Robolectric.buildActivity(DashboardWindowControlActivity.class).setup();
        service.destroy();

        Intent card = shadowOf(app).getNextStartedActivity();
        assertEquals(CardTripEditActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(trip.getInternalUniqueId(), card.getStringExtra("uniqueId"));
        assertFalse(TripUtils2.isRecording(context));
        trip = db.getTripEntryFromId(trip.getInternalUniqueId());
        // A stopped trip carries status 8001, the same value the replay test presets before
        // opening the card.
        assertEquals(8001, trip.getGpsDataSyncStatus());
        assertTrue(trip.getEventTimestampEnd() > 0);
        assertEquals(vehicle.getOdometer(), trip.getArrivalOdometer(), 0);
        List<String> lines = Files.readAllLines(new File(trip.getGpsRecordingId()).toPath());
        // One line per fix: five fixes, five lines.
        assertEquals(5, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches(GPS_LINE));
    }

    @Test
    public void theTripCardReplaysTheRecordingIntoTheTripSummary() throws Exception {
        user.setDistanceUnit(context.getString(R.string.kilometer));
        user.setVolumeUnit(context.getString(R.string.liter));
        user.setFuelConsumptionUnit(context.getString(R.string.volume_per_distance));
        user.setCurrencyUnit("EUR");
        user = db.update(user);
        // The trip is created from the user after the units are saved.
        TripEntry trip = db.createTrip(vehicle, user);
        trip.setGpsDataSyncStatus(8001);
        trip = db.update(trip);
        GpsRecording recording = new GpsRecording(trip.getGpsRecordingId());
        // Speed rises by 1 m/s per fix through fix 19, then holds at 20 m/s for the remaining 70
        // fixes. The top speed is 20, which is checked within 1.5. Elapsed time is 1000 ms per
        // fix.
        for (int i = 0; i < 90; i++) {
            recording.write(Drive.fix(i, i < 20 ? i : 20), 1000L * i);
        }
        // The file is finished before the card replays it.
        recording.finalize();

        Intent card = new Intent(context, CardTripEditActivity.class).putExtra("action", 708)
                .putExtra("uniqueId", trip.getInternalUniqueId());
        Robolectric.buildActivity(CardTripEditActivity.class, card).setup();
        // The summary may be stored later, so the loop polls up to 500 times, 10 ms apart (about 5
        // s). Each round idles the looper so posted work can run.
        for (int i = 0; i < 500 && db.getTripEntryFromId(trip.getInternalUniqueId()).getTripSummary() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        trip = db.getTripEntryFromId(trip.getInternalUniqueId());
        assertTrue(trip.getTripSummary().hasData);
        assertEquals(trip.getInternalUniqueId(), trip.getTripSummary().tripId);
        assertEquals(20, trip.getTripSummary().topSpeed, 1.5);
    }

    @Test
    public void aRecordingRestartedByTheSystemGoesOnInTheSameFile() throws Exception {
        startTrip();
        TripEntry trip = db.getTripEntryFromId(CurrentEntryUtils.getCurrentTripRecordingId(context));
        Drive.feed(lm, Drive.fix(0, 12), Drive.fix(1, 12));
        // the process is killed; the system recreates the sticky service with no intent
        DashioSensorProvider.getInstance().stop();
        Robolectric.buildService(BackgroundSensorService.class).create().get().onStartCommand(null, 0, 2);
        assertEquals(trip.getInternalUniqueId(), DashioSensorProvider.getInstance().getId());
        Drive.feed(lm, Drive.fix(2, 12));
        assertTrue(TripUtils2.stopTrip(context));
        // Two fixes before the restart and one after it all land in the same file: three lines.
        assertEquals(3, Files.readAllLines(new File(trip.getGpsRecordingId()).toPath()).size());
    }

    @Test
    public void withGpsOffTheLocationSettingsOpen() {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // isGpsEnabled returns false and also opens the location settings screen.
        assertFalse(new TripUtils(context).isGpsEnabled());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutMountedStorageNoTripStarts() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        TripUtils2.startTrip(context);
        assertEquals(context.getString(R.string.external_storage_not_mounted), ShadowToast.getTextOfLatestToast());
        assertFalse(TripUtils2.isRecording(context));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aRecordingFileThatCannotBeCreatedStopsTheTrip() {
        TripUtils2.startTrip(context);
        TripEntry trip = db.getTripEntryFromId(CurrentEntryUtils.getCurrentTripRecordingId(context));
        // The path points into a directory that does not exist. It is stored before the service is
        // built, so the service sees this path when it tries to create the file.
        trip.setGpsRecordingId(new File(context.getFilesDir(), "missing/dir.gps").getPath());
        db.update(trip);
        shadowOf(app).getNextStartedService();
        Drive.startNext(app, BackgroundSensorService.class);

        assertEquals("Failed creating logfile.", ShadowToast.getTextOfLatestToast());
        assertFalse(TripUtils2.isRecording(context));
        // A file that cannot be created leaves recording off and the trip at status 8003.
        assertEquals(8003, db.getTripEntryFromId(trip.getInternalUniqueId()).getGpsDataSyncStatus());
    }

    @Test
    public void aGpsLineParsesBackIntoTheFixAndAShortLineIsRefused() {
        Location fix = new Location("");
        // A full line has ten comma-separated fields. The refused line below has nine, lacking the
        // trailing flags.
        String line = "1000, 0, 1500000001000, 48.100100, 11.500000, 520.000000, 12.000000, 10.000000, 5.000000, 0";
        assertTrue(TripUtils2.parseGpsLine(line, fix, 0));
        assertEquals(1500000001000L, fix.getTime());
        assertEquals(48.1001, fix.getLatitude(), 1e-9);
        assertEquals(5f, fix.getAccuracy(), 0);
        assertFalse(TripUtils2.parseGpsLine("1000, 0, 1500000001000, 48.1, 11.5, 520.0, 12.0, 10.0, 5.0", fix, 0));
    }
}
