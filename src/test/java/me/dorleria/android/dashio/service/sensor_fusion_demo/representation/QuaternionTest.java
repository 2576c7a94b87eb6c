package me.dorleria.android.dashio.service.sensor_fusion_demo.representation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuaternionTest {

    private static Quaternion quaternion(float x, float y, float z, float w) {
        Quaternion q = new Quaternion();
        q.setX(x);
        q.setY(y);
        q.setZ(z);
        q.setW(w);
        return q;
    }

    /**
     * delta.multiplyByQuat(current, current) as the gyroscope provider calls it: the product is
     * delta * current (i * j = k, not j * i = -k) even though output and input are one object.
     */
    @Test
    public void multiplyByQuatPutsThisOnTheLeftAndAllowsAliasedOutput() {
        Quaternion delta = quaternion(1, 0, 0, 0);
        Quaternion current = quaternion(0, 1, 0, 0);

        delta.multiplyByQuat(current, current);

        assertArrayEquals(new float[]{0, 0, 1, 0}, current.ToArray(), 1e-6f);
        assertArrayEquals(new float[]{1, 0, 0, 0}, delta.ToArray(), 1e-6f);
    }

    /**
     * A small rotation (positive trace) and a near half-turn (negative trace) survive
     * quaternion -> getRotationMatrixFromVector -> setRowMajor, up to the sign of the quaternion.
     */
    @Test
    public void setRowMajorInvertsGetRotationMatrixFromVector() {
        float[][] rotations = {
                {0.1f, -0.2f, 0.3f, (float) Math.sqrt(1 - 0.14)},
                {0.8f, 0.5f, -0.3f, (float) Math.sqrt(1 - 0.98)}};
        for (float[] expected : rotations) {
            float[] matrix = new MatrixF4x4().matrix;
            SensorManager.getRotationMatrixFromVector(matrix, expected);

            Quaternion q = new Quaternion();
            q.setRowMajor(matrix);

            float[] actual = q.ToArray();
            float sign = Math.signum(actual[3]) == Math.signum(expected[3]) ? 1 : -1;
            for (int i = 0; i < 4; i++) {
                assertEquals(expected[i], sign * actual[i], 1e-4f);
            }
        }
    }
}
