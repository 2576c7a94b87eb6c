package me.dorleria.android.dashio.service.sensor_fusion_demo.orientationProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import me.dorleria.android.dashio.AppSingletons;
import me.dorleria.android.dashio.service.sensor_fusion_demo.HardwareChecker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The orientation providers turn the sensor events they registered for into the device's
 * rotation matrix and quaternion (device to world: x east, y north, z up).
 */
@RunWith(RobolectricTestRunner.class)
public class OrientationProvidersTest {

    @After
    public void resetStore() throws Exception {
        AppSingletons.reset();
    }

    /** Device lying flat, its top (y) pointing east: rows of the rotation matrix. */
    private static final float[] FLAT_FACING_EAST = {0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    private final SensorManager sm =
            (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);

    private Sensor sensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sm).addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, long timestampNs, float... values) {
        shadowOf(sm).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, values).setTimestamp(timestampNs).build(), sensor);
    }

    private static void assertFacingEast(OrientationProvider provider) {
        assertArrayEquals(FLAT_FACING_EAST, provider.currentOrientationRotationMatrix.matrix, 1e-3f);
    }

    @Test
    public void compassProvidersFindTheHeadingFromGravityAndTheMagneticField() {
        Sensor magnetometer = sensor(Sensor.TYPE_MAGNETIC_FIELD);
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GRAVITY}) {
            Sensor down = sensor(type);
            OrientationProvider provider = type == Sensor.TYPE_GRAVITY
                    ? new GravityCompassProvider(sm) : new AccelerometerCompassProvider(sm);
            provider.start();
            send(down, 1, 0, 0, 9.81f);
            // magnetic north lies along the device's -x axis, dipping downwards
            send(magnetometer, 2, -22, 0, -40);
            assertFacingEast(provider);
            float[] q = provider.currentOrientationQuaternion.ToArray();
            // a quarter turn clockwise about z (seen from above): z and w of opposite sign
            assertEquals(-Math.sqrt(0.5), q[2] * Math.signum(q[3]), 1e-3);
            provider.stop();
            assertFalse(shadowOf(sm).hasListener(provider));
        }
    }

    @Test
    public void gyroscopeProviderIntegratesAQuarterTurn() {
        Sensor gyroscope = sensor(Sensor.TYPE_GYROSCOPE);
        CalibratedGyroscopeProvider provider = new CalibratedGyroscopeProvider(sm);
        provider.start();
        // turning clockwise (about -z) at a quarter turn per second, 100 events a second
        for (int i = 0; i <= 100; i++) {
            send(gyroscope, 1000000000L + i * 10000000L, 0, 0, (float) (-Math.PI / 2));
        }
        assertFacingEast(provider);
    }

    @Test
    public void hardwareCheckerReportsAGyroscopeOnlyWhenThereIsOne() {
        assertFalse(new HardwareChecker(sm).IsGyroscopeAvailable());
        sensor(Sensor.TYPE_GYROSCOPE);
        assertTrue(new HardwareChecker(sm).IsGyroscopeAvailable());
    }
}
