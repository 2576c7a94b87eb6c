package com.quavavia.dashiosensor;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * State machine
 * 
 * Inputs
 *  - signal to be processed
 *  
 *  Outputs
 *  - alert level : current and streaming output
 *  - list of events : summary of trip
 *  
 *  Functionalities
 *  - process streaming input signal
 *  - generate streaming alert
 *  - update current trip event list
 *  
 */
public class DriveEventDetector {
	
	public String signalType;
	public ArrayList<DrivingEvent> pastEvents = new ArrayList<DrivingEvent>();
	public DrivingEvent currentEvent;
	
	public long timestamp;
	public double x;       // received measurements
	/**
	 * While stopped, s sums the window minimum speeds. While driving, it goes negative by the
	 * seconds spent at or below the reset speed.
	 */
	public double s;	   // total measurements collected
	public double minX;
	public double maxX;
	public double startThreshold;  // threshold at which starts being detector
	public double resetThreshold;  // threshold at which s will be reset
	public double triggerThreshold;   // threshold at which alert will be trigger
	private double stopTimeThreshold;
	public int trigger;
	public int signalAlertLevel;

	private boolean isInitialized;
	/**
	 * Holds exactly three speeds. Their min and max drive the start and stop decisions.
	 */
	public LinkedList<Double> speedBuffer;

	private static final String LOG_TAG = "hanx: " + DriveEventDetector.class.getSimpleName();
	
	public DriveEventDetector(String signalType) {
		this.signalType = signalType;
		this.signalAlertLevel = AlgoParameters.ALERT_LEVEL_INFO;
		
		// Speed thresholds in m/s (15, 0.1 and 30 km/h)
		this.setThresholds(AlgoParameters.DRIVING_INITIAL_START_THRESHOLD, AlgoParameters.DRIVING_RESET_THRESHOLD, AlgoParameters.DRIVING_INITIAL_TRIGGER_THRESHOLD, AlgoParameters.DRIVING_INITIAL_STOP_TIME_THRESHOLD);
		
		this.trigger = 0;
		this.isInitialized = false;
	}
	
	public DriveEventDetector(String signalType,
		 					  double startThreshold,
					          double resetThreshold,
					          double triggerThreshold,
					          double stopTimeThreshold) {
		this.signalType = signalType;		
		this.signalAlertLevel = AlgoParameters.ALERT_LEVEL_INFO;
		
		this.setThresholds(startThreshold, 
				 		   resetThreshold,
				 		   triggerThreshold,
				 		   stopTimeThreshold);
		
		this.trigger = 0;
		this.isInitialized = false;
	}
	
	public void setThresholds(double startThreshold, 
							  double resetThreshold,
							  double triggerThreshold,
							  double stopTimeThreshold) {
		this.startThreshold = startThreshold;
		this.resetThreshold = resetThreshold;
		this.triggerThreshold = triggerThreshold;
		this.stopTimeThreshold = stopTimeThreshold;
	}
	
	/**
	 * trigger is not reset here, so a restart after a gap keeps the drive state and its open event,
	 * which is recorded when the state changes. When driving, the window is filled with copies of
	 * x rather than zeros.
	 */
	public synchronized void init(long timestamp, Double x) {

		speedBuffer = new LinkedList<Double>();
		if ( trigger == 0) {
			for(long i = 0; i < 2; i++){
				speedBuffer.addLast(0.0);
			}
		}
		else {
			for(long i = 0; i < 2; i++){
				speedBuffer.addLast(x);
			}
		}
		
		speedBuffer.addLast(x);
		
		this.timestamp = timestamp;
		this.x = 0.0;
		this.s = 0.0;
		if (currentEvent == null)
			currentEvent = new DrivingEvent(signalType);
		isInitialized = true;
	}
	
	public synchronized boolean isValid(long samplePeriod) {
		// Gaps of 2.5 s or more reinitialize the detector instead of updating it.
		if (samplePeriod < 2500L) {
			return true;
		}
		return false;
	}
	
	public synchronized void update(long timestamp, double x) {
		if (!isInitialized) {
			init(timestamp, x);
		}
		else {
			long samplePeriod = timestamp - this.timestamp;
			
			if ( !isValid(samplePeriod) ) {
				init(timestamp, x);
				return;
			}
			
			this.timestamp = timestamp;
			speedBuffer.removeFirst();
			speedBuffer.addLast(x);

			minX = Double.MAX_VALUE;
			// Double.MIN_VALUE is the smallest positive double, so maxX starts just above zero.
			maxX = Double.MIN_VALUE;
			for(long i = 0; i < AlgoParameters.SPEED_BUFFER_LENGTH; i++){
			    double tempX = speedBuffer.get((int) i);
			    
			    if (tempX > maxX)
			    	maxX = tempX;
			    
			    if (tempX < minX)
			    	minX = tempX;
			}
			
			if (trigger == 0) {
				// A start uses the minimum of three samples, so a single speed spike cannot start
				// a drive.
				this.x = minX;
				
				if (this.x > startThreshold) {
					// With a start threshold of 4.17 m/s and a trigger threshold of 8.33, two
					// samples with a window minimum of 5 m/s give s = 10 and fire the trigger.
					this.s += this.x;
				}
				else if (this.x <= resetThreshold) {
					this.s = 0.0;
				}
				
				if ( this.s > triggerThreshold ) {
					// The lower thresholds set below stay in force after the drive ends, so later
					// starts use them too.
					trigger = signalAlertLevel;
					
					// Speed thresholds in m/s (2.5, 0.1 and 5 km/h)
					setThresholds(AlgoParameters.DRIVING_START_THRESHOLD, AlgoParameters.DRIVING_RESET_THRESHOLD, AlgoParameters.DRIVING_TRIGGER_THRESHOLD, 2.5);
					
					handleNewTrigger();
				}
			}
			else if (trigger == signalAlertLevel) {
				// A stop uses the maximum of three samples, so a single low reading cannot end a
				// drive.
				this.x = maxX;
				
				if (this.x <= resetThreshold) {
					// s falls by elapsed seconds. The stop fires once more than 2.5 s have
					// accumulated with the window max at or below the reset threshold.
					this.s -= 0.001*samplePeriod;
				} 
				else {
					this.s = 0.0;
				}
				
				if (-this.s > stopTimeThreshold) {
					trigger = 0;
					
					handleNewTrigger();
				}
			}
		}
	}
	
	/**
	 * Closes the open event into pastEvents and opens a new one at this timestamp. Stopped periods
	 * are recorded as level-0 events as well.
	 */
	private void handleNewTrigger() {
		if (currentEvent.isOngoing()) {
			currentEvent.endTimestamp = this.timestamp;
			DrivingEvent event = new DrivingEvent(signalType,
												  currentEvent.startTimestamp,
												  currentEvent.endTimestamp,
												  currentEvent.alertLevel);
			pastEvents.add(event);
		}
		
		currentEvent.startTimestamp = timestamp;
		currentEvent.alertLevel = trigger;
	}
	
	@Override
	public String toString() {
		return String.format("%d, %f, %d", this.timestamp, this.s, this.trigger);
	}
}
