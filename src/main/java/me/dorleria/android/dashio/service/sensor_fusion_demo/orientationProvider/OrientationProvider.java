package me.dorleria.android.dashio.service.sensor_fusion_demo.orientationProvider;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

import me.dorleria.android.dashio.service.sensor_fusion_demo.representation.MatrixF4x4;
import me.dorleria.android.dashio.service.sensor_fusion_demo.representation.Quaternion;

/**
 * Base of the orientation providers. Subclasses add their sensors to sensorList and keep
 * currentOrientationRotationMatrix and currentOrientationQuaternion up to date from the events.
 */
public abstract class OrientationProvider implements SensorEventListener {

    /**
     * Guards updates of the current orientation.
     */
    protected final Object syncToken = new Object();

    /**
     * Sensors registered by start(). getDefaultSensor may have added null for a missing sensor;
     * SensorManager refuses to register those.
     */
    protected List<Sensor> sensorList = new ArrayList<Sensor>();

    protected final MatrixF4x4 currentOrientationRotationMatrix = new MatrixF4x4();

    protected final Quaternion currentOrientationQuaternion = new Quaternion();

    private final SensorManager sensorManager;

    public OrientationProvider(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
    }

    /**
     * Registers this listener for every sensor in sensorList.
     */
    public void start() {
        for (Sensor sensor : sensorList) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Unregisters this listener from all sensors.
     */
    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
