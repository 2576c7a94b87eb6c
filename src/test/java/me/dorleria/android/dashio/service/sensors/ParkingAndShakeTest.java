/*
 * The parking tests record a short trip through the sensor service and stop it. They check the
 * parked position saved in preferences and the registered proximity receiver. Then they place the
 * last known GPS fix at a chosen latitude and send the alert broadcast themselves. The shake test
 * feeds accelerometer readings through the shadow sensor manager and counts listener calls. It
 * uses a real sleep, because the detector times itself with the wall clock.
 */
package me.dorleria.android.dashio.service.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.PreferencesUtils;
import me.dorleria.android.dashio.utils.StoreTestBase;
import me.dorleria.android.dashio.utils.TripUtils2;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

/**
 * Parking proximity: stopping a recorded trip parks the car at its last fix; the alert's broadcast
 * stores the last GPS position and, within 10 m of the parked car, starts drive monitoring. Shake
 * detection: an accelerometer spike above 2.5 g calls the listeners, at most once per half second.
 */
public class ParkingAndShakeTest extends StoreTestBase {

    /** Records a trip ending at 48.1001, 11.5, stops it, then comes back at the given latitude. */
    private void parkAndReturnTo(double latitude) {
        Application app = (Application) context;
        LocationManager lm = Drive.gpsOn(app);
        CurrentEntryUtils.setCurrentVehicleId(context, vehicle.getInternalUniqueId());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TripUtils2.startTrip(context);
        // The first started service is the dashboard window; it is discarded so startNext finds
        // the sensor service.
        shadowOf(app).getNextStartedService();
        Drive.startNext(app, BackgroundSensorService.class);
        Drive.feed(lm, Drive.fix(0, 12), Drive.fix(1, 12));
        // The last fix, number 1, lies at latitude 48.1001 and longitude 11.5, which are the
        // parked values checked next.
        assertTrue(TripUtils2.stopTrip(context));

        assertEquals(48.1001f, PreferencesUtils.getFloat(context, R.string.parking_location_latitude_key), 0);
        assertEquals(11.5f, PreferencesUtils.getFloat(context, R.string.parking_location_longitude_key), 0);
        // Any registered receiver of the proximity class that also listens for the alert action
        // counts.
        boolean registered = false;
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            registered |= receiver.getBroadcastReceiver() instanceof ProximityIntentReceiver
                    && receiver.getIntentFilter().hasAction("ProximityAlert");
        }
        assertTrue(registered);

        // Clearing started services first means later checks see only what the alert broadcast
        // started.
        shadowOf(app).clearStartedServices();
        // Fix 0 has the parked longitude 11.5, so only the latitude sets the distance to the car.
        Location here = Drive.fix(0, 0);
        here.setLatitude(latitude);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        context.sendBroadcast(new Intent("ProximityAlert"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backAtTheParkedCarDriveMonitoringStarts() {
        // 48.10014 is 0.00004 degrees of latitude north of the car, about 4.4 m, which is within
        // 10 m.
        parkAndReturnTo(48.10014);
        assertEquals(48.10014f, PreferencesUtils.getFloat(context, R.string.last_known_location_latitude_key), 0);
        Intent start = shadowOf((Application) context).getNextStartedService();
        assertEquals(DriveMonitoringService.class.getName(), start.getComponent().getClassName());
        assertEquals(710, start.getIntExtra("navigator_app", 0));
    }

    @Test
    public void fartherThanTenMetresNothingStarts() {
        // 0.0002 degrees of latitude from the car is about 22 m, beyond the 10 m limit.
        parkAndReturnTo(48.1003);
        assertNull(shadowOf((Application) context).getNextStartedService());
    }

    @Test
    public void aShakeAboveTwoAndAHalfGravitiesIsReportedOncePerHalfSecond() throws Exception {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        final int[] shakes = {0};
        ShakeDetectActivity detector = new ShakeDetectActivity(context);
        detector.addListener(new ShakeDetectActivityListener() {
            @Override
            public void shakeDetected() {
                shakes[0]++;
            }
        });
        detector.start();
        // Magnitudes in m/s², with g at 9.81: 9.8 is about 1 g, and sqrt(400+25+96) ≈ 22.8 is
        // about 2.3 g, both below the limit. sqrt(625+96) ≈ 26.9 is about 2.7 g, above it. The
        // fourth reading repeats the spike within half a second, so the count stays 1.
        float[][] readings = {{0, 0, 9.8f}, {20, 5, 9.8f}, {25, 0, 9.8f}, {25, 0, 9.8f}};
        for (float[] values : readings) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
        }
        assertEquals(1, shakes[0]);
        // the detector reads the wall clock
        Thread.sleep(600);
        // 600 ms is more than half a second, so the same spike counts again.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, readings[2]).build());
        assertEquals(2, shakes[0]);
        detector.stop();
        // stop unregisters the detector from the sensor manager.
        assertFalse(shadowOf(sm).hasListener(detector));
    }
}
