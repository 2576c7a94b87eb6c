package com.quavavia.dashiosensor;

/**
 * Holds a reference to the DashioSensor singleton
 */
public class DashioSensorWrapper {
	
	/**
	 * Every wrapper refers to the same single DashioSensor instance.
	 */
	public DashioSensor dashioSensor = DashioSensor.getInstance();
	public int i = 99;

	public DashioSensorWrapper() {
	}
}
