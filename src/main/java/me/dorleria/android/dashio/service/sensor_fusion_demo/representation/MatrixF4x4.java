package me.dorleria.android.dashio.service.sensor_fusion_demo.representation;

/**
 * A 4x4 float matrix stored row-major in 16 floats, initialised to identity. The array is public
 * so SensorManager can fill it in place.
 */
public class MatrixF4x4 {

    public float[] matrix = {
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1};
}
