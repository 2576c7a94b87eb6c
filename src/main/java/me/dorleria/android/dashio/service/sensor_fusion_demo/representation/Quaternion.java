package me.dorleria.android.dashio.service.sensor_fusion_demo.representation;

/**
 * A quaternion x*i + y*j + z*k + w, starting as the identity (0, 0, 0, 1).
 */
public class Quaternion implements Cloneable {

    private float x;
    private float y;
    private float z;
    private float w = 1;

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public void setW(float w) {
        this.w = w;
    }

    public float w() {
        return w;
    }

    public void w(float w) {
        this.w = w;
    }

    /**
     * Returns {x, y, z, w}, the order SensorManager.getRotationMatrixFromVector reads.
     */
    public float[] ToArray() {
        return new float[]{x, y, z, w};
    }

    @Override
    public Quaternion clone() {
        try {
            return (Quaternion) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Writes the Hamilton product this * input into output. The result is computed before it is
     * stored, so output may be input or this.
     */
    public void multiplyByQuat(Quaternion input, Quaternion output) {
        float newX = w * input.x + x * input.w + y * input.z - z * input.y;
        float newY = w * input.y - x * input.z + y * input.w + z * input.x;
        float newZ = w * input.z + x * input.y - y * input.x + z * input.w;
        float newW = w * input.w - x * input.x - y * input.y - z * input.z;

        output.x = newX;
        output.y = newY;
        output.z = newZ;
        output.w = newW;
    }

    /**
     * Sets this quaternion from a rotation matrix given as 16 floats, 4x4 row-major (the layout
     * SensorManager.getRotationMatrix fills). The branch on the largest diagonal term keeps the
     * square root away from zero.
     */
    public void setRowMajor(float[] m) {
        float m00 = m[0], m01 = m[1], m02 = m[2];
        float m10 = m[4], m11 = m[5], m12 = m[6];
        float m20 = m[8], m21 = m[9], m22 = m[10];

        float trace = m00 + m11 + m22;
        if (trace > 0) {
            float s = (float) Math.sqrt(trace + 1.0f) * 2; // s = 4 * w
            w = 0.25f * s;
            x = (m21 - m12) / s;
            y = (m02 - m20) / s;
            z = (m10 - m01) / s;
        } else if (m00 > m11 && m00 > m22) {
            float s = (float) Math.sqrt(1.0f + m00 - m11 - m22) * 2; // s = 4 * x
            w = (m21 - m12) / s;
            x = 0.25f * s;
            y = (m01 + m10) / s;
            z = (m02 + m20) / s;
        } else if (m11 > m22) {
            float s = (float) Math.sqrt(1.0f + m11 - m00 - m22) * 2; // s = 4 * y
            w = (m02 - m20) / s;
            x = (m01 + m10) / s;
            y = 0.25f * s;
            z = (m12 + m21) / s;
        } else {
            float s = (float) Math.sqrt(1.0f + m22 - m00 - m11) * 2; // s = 4 * z
            w = (m10 - m01) / s;
            x = (m02 + m20) / s;
            y = (m12 + m21) / s;
            z = 0.25f * s;
        }
    }
}
