/*
 * Records the first and latest system and GPS timestamps of one signal. timestamp is the GPS time
 * elapsed since the first sample, and samplePeriod is the GPS gap between the last two samples.
 * The first update only calls init, so both values are zero after it.
 */
package com.quavavia.dashiosensor;

public class TimestampHandler {
	private static final String LOG_TAG = "hanx: " + TimestampHandler.class.getSimpleName();
	public String signalType;
	public long samplePeriod;
	public long firstSystemTimestamp;
	public long latestSystemTimestamp;
	public long firstGpsTimestamp;
	public long latestGpsTimestamp;
	public long timestamp;
	private boolean isInitialized;
	
	public TimestampHandler(String type) {
		signalType = type;
		isInitialized = false;
	}
	
	public synchronized void init(long newSystemTimestamp, long newGpsTimestamp) {
		firstSystemTimestamp = newSystemTimestamp;
		latestSystemTimestamp = newSystemTimestamp;
		firstGpsTimestamp = newGpsTimestamp;
		latestGpsTimestamp = newGpsTimestamp;
		samplePeriod = latestGpsTimestamp - firstGpsTimestamp;
		timestamp = latestGpsTimestamp - firstGpsTimestamp;
		isInitialized = true;
	}
	
	public synchronized void update(long newSystemTimestamp, long newGpsTimestamp) {
		if (!isInitialized) {
			init(newSystemTimestamp, newGpsTimestamp);
			return;
		}
		// Computed before latestGpsTimestamp is overwritten. GPS times 1000, 2000, 3500 give
		// samplePeriod 1000 and then 1500, with timestamp 1000 and then 2500.
		samplePeriod = newGpsTimestamp - latestGpsTimestamp;
		latestSystemTimestamp = newSystemTimestamp;
		latestGpsTimestamp = newGpsTimestamp;
		timestamp = latestGpsTimestamp - firstGpsTimestamp;
	}
	
	@Override
	public String toString() {
		return String.format("%d: %d, %d, %d, %d\n", timestamp, firstSystemTimestamp, latestSystemTimestamp, firstGpsTimestamp, latestGpsTimestamp);
	}
}
