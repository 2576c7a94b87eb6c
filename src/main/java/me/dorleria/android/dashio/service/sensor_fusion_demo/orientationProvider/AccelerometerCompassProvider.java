package me.dorleria.android.dashio.service.sensor_fusion_demo.orientationProvider;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * A OrientationProvider that uses accelerometer and compass sensors to calculate the device's
 * orientation.
 */
public class AccelerometerCompassProvider extends OrientationProvider {

    private static final String LOG_TAG = "hanx: " + AccelerometerCompassProvider.class
            .getSimpleName();

    private float[] magnitudeValues = new float[3];
    private float[] accelerometerValues = new float[3];

    public AccelerometerCompassProvider(SensorManager sensorManager) {
        super(sensorManager);

        // Added in this order: accelerometer, then magnetic field. getDefaultSensor returns null
        // when the device lacks one.
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // Cloned because the framework may reuse an event's values array for later events.
            magnitudeValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelerometerValues = event.values.clone();
        }

        // Recomputed on every event of either sensor, paired with the other sensor's latest stored
        // reading. getRotationMatrix accepts a 9- or 16-element inclination matrix; that matrix is
        // filled but not kept.
        if (magnitudeValues != null && accelerometerValues != null) {

            // Inclination matrix, filled by getRotationMatrix
            float[] inclinationMatrix = new float[16];

            // Use the accelerometer and compass sensor data to calculate the rotation matrix
            SensorManager.getRotationMatrix(currentOrientationRotationMatrix.matrix, inclinationMatrix, accelerometerValues, magnitudeValues);

            // Set the rotation vector using the rotation matrix
            currentOrientationQuaternion.setRowMajor(currentOrientationRotationMatrix.matrix);
        }
    }
}
