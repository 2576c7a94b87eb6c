/*
 * Switches a trigger between 0 and 2 with a dead band. init sets it to 1; a value above
 * upperThreshold sets 2 and a value below lowerThreshold sets 0, so values between the thresholds
 * keep the current state. Each change closes the ongoing DrivingEvent into pastEvents and starts a
 * new one at the current sample. A gap of 2500 ms or more closes the open event at the last
 * sample's time and restarts with trigger 1 and a new event that has not started.
 */
package com.quavavia.dashiosensor;

import java.util.ArrayList;

public class HysteresisDetector {

	public String signalType;
	public int trigger;
	public ArrayList<DrivingEvent> pastEvents = new ArrayList<DrivingEvent>();
	public DrivingEvent currentEvent;
	
	public long timestamp;
	public double x;       // received measurements
	public double s;	   // latest measurement compared against the thresholds
	private double upperThreshold;  // threshold above which trigger goes to 2
	private double lowerThreshold;  // threshold below which trigger goes to 0

	
	private boolean isInitialized;

	private static final String LOG_TAG = "hanx: " + HysteresisDetector.class.getSimpleName();
	
	public HysteresisDetector(String signalType, double lowerThreshold, double upperThreshold) {
		this.signalType = signalType;
		this.setThresholds(lowerThreshold, upperThreshold);
		this.isInitialized = false;
	}
	
	public void setThresholds(double lowerThreshold, double upperThreshold) {
		this.upperThreshold = upperThreshold;
		this.lowerThreshold = lowerThreshold;
	}
	
	public synchronized void init(long timestamp) {
		this.timestamp = timestamp;
		this.x = 0.0;
		this.s = 0.0;
		this.trigger = 1;
		currentEvent = new DrivingEvent(signalType);
		isInitialized = true;
	}
	
	public synchronized boolean isValid(long samplePeriod) {
		if (samplePeriod < 2500L) {
			return true;
		}
		return false;
	}
	
	/**
	 * The first call only initializes and does not compare its value. After that, with thresholds
	 * 1 and 3, inputs 2, 4, 2, 0.5 keep 1, set 2, keep 2, then set 0.
	 */
	public synchronized void update(long timestamp, double x) {
		if (!isInitialized) {
			init(timestamp);
		}
		else {
			long samplePeriod = timestamp - this.timestamp;
			if ( !isValid(samplePeriod) ) {
				handleNewTrigger();
				init(timestamp);
				return;
			}
			
			double dt = samplePeriod * 0.001;
			
			this.x = x;
			this.s = x;
			
			// Set before handleNewTrigger, so the closed event ends and the new one starts at this
			// sample.
			this.timestamp = timestamp;
			
			// The trigger != 2 test stops repeated high values from closing and reopening events.
			if (this.s > this.upperThreshold && this.trigger != 2) {
				this.trigger = 2;
				handleNewTrigger();
			}
			else if (this.s < this.lowerThreshold && this.trigger != 0) {
				this.trigger = 0;
				handleNewTrigger();
			}
		}
	}
	
	private void handleNewTrigger() {
		if (currentEvent.isOngoing()) {
			currentEvent.endTimestamp = this.timestamp;
			DrivingEvent event = new DrivingEvent(signalType,
												  currentEvent.startTimestamp,
												  currentEvent.endTimestamp,
												  currentEvent.alertLevel);
			pastEvents.add(event);
		}
		
		currentEvent.startTimestamp = this.timestamp;
		currentEvent.alertLevel = this.trigger;
	}
	
	@Override
	public String toString() {
		return String.format("%d, %f, %d", this.timestamp, this.s, this.trigger);
	}
}
