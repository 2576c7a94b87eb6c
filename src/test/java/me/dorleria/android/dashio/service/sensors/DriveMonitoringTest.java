/*
 * Exercises the monitoring service through real broadcasts and the shadow main looper. setUp turns
 * GPS on, allows monitoring for the stored user and makes the stored vehicle current. Each test
 * then sends power, battery, Bluetooth or dock intents, or calls startDriveMonitoring directly,
 * and inspects which services were started or stopped. Time-outs are tested by advancing the
 * looper clock, so no test really waits. Tests share the base class's store and the current
 * vehicle and trip ids kept by CurrentEntryUtils.
 */
package me.dorleria.android.dashio.service.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import java.time.Duration;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.dashboard.DashboardWindow;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.StoreTestBase;
import me.dorleria.android.dashio.utils.TripUtils2;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Drive monitoring: started by the power, Bluetooth and dock receivers, it watches GPS speed and
 * starts a trip recording once the drive detector fires; it ends itself after its time-outs or
 * when GPS is turned off.
 */
public class DriveMonitoringTest extends StoreTestBase {

    private Application app;
    private LocationManager lm;

    @Before
    public void setUp() {
        app = (Application) context;
        lm = Drive.gpsOn(app);
        user.setAllowDriveMonitoring(context.getString(R.string.enabled));
        // db.update returns the stored user, and later code must use that object, so the field is
        // reassigned.
        user = db.update(user);
        CurrentEntryUtils.setCurrentVehicleId(context, vehicle.getInternalUniqueId());
    }

    /**
     * Idling the main looper after sending lets the receivers run before the caller checks started
     * services. Sticky sending keeps the intent for code that reads it later.
     */
    private void broadcast(Intent intent, boolean sticky) {
        if (sticky) {
            app.sendStickyBroadcast(intent);
        } else {
            app.sendBroadcast(intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sent sticky so that a service created afterwards can read the current plug state from the
     * retained battery intent.
     */
    private void battery(int plugged) {
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged), true);
    }

    @Test
    public void chargerStartsMonitoringAndDrivingStartsATrip() {
        // Starting a trip needs mounted external storage, so it is set before any driving.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        battery(BatteryManager.BATTERY_PLUGGED_USB);
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED), false);
        // startNext throws unless the next started service is the monitoring service, so this also
        // checks what the power broadcast started.
        ServiceController<DriveMonitoringService> monitor = Drive.startNext(app, DriveMonitoringService.class);
        assertEquals(context.getString(R.string.notification_monitoring_active),
                shadowOf(shadowOf(monitor.get()).getLastForegroundNotification()).getContentText());

        // standing still, then a bad fix (no altitude), then driving at 15 m/s
        Drive.feed(lm, Drive.fix(0, 0.5f), Drive.fix(1, 0.5f));
        Location bad = Drive.fix(2, 15);
        bad.setAltitude(0);
        Drive.feed(lm, bad);
        // Stops at the first fix after which a trip is recording, with at most 17 fast fixes (i
        // from 3 to 19). The test asserts only that recording began, not at which fix.
        for (int i = 3; i < 20 && !TripUtils2.isRecording(context); i++) {
            Drive.feed(lm, Drive.fix(i, 15));
        }

        assertTrue(TripUtils2.isRecording(context));
        // Once the trip begins, the monitor stops itself.
        assertTrue(shadowOf(monitor.get()).isStoppedBySelf());
        TripEntry trip = db.getTripEntryFromId(CurrentEntryUtils.getCurrentTripRecordingId(context));
        assertTrue(trip.getGpsRecordingId().endsWith(".gps"));
        // Starting the trip started two services in this order: the dashboard window with id 822,
        // then the recorder carrying the trip id. The two reads must stay in this order.
        Intent show = shadowOf(app).getNextStartedService();
        assertEquals(DashboardWindow.class.getName(), show.getComponent().getClassName());
        assertEquals(822, show.getIntExtra("id", 0));
        Intent record = shadowOf(app).getNextStartedService();
        assertEquals(trip.getInternalUniqueId(), record.getStringExtra("tripId"));
    }

    @Test
    public void unpluggedMonitoringEndsInItsEleventhMinuteAndChargingOneAfterThirty() {
        ServiceController<DriveMonitoringService> monitor =
                Robolectric.buildService(DriveMonitoringService.class).create();
        // Advancing the clock runs the service's delayed work: still running after 10 minutes
        // unplugged, stopped one minute later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertFalse(shadowOf(monitor.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(shadowOf(monitor.get()).isStoppedBySelf());

        // The sticky AC battery intent is sent before the second service is created, so that
        // service sees charging and lasts 30 minutes instead.
        battery(BatteryManager.BATTERY_PLUGGED_AC);
        monitor = Robolectric.buildService(DriveMonitoringService.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertFalse(shadowOf(monitor.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(shadowOf(monitor.get()).isStoppedBySelf());
    }

    @Test
    public void turningGpsOffEndsMonitoring() {
        ServiceController<DriveMonitoringService> monitor =
                Robolectric.buildService(DriveMonitoringService.class).create();
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(monitor.get()).isStoppedBySelf());
    }

    @Test
    public void bluetoothLinkStartsAndStopsMonitoring() {
        broadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED), false);
        // The Bluetooth receiver asks for monitoring with navigator_app 710. In the last test, the
        // third argument of startDriveMonitoring ends up in the same extra.
        assertEquals(710, shadowOf(app).getNextStartedService().getIntExtra("navigator_app", 0));
        broadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED), false);
        assertEquals(DriveMonitoringService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void dockingStartsMonitoringAndUndockingDoesNot() {
        // An undocked event starts nothing; only the car dock state starts monitoring.
        broadcast(new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED), true);
        assertNull(shadowOf(app).getNextStartedService());
        broadcast(new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_CAR), true);
        assertEquals(DriveMonitoringService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void monitoringStartsOnlyWhenAllowedWithGpsOnAndNoTripRecording() {
        user.setAllowDriveMonitoring(context.getString(R.string.disabled));
        user = db.update(user);
        // With monitoring disabled for the user, a call with false is refused. A call with true
        // still starts the service, carrying 830 as navigator_app.
        assertFalse(TripUtils2.startDriveMonitoring(context, false, 710));
        assertTrue(TripUtils2.startDriveMonitoring(context, true, 830));
        assertEquals(830, shadowOf(app).getNextStartedService().getIntExtra("navigator_app", 0));

        // A current trip recording id makes the call refuse even with true.
        CurrentEntryUtils.setCurrentTripRecordingId(context, "t1");
        assertFalse(TripUtils2.startDriveMonitoring(context, true, 830));
        CurrentEntryUtils.setCurrentTripRecordingId(context, "");
        // After the trip id is reset, GPS being off is enough on its own for a refusal.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(TripUtils2.startDriveMonitoring(context, true, 830));
        // None of the refused calls left a started service behind.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
