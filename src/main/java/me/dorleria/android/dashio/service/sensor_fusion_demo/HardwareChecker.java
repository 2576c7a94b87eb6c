/*
 * Reports whether the device has a gyroscope, decided once in the constructor from the sensor list
 * and never updated afterwards.
 */
package me.dorleria.android.dashio.service.sensor_fusion_demo;

import android.hardware.Sensor;
import android.hardware.SensorManager;

public class HardwareChecker implements SensorChecker {

    boolean gyroscopeIsAvailable = false;

    public HardwareChecker(SensorManager sensorManager){
        if(sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE).size() > 0) { gyroscopeIsAvailable = true; }
    }

    @Override
    public boolean IsGyroscopeAvailable() {
        return gyroscopeIsAvailable;
    }

}
