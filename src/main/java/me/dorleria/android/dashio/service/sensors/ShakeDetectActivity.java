/*
 * Computes the size of each accelerometer sample in units of gravity and passes a shake to every
 * listener added through addListener. The throttle time lastShakeTime is shared by all samples.
 * Events arrive only after start() registers this object, and stop() removes that registration.
 */
package me.dorleria.android.dashio.service.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports shakes to its listeners. Between start() and stop() it listens to the accelerometer and
 * calls shakeDetected() when the acceleration exceeds SHAKE_THRESHOLD times gravity, at most once
 * per MIN_SHAKE_INTERVAL.
 */
public class ShakeDetectActivity implements SensorEventListener {

    /**
     * A device at rest reads about 1 g, so only a sharp jerk passes 2.5 g.
     */
    private static final float SHAKE_THRESHOLD = 2.5f;
    private static final long MIN_SHAKE_INTERVAL = 500; // ms

    private final SensorManager sensorManager;
    private final List<ShakeDetectActivityListener> listeners =
            new ArrayList<ShakeDetectActivityListener>();

    /**
     * Starts at 0, so the first sample above the threshold always fires.
     */
    private long lastShakeTime;

    public ShakeDetectActivity(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void addListener(ShakeDetectActivityListener listener) {
        listeners.add(listener);
    }

    public void start() {
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Example: (0, 0, 9.81) gives about 1.0 g. (20, 15, 9.81) gives sqrt(400 + 225 + 96.2) =
        // 26.9, about 2.74 g, which passes.
        double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;

        long now = System.currentTimeMillis();
        // Both tests are strict, so a sample exactly 500 ms after the last shake is still ignored.
        if (gForce > SHAKE_THRESHOLD && now - lastShakeTime > MIN_SHAKE_INTERVAL) {
            lastShakeTime = now;
            // Listeners are called in the order they were added. A listener added twice is called
            // twice.
            for (ShakeDetectActivityListener listener : listeners) {
                listener.shakeDetected();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
