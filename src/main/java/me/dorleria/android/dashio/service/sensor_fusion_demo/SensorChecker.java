/*
 * Contract for asking whether the device offers a gyroscope.
 */
package me.dorleria.android.dashio.service.sensor_fusion_demo;

public interface SensorChecker {

    public boolean IsGyroscopeAvailable();
}
