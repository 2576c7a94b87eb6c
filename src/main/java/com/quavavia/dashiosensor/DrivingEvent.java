/*
 * Holds one span of a detector state: its type, start and end timestamps and alert level. The
 * detectors keep one mutable current event and append copies of it to their past lists.
 */
package com.quavavia.dashiosensor;

public class DrivingEvent {
	public String type;   // signal type of the detector, e.g. DRIVE_EVENT
	 
	public long startTimestamp;
	public long endTimestamp;
	
	public int alertLevel;
	
	private static final String LOG_TAG = "hanx: " + AlphaBetaFilter.class.getSimpleName();
	
	public DrivingEvent(String type) {
		this.type = type;
		this.reset();
	} 
	
	public DrivingEvent(String type,
						 long startTimestamp,
						 long endTimestamp,
						 int alertLevel) {
		this.type = type;
		this.startTimestamp = startTimestamp;
		this.endTimestamp = endTimestamp;
		this.alertLevel = alertLevel;
	}
	
	/**
	 * A start of Long.MAX_VALUE with an end of Long.MIN_VALUE marks an event that has not started.
	 */
	public void reset(){
		this.startTimestamp = Long.MAX_VALUE;
		this.endTimestamp = Long.MIN_VALUE;
		this.alertLevel = AlgoParameters.ALERT_LEVEL_UNINITIALIZED;
	}
	
	public boolean isOngoing() {
		// True once a start is set and the end is still earlier or equal, e.g. start 5000 with end
		// Long.MIN_VALUE.
		if (endTimestamp <= startTimestamp && startTimestamp != Long.MAX_VALUE)
			return true;
		else
			return false;
	}
	
	@Override
	public String toString() {
		return String.format("%s, %d - %d, %d", this.type, this.startTimestamp, this.endTimestamp, this.alertLevel);
	}
}
