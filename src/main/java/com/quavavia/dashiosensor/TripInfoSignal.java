/*
 * Builds running trip statistics: current motion values, peaks, averages, and three smoothness
 * scores that start at 1000. The long update copies every detector trigger on each call. It folds
 * motion into the statistics only while the drive trigger is positive; otherwise it zeroes current
 * speed and accelerations. Distance, duration and average speed are refreshed on every full
 * update, which also sets hasGpsFix. The one-argument update clears the fix once more than 2500
 * units pass without a full update.
 */
package com.quavavia.dashiosensor;

public class TripInfoSignal {

	private static final String LOG_TAG = "hanx: misc: " + TripInfoSignal.class.getSimpleName();

	/**
	 * The fix timeout is 5 * 1000 / 2 = 2500 in integer arithmetic.
	 */
	private static final int GPS_SAMPLING_PERIOD = 1000;
	private static final double UNCOMFORTABLE_ACCELERATION_PENALTY_FACTOR = 2.0;
	private static final double UNCOMFORTABLE_CENTRIPETAL_ACCELERATION_PENALTY_FACTOR = 2.0;
	/**
	 * Braking outside the band costs twice as much per squared unit as accelerating.
	 */
	private static final double UNCOMFORTABLE_DECELERATION_PENALTY_FACTOR = 4.0;
	/**
	 * Each score is 1000 minus 1000 times the mean penalty per driving sample, floored at 0.
	 */
	private static final double PEAK_SMOOTHNESS_VALUE = 1000.0;
	
	public String signalType;
	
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
	/**
	 * Counts samples with a positive drive trigger and is the divisor of every per-sample average.
	 * It stays 0 until the first driving sample, so no division by zero occurs before then.
	 */
	public int nDrivingSamples;
	
	public int driveEventDetectorTrigger = AlgoParameters.ALERT_LEVEL_UNINITIALIZED;
	public int idlingEventDetectorTrigger = AlgoParameters.ALERT_LEVEL_UNINITIALIZED;
	public int softAccelerationEventDetectorTrigger = AlgoParameters.ALERT_LEVEL_UNINITIALIZED;
	public int softBrakeEventDetectorTrigger = AlgoParameters.ALERT_LEVEL_UNINITIALIZED;
	public int hardAccelerationEventDetectorTrigger = AlgoParameters.ALERT_LEVEL_UNINITIALIZED;
	public int hardBrakeEventDetectorTrigger = AlgoParameters.ALERT_LEVEL_UNINITIALIZED;
	public int softLeftCurveEventDetectorTrigger = AlgoParameters.ALERT_LEVEL_UNINITIALIZED;
	public int softRightCurveEventDetectorTrigger = AlgoParameters.ALERT_LEVEL_UNINITIALIZED;
	public int hardLeftCurveEventDetectorTrigger = AlgoParameters.ALERT_LEVEL_UNINITIALIZED;
	public int hardRightCurveEventDetectorTrigger = AlgoParameters.ALERT_LEVEL_UNINITIALIZED;
	public int crashEventDetectorTrigger = AlgoParameters.ALERT_LEVEL_UNINITIALIZED;
	
	public long latestSystemTimestamp;
	
	public boolean hasGpsFix;
	
	public TripInfoSignal(String type) {
		signalType = type;
		speed = 0;
		averageSpeed = 0;
		averageMovingSpeed = 0;
		duration = 0;
		distance = 0;
		acceleration = 0;
		centripetalAcceleration = 0;
		totalSmoothnessValue = 0;
		// Peaks start at zero, so peakAcceleration never drops below 0 and peakDeceleration never
		// rises above 0.
		peakCentripetalAcceleration = centripetalAcceleration;
		peakAcceleration = acceleration;
		peakDeceleration = acceleration;
		topSpeed = speed;
		speedSum = 0;
		accelerationSmoothnessValueSum = 0;
		curveSmoothnessValueSum = 0;
		nDrivingSamples = 0;
		latestSystemTimestamp = 0;
		hasGpsFix = false;
	}
	
	public synchronized void update(double newAcceleration, double newCentripetalAcceleration,
			double newSpeed, double newDistance,
			long oldSystemTimestamp, long newSystemTimestamp,
			int newDriveEventDetectorTrigger,
			int newIdlingEventDetectorTrigger,
			int newSoftAccelerationEventDetectorTrigger,
			int newSoftBrakeEventDetectorTrigger,
			int newHardAccelerationEventDetectorTrigger,
			int newHardBrakeEventDetectorTrigger,
			int newSoftLeftCurveEventDetectorTrigger,
			int newSoftRightCurveEventDetectorTrigger,
			int newHardLeftCurveEventDetectorTrigger,
			int newHardRightCurveEventDetectorTrigger,
			int newCrashEventDetectorTrigger) {
		
		driveEventDetectorTrigger = newDriveEventDetectorTrigger; 
		idlingEventDetectorTrigger = newIdlingEventDetectorTrigger; 
		softAccelerationEventDetectorTrigger = newSoftAccelerationEventDetectorTrigger;
		softBrakeEventDetectorTrigger = newSoftBrakeEventDetectorTrigger;
		hardAccelerationEventDetectorTrigger = newHardAccelerationEventDetectorTrigger;
		hardBrakeEventDetectorTrigger = newHardBrakeEventDetectorTrigger;
		softLeftCurveEventDetectorTrigger = newSoftLeftCurveEventDetectorTrigger;
		softRightCurveEventDetectorTrigger = newSoftRightCurveEventDetectorTrigger;
		hardLeftCurveEventDetectorTrigger = newHardLeftCurveEventDetectorTrigger;
		hardRightCurveEventDetectorTrigger = newHardRightCurveEventDetectorTrigger;
		crashEventDetectorTrigger = newCrashEventDetectorTrigger;
		
		if (newDriveEventDetectorTrigger > 0) {
			speed = newSpeed;
			acceleration = newAcceleration;
			centripetalAcceleration = newCentripetalAcceleration;
			// The absolute value lets curves in either direction raise the same peak.
			peakCentripetalAcceleration = Math.max(peakCentripetalAcceleration, Math.abs(newCentripetalAcceleration));
			peakAcceleration = Math.max(peakAcceleration, newAcceleration);
			peakDeceleration = Math.min(peakDeceleration, newAcceleration);
			topSpeed = Math.max(topSpeed, speed);
			speedSum += speed;
			nDrivingSamples++;
			averageMovingSpeed = speedSum / nDrivingSamples;
			double newAccelerationSmoothnessValue = 0.0;
			
			// Penalise acceleration outside the comfortable band quadratically
			if (newAcceleration < -0.4) {
				double tmp = newAcceleration + 0.4;
				newAccelerationSmoothnessValue = tmp * tmp * UNCOMFORTABLE_DECELERATION_PENALTY_FACTOR;
			}
			else if (newAcceleration > 0.8) {
				double tmp = newAcceleration - 0.8;
				newAccelerationSmoothnessValue = tmp * tmp * UNCOMFORTABLE_ACCELERATION_PENALTY_FACTOR;
			}
			accelerationSmoothnessValueSum += newAccelerationSmoothnessValue;
			// The sum covers the whole trip, so one harsh sample keeps lowering the score until
			// enough gentle samples dilute it. A penalty sum of 0.5 over 4 samples gives 1000 −
			// 1000 × 0.5 / 4 = 875.
			accelerationSmoothnessValue = Math.max(0, PEAK_SMOOTHNESS_VALUE - PEAK_SMOOTHNESS_VALUE * accelerationSmoothnessValueSum / nDrivingSamples);
			double newCurveSmoothnessValue = 0.0;
			double tmp = newCentripetalAcceleration * newCentripetalAcceleration;
			
			// 5.76 is 2.4², so penalties begin when the magnitude exceeds 2.4. A value of 3.0
			// gives (9 − 5.76) × 2 = 6.48.
			if (tmp > 5.76) {
				newCurveSmoothnessValue = (tmp - 5.76) * UNCOMFORTABLE_CENTRIPETAL_ACCELERATION_PENALTY_FACTOR;
			}
			curveSmoothnessValueSum += newCurveSmoothnessValue;
			
			curveSmoothnessValue = Math.max(0, PEAK_SMOOTHNESS_VALUE - PEAK_SMOOTHNESS_VALUE * curveSmoothnessValueSum / nDrivingSamples);
			// The 0.5 factor averages the two penalty means, so this score falls half as fast as
			// either component score.
			totalSmoothnessValue = Math.max(
					0,
					PEAK_SMOOTHNESS_VALUE
							- .5 * PEAK_SMOOTHNESS_VALUE
							* (accelerationSmoothnessValueSum + curveSmoothnessValueSum)
							/ nDrivingSamples);
		}
		else {
			speed = 0;
			acceleration = 0;
			centripetalAcceleration = 0;	
		}
		distance = (int) newDistance;
		// Duration is the span between the two system timestamps passed in, truncated to int.
		// Distance 500 over a duration of 50000 gives averageSpeed 1000 × 500 / 50000 = 10. The
		// division is done in double, so a zero duration yields infinity or NaN rather than an
		// exception.
		duration = (int) (newSystemTimestamp - oldSystemTimestamp);
		averageSpeed = 1000 * newDistance / duration;
		
		latestSystemTimestamp = newSystemTimestamp;
		hasGpsFix = true;
	}
	
	public synchronized void update(long newSystemTimestamp) {
		// The comparison is strict, so a gap of exactly 2500 keeps the fix.
		if (newSystemTimestamp - latestSystemTimestamp > 5 * GPS_SAMPLING_PERIOD / 2) {
			hasGpsFix = false;
		}
	}

	@Override
	public String toString() {
		return String.format(
				"%s:\ndist/dur: %d, %d, %d\nspeed: %3.0f, %3.0f, %3.0f, %3.0f\nacc: %4.1f, %4.1f\nsmooth: %4.1f, %4.1f, %4.1f\npeak: %4.1f, %4.1f, %4.1f\ndrive: %d, %d\nacc: %d, %d\nbrake %d, %d, %d\nleft: %d, %d\nright: %d, %d\n\n",
				signalType, distance, duration, nDrivingSamples, speed, averageMovingSpeed, averageSpeed, topSpeed,
				acceleration, centripetalAcceleration, accelerationSmoothnessValue, curveSmoothnessValue,
				totalSmoothnessValue, peakDeceleration, peakAcceleration, peakCentripetalAcceleration,
				driveEventDetectorTrigger, idlingEventDetectorTrigger, softAccelerationEventDetectorTrigger, hardAccelerationEventDetectorTrigger,
				softBrakeEventDetectorTrigger, hardBrakeEventDetectorTrigger, crashEventDetectorTrigger,
				softLeftCurveEventDetectorTrigger, hardLeftCurveEventDetectorTrigger, softRightCurveEventDetectorTrigger, hardRightCurveEventDetectorTrigger);
	}
}
