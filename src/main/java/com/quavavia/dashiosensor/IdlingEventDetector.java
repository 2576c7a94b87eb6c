package com.quavavia.dashiosensor;

import java.util.ArrayList;

/**
 * State machine
 * 
 * Inputs
 *  - timestamp
 *  - drive state == 0 (stopped, idling time accumulates) or other (driving)
 * 
 *  Outputs
 *  - alert level : 0 : not idling
 *  			   10 : idling for too long
 *  - list of events : events with long idling periods
 *  
 */
public class IdlingEventDetector {
	public String signalType;
	public int trigger;
	public int maxIdlingTime;      // maximum time (ms) the drive state stays 0
	public int signalAlertLevel;
	
	public ArrayList<DrivingEvent> pastEvents = new ArrayList<DrivingEvent>();
	public DrivingEvent currentEvent;

	public long timestamp;
	/**
	 * The drive trigger; only 0 counts as stopped.
	 */
	public int x;       // received measurements
	/**
	 * Milliseconds spent with x == 0 since the last nonzero input.
	 */
	public int s;

	private boolean isInitialized;

	private static final String LOG_TAG = "hanx: " + IdlingEventDetector.class.getSimpleName();
	
	public IdlingEventDetector(String signalType, int maxIdlingTime) {
		this.signalType = signalType;
		this.signalAlertLevel = AlgoParameters.ALERT_LEVEL_SOFT;
		
		this.maxIdlingTime = maxIdlingTime;
		
		this.trigger = 0;
		this.isInitialized = false;
	}
	
	public synchronized void init(long timestamp, int x) {
		this.timestamp = timestamp;
		this.x = x;
		this.s = 0;
		if (currentEvent == null)
			currentEvent = new DrivingEvent(signalType);
		isInitialized = true;
	}
	
	public synchronized boolean isValid(long samplePeriod) {
		if (samplePeriod < 2500L) {
			return true;
		}
		return false;
	}
	
	public synchronized void update(long timestamp, int x) {
		if (!isInitialized) {
			init(timestamp, x);
		}
		else {
			long samplePeriod = timestamp - this.timestamp;
			// A gap of 2.5 s or more restarts the count at zero. The trigger and its open event are
			// kept.
			if ( !isValid(samplePeriod) ) {
				init(timestamp, x);
				return;
			}
			
			this.timestamp = timestamp;
			this.x = x;
			
			if ( this.x == 0 ) {
				// The int cast stays in range because isValid keeps samplePeriod below 2500.
				this.s += (int)samplePeriod;
			}
			else {
				this.s = 0;
			}
			
			if ( this.trigger == 0 ) {
				// With a 60000 ms limit and 1000 ms samples, the alert fires on the 61st
				// consecutive stopped sample (s = 61000).
				if ( this.s > this.maxIdlingTime ) {
					trigger = this.signalAlertLevel;
					
					handleNewTrigger();
				}
			}
			else if ( this.trigger == this.signalAlertLevel ) {
				// The alert clears on the first nonzero drive state.
				if ( this.s == 0 ) {
					trigger = 0;
					
					handleNewTrigger();
				}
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
		return String.format("%d, %d", this.timestamp, this.trigger);
	}
}
