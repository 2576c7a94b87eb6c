/*
 * Keeps a running mean m and sample variance var using Welford's method. The constructor seeds
 * mean 0 and variance 1 and counts the seed as one sample, so the seed acts like a prior
 * observation that later samples gradually outweigh.
 */
package com.quavavia.dashiosensor;

public class WelfordOnlineVariance {
	private static final String LOG_TAG = "hanx: " + WelfordOnlineVariance.class.getSimpleName();
	public String signalType;
	public long timestamp;
	public double x;
	public double m;
	public double var;
	public double intermediateM;
	public double intermediateS;
	public int nSamples;
	
	public WelfordOnlineVariance(String type) {
		signalType = type;
		init(0, 1, 1);
	}
	
	public synchronized void init(long newTimestamp, double expectedM, double expectedVar) {
		timestamp = newTimestamp;
		x = 0;
		m = expectedM;
		var = expectedVar;
		intermediateM = expectedM;
		intermediateS = expectedVar;
		nSamples = 1;
	}

	public synchronized boolean isValid(long dTimestamp) {
		return ((dTimestamp >= 20) && (dTimestamp < 2500));
	}

	public synchronized void update(long newTimestamp, double newX) {
		long dTimestamp = newTimestamp - timestamp;

		double dt = dTimestamp * 0.001;
		
		x = newX;
		timestamp = newTimestamp;
		// Welford's running mean and sum of squared differences
		double previousM = intermediateM;
		// Dividing by the pre-increment count means the first real sample replaces the seed mean.
		// Seed 0 with S = 1, then x = 2, gives M = 2, S = 1 + 2 × 0 = 1, n = 2 and var = 1.
		intermediateM += (newX - previousM) / nSamples;
		intermediateS += (newX - previousM) * (newX - intermediateM);
		nSamples++;
		m = intermediateM;
		// nSamples is at least 2 after any update, so the divisor nSamples − 1 is never zero.
		var = intermediateS / (nSamples - 1);
	}

	@Override
	public String toString() {
		return String.format("%d, %f, %f", timestamp, m, var);
	}
}
