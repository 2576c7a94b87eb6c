/*
 * Holds a per-trip record keyed by tripId, with the same statistic fields as TripInfoSignal plus
 * algorithmVersion and hasData. The constructor zeroes every statistic, so a new summary reads as
 * an empty trip until its fields are assigned.
 */
package com.quavavia.dashiosensor;

public class TripSummary {

	private static final String LOG_TAG = "hanx: misc: " + TripSummary.class.getSimpleName();
	
	public String tripId;
	public int algorithmVersion;
	public boolean hasData;
	public double speed;
	public double averageSpeed;
	public double averageMovingSpeed;
	public int duration;
	public int distance;
	public double acceleration;
	public double centripetalAcceleration;	
	public double accelerationSmoothnessValue;
	public double curveSmoothnessValue;
	public double totalSmoothnessValue;
	public double peakCentripetalAcceleration;
	public double peakAcceleration;
	public double peakDeceleration;
	public double topSpeed;
	private double speedSum;
	private double accelerationSmoothnessValueSum;
	private double curveSmoothnessValueSum;
	public int nDrivingSamples;
	public long latestSystemTimestamp;
	
	public TripSummary(String newTripId) {
		tripId = newTripId;
		// A version of -1 together with hasData false is the state of a summary that has not been
		// filled.
		algorithmVersion = -1;
		hasData = false;
		speed = 0;
		averageSpeed = 0;
		averageMovingSpeed = 0;
		duration = 0;
		distance = 0;
		acceleration = 0;
		centripetalAcceleration = 0;
		totalSmoothnessValue = 0;
		// Peaks start at zero, as in TripInfoSignal, so any negative deceleration written later
		// stands out from the initial value.
		peakCentripetalAcceleration = 0;
		peakAcceleration = 0;
		peakDeceleration = 0;
		topSpeed = 0;
		speedSum = 0;
		accelerationSmoothnessValueSum = 0;
		curveSmoothnessValueSum = 0;
		nDrivingSamples = 0;
		latestSystemTimestamp = 0;
	}
}
