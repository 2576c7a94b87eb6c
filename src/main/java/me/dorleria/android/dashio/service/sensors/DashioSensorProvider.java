/*
 * Process-wide singleton that feeds GPS fixes to DashioSensor and to a GpsRecording, one trip at a
 * time. start stores the trip id and the recording, resets DashioSensor with the id and the
 * elapsed-realtime clock, and then requests GPS updates. Each fix is passed to DashioSensor and
 * written to the recording with the same timestamp. stop clears the id, removes location updates
 * and finalizes the recording. A separate start and stop pair manages an accelerometer listener.
 */
package me.dorleria.android.dashio.service.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.quavavia.dashiosensor.DashioSensor;
import com.squareup.otto.Bus;

import java.util.List;

import javax.inject.Inject;

import me.dorleria.android.dashio.utils.DatabaseUtils;

public class DashioSensorProvider {

    private static final String LOG_TAG = "hanx: " + DashioSensorProvider.class
            .getSimpleName();

    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance is the only
     * way to reach it.
     */
    private static DashioSensorProvider singleton = new DashioSensorProvider();

    private DatabaseUtils databaseUtils;

    @Inject
    protected Bus eventBus;

    /**
     * Id of the trip being recorded, or empty when idle; BackgroundSensorService compares against
     * it to decide whether to start again.
     */
    private String id;
    private GpsRecording gpsRecording;
    private Handler locationUpdateHandler;


    private SensorManager sensorManager = null;
    private SensorEventListener accelerometerEventListener = null;

    private LocationManager locationManager = null;
    private LocationListener locationListener = null;

    private DashioSensor dashioSensor;

    public static DashioSensorProvider getInstance() {
        return singleton;
    }

    private DashioSensorProvider() {
        id = "";
    }

    public String getId() {
        return id;
    }

    public void start(Context context, GpsRecording gpsRecording, String id) {
        this.id = id;
        this.gpsRecording = gpsRecording;
        dashioSensor = DashioSensor.getInstance();
        // The reset happens before location updates are requested, so no fix for this trip reaches
        // DashioSensor ahead of it.
        dashioSensor.reset(id, SystemClock.elapsedRealtime());
        startLocationListener(context);
    }

    public void stop() {
        id = "";
        stopLocationListener();
        // Null if start was never called.
        if (gpsRecording != null) {
            gpsRecording.finalize();
        }
    }

    public void startAccelerometerSensorListener(Context context) {
        // This guard makes repeated starts do nothing while a listener is registered.
        if (accelerometerEventListener == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            accelerometerEventListener = new AccelerometerUpdateHandler();
            List<Sensor> sensorList = sensorManager
                    .getSensorList(Sensor.TYPE_ACCELEROMETER);
            // With no accelerometer the listener is dropped, so a later call can try again and
            // stopAccelerometerSensorListener does nothing.
            if (sensorList.size() == 0) {
                accelerometerEventListener = null;
            } else {
                for (Sensor sensor : sensorList) {
                    // The same listener is registered for every accelerometer, and
                    // unregisterListener later removes it from all of them.
                    sensorManager.registerListener(accelerometerEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        }
    }

    public class AccelerometerUpdateHandler
            implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            long systemTimestamp = SystemClock.elapsedRealtime();
        }

    }

    public void stopAccelerometerSensorListener() {
        if (accelerometerEventListener != null) {
            sensorManager.unregisterListener(accelerometerEventListener);
            accelerometerEventListener = null;
            sensorManager = null;
        }
    }

    public void startLocationListener(Context context) {
        // Only one GPS listener exists at a time; calling start again while recording keeps the
        // existing registration.
        if (locationListener == null) {
            locationManager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationListener = new LocationUpdateHandler();
            // Zero time and zero distance ask for every fix the GPS provider produces.
            long minTime = 0; // no minimum time
            float minDistance = 0; // no minimum distance
            locationManager
                    .requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime,
                            minDistance, locationListener);
        }
    }

    public void stopLocationListener() {
        if (locationListener != null) {
            // Clearing both fields lets startLocationListener register afresh next time.
            locationManager.removeUpdates(locationListener);
            locationListener = null;
            locationManager = null;
        }
    }

    public class LocationUpdateHandler
            implements LocationListener {
        public void onLocationChanged(Location loc) {
            Log.v(LOG_TAG, "onLocationChanged()");
            // One elapsed-realtime timestamp is shared by DashioSensor and the recording so that
            // both entries line up; loc.getTime() is the fix's own UTC time.
            long systemTimestamp = SystemClock.elapsedRealtime();
            dashioSensor.update(systemTimestamp, loc.getTime(), loc.getLatitude(), loc.getLongitude(), loc.getAltitude(), loc.getSpeed(), loc.getBearing(), loc.getAccuracy());
            if (gpsRecording != null) {
                gpsRecording.write(loc, systemTimestamp);
            }

        }

        public void onProviderDisabled(String provider) {
            // required for interface, not used
        }

        public void onProviderEnabled(String provider) {
            // required for interface, not used
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            // This is called when the GPS status alters
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    break;
                case LocationProvider.AVAILABLE:
                    break;
            }
        }
    }


}
