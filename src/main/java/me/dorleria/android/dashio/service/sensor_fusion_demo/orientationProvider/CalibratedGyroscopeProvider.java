/*
 * Integrates gyroscope angular velocity into the orientation quaternion kept by
 * OrientationProvider. Each event's rate vector becomes a small rotation over the time since the
 * previous event. That rotation is multiplied into the current quaternion under syncToken, and the
 * result is copied into the shared rotation matrix. The first event only stores its timestamp.
 */
package me.dorleria.android.dashio.service.sensor_fusion_demo.orientationProvider;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import me.dorleria.android.dashio.service.sensor_fusion_demo.representation.Quaternion;

/**
 * A orientation provider that uses the calibrated gyroscope sensor to determine the device's
 * orientation.
 */
public class CalibratedGyroscopeProvider extends OrientationProvider {

    /**
     * Converts event timestamps from nanoseconds to seconds; for example, a gap of 20,000,000 ns
     * gives dT = 0.02 s.
     */
    private static final float NS2S = 1.0f / 1000000000.0f;
    private static final double EPSILON = 0.1f;

    private final Quaternion deltaQuaternion = new Quaternion();

    private double gyroscopeRotationVelocity = 0;

    private long timestamp;

    public CalibratedGyroscopeProvider(SensorManager sensorManager) {
        super(sensorManager);
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {

            // Zero means no earlier sample has arrived, so there is no interval to integrate over
            // yet.
            if (timestamp != 0) {
                final float dT = (event.timestamp - timestamp) * NS2S;

                // Axis of the rotation sample, not normalized yet.
                float axisX = event.values[0];
                float axisY = event.values[1];
                float axisZ = event.values[2];

                gyroscopeRotationVelocity =
                        Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);

                // Below this rate the axis is left unnormalized, which avoids dividing by a
                // near-zero magnitude; the resulting angle is tiny anyway.
                if (gyroscopeRotationVelocity > EPSILON) {
                    axisX /= gyroscopeRotationVelocity;
                    axisY /= gyroscopeRotationVelocity;
                    axisZ /= gyroscopeRotationVelocity;
                }

                // The angle turned in this interval is rate times dT; for example, 1 rad/s over
                // 0.02 s gives theta 0.02 and theta/2 = 0.01 rad.
                final double thetaOverTwo = gyroscopeRotationVelocity * dT / 2.0;
                final double sinThetaOverTwo = Math.sin(thetaOverTwo);
                final double cosThetaOverTwo = Math.cos(thetaOverTwo);

                deltaQuaternion.setX((float) (sinThetaOverTwo * axisX));
                deltaQuaternion.setY((float) (sinThetaOverTwo * axisY));
                deltaQuaternion.setZ((float) (sinThetaOverTwo * axisZ));
                deltaQuaternion.setW(-(float) cosThetaOverTwo);

                synchronized (syncToken) {

                    // Calculate new current orientation.
                    deltaQuaternion.multiplyByQuat(currentOrientationQuaternion,
                            currentOrientationQuaternion);
                }

                // Make the rotation matrix usable by other classes
                final Quaternion correctedQuat = currentOrientationQuaternion.clone();
                // The delta quaternion is built with a negated w, so the copy's w is flipped back
                // before it is handed to getRotationMatrixFromVector.
                correctedQuat.w(-correctedQuat.w());
                synchronized (syncToken) {
                    SensorManager.getRotationMatrixFromVector(
                            currentOrientationRotationMatrix.matrix, correctedQuat.ToArray());
                }
            }

            timestamp = event.timestamp;
        }
    }
}
