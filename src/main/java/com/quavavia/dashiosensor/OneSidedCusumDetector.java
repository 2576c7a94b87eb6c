/*
 * Accumulates each sample above the start threshold into a running sum s and zeroes s once a
 * sample falls to the reset threshold or below. While s exceeds the trigger threshold, trigger
 * holds the alert level. Every change of trigger closes any ongoing DrivingEvent into pastEvents,
 * then starts or resets currentEvent. update calls init on the first sample and again after a gap
 * of 2500 timestamp units or more.
 */
package com.quavavia.dashiosensor;

import java.util.ArrayList;

public class OneSidedCusumDetector {
	private static final String LOG_TAG = "hanx: " + OneSidedCusumDetector.class.getSimpleName();
	public String signalType;
	public int signalAlertLevel;
	public long timestamp;
	public double x;
	public double s;
	public int trigger;
	public ArrayList<DrivingEvent> pastEvents = new ArrayList<DrivingEvent>();
	private double startThreshold;
	private double resetThreshold;
	private double triggerThreshold;
	public DrivingEvent currentEvent;
	private boolean isInitialized;
	
	public OneSidedCusumDetector(String type, int alertLevel, double startThresh, double resetThresh, double triggerThresh) {
		signalType = type;
		signalAlertLevel = alertLevel;
		setThresholds(startThresh, resetThresh, triggerThresh);
		isInitialized = false;
	}
	
	public void setThresholds(double startThresh, double resetThresh, double triggerThresh) {		
		startThreshold = startThresh;
		resetThreshold = resetThresh;
		triggerThreshold = triggerThresh;
	}

	public synchronized void init(long newTimestamp) {
		timestamp = newTimestamp;
		x = 0;
		s = 0;
		trigger = 0;
		currentEvent = new DrivingEvent(signalType);
		isInitialized = true;
	}
	
	public synchronized boolean isValid(long dTimestamp) {
		return (dTimestamp < 2500);
	}

	public synchronized void update(long newTimestamp, double newX) {
		if (!isInitialized) {
			init(newTimestamp);
			return;
		}

		// A gap that is too long restarts the detector
		long dTimestamp = newTimestamp - timestamp;
		if (!isValid(dTimestamp)) {
			// The ongoing event is archived with the last accepted timestamp before init replaces
			// currentEvent and zeroes trigger.
			handleNewTrigger();
			init(newTimestamp);
			return;
		}

		double dt = dTimestamp * 0.001;
		
		x = newX;
		timestamp = newTimestamp;
		// Samples between the reset and start thresholds leave s unchanged. With start 1, reset
		// 0.5 and trigger 3, the samples 1.2, 0.8 and 2.0 give s = 1.2, 1.2, 3.2, which raises the
		// trigger on the third sample.
		if (newX > startThreshold) {
			s += newX;
		}
		else if (newX <= resetThreshold){
			s = 0;
		}
		if (s > triggerThreshold) {
			// handleNewTrigger runs only when trigger actually changes, so a long stretch above
			// the threshold yields one event.
			if (trigger != signalAlertLevel) {
				trigger = signalAlertLevel;
				handleNewTrigger();
			}
		}
		else {
			if (trigger != 0) {
				trigger = 0;
				handleNewTrigger();
			}
		}
	}
	
	private void handleNewTrigger() {
		if (currentEvent.isOngoing()) {
			currentEvent.endTimestamp = timestamp;
			// The archived entry is a new object, so the later reset or restart of currentEvent
			// does not alter it.
			DrivingEvent newEvent = new DrivingEvent(signalType,
					currentEvent.startTimestamp, currentEvent.endTimestamp, currentEvent.alertLevel);
			pastEvents.add(newEvent);
		}
		// A zero trigger ends the event; a nonzero one opens a new event at this timestamp with
		// the new level.
		if (trigger == 0) {
			currentEvent.reset();
		}
		else {
			currentEvent.startTimestamp = timestamp;
			currentEvent.alertLevel = trigger;
		}
	}

	@Override
	public String toString() {
		return String.format("%s: %d, %f, %d", signalType, timestamp, s, trigger);
	}
}
