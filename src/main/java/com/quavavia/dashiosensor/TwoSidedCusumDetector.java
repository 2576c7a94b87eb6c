/*
 * Two-sided CUSUM: sPos accumulates the excess of each sample over offsetPos and is floored at 0,
 * while sNeg accumulates samples plus offsetNeg and is capped at 0. trigger is 1 when sPos passes
 * thresholdPos, −1 when sNeg passes −thresholdNeg, and otherwise 0. init sets the reference
 * timestamp for the later ordering check.
 */
package com.quavavia.dashiosensor;

public class TwoSidedCusumDetector {
	private static final String LOG_TAG = "hanx: " + TwoSidedCusumDetector.class.getSimpleName();
	public float timestamp;
	public float xMeasured;
	public float sNeg;
	public float sPos;
	public int trigger;
	private final float offsetPos;
	private final float thresholdPos;
	private final float offsetNeg;
	private final float thresholdNeg;
	
	
	public TwoSidedCusumDetector(float k0, float h0, float k1, float h1) {
		offsetPos = k0;
		thresholdPos = h0;
		offsetNeg = k1;
		thresholdNeg = h1;
	}
	
	public synchronized void init(long newTimestamp) {
		timestamp = newTimestamp;
		xMeasured = 0;
		sNeg = 0;
		sPos = 0;
		trigger = 0;
	}

	public synchronized void update(float newX, long newTimestamp) {
		float dt = 1e-3f * (newTimestamp - timestamp);
		
		// Ignore samples that are not newer than the last one
		if (dt <= 0) {
			return;
		}
		
		timestamp = newTimestamp;
		// With offsetPos 0.5, the samples 1.0, 1.0, 0.0 give sPos = 0.5, 1.0, 0.5.
		sPos = Math.max(0, sPos + newX - offsetPos);
		sNeg = Math.min(0, sNeg + newX + offsetNeg);
		
		// The positive side is tested first, so it wins if both sums are past their thresholds.
		if (sPos > thresholdPos) {
			trigger = 1;
		}
		else if (sNeg < -thresholdNeg){
			trigger = -1;
		}
		else {
			trigger = 0;
		}
	}
}
