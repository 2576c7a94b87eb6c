package me.dorleria.android.dashio.service.sensor_fusion_demo.orientationProvider;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * A OrientationProvider that uses gravity and compass sensors to calculate the device's
 * orientation.
 */
public class GravityCompassProvider extends OrientationProvider {

    private float[] magnitudeValues = new float[3];
    private float[] gravityValues = new float[3];

    public GravityCompassProvider(SensorManager sensorManager) {
        super(sensorManager);

        // Gravity stands in for the raw accelerometer, so linear acceleration is kept out of the
        // matrix input.
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY));
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // Cloned because the framework may reuse an event's values array.
            magnitudeValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            gravityValues = event.values.clone();
        }

        // Recomputed whenever either sensor reports, paired with the other's latest stored
        // reading; the 16-element inclination matrix is filled but not used afterward.
        if (magnitudeValues != null && gravityValues != null) {

            // Inclination matrix, filled by getRotationMatrix
            float[] inclinationMatrix = new float[16];

            // Calculate the rotation matrix using the gravity data and the
            // compass data (magnitude values)
            SensorManager.getRotationMatrix(currentOrientationRotationMatrix.matrix,
                    inclinationMatrix, gravityValues, magnitudeValues);

            // Set the rotation vector using the rotation matrix
            currentOrientationQuaternion.setRowMajor(currentOrientationRotationMatrix.matrix);
        }
    }
}
