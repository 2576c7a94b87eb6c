/*
 * Smooths a timestamped scalar with an alpha-beta tracker that keeps an estimate x and its rate of
 * change dx per second. Each update predicts x forward by dx over the elapsed time, then pulls
 * both toward the measurement by the residual weighted with alpha and beta. The first sample, or
 * any sample 2500 ms or more after the previous one, restarts the filter at the measurement with
 * zero rate.
 */
package com.quavavia.dashiosensor;

public class AlphaBetaFilter {
    private static final String LOG_TAG = "hanx: " + AlphaBetaFilter.class.getSimpleName();

    private final double alpha;
    private final double beta;
    private boolean isInitialized;
    public String signalType;
    public double xPrevious;
    public double xMeasured;
    public double x;
    public double dx;
    public double residual;
    public long timestamp;

    public AlphaBetaFilter(String signalType, double alpha) {
        this.signalType = signalType;
        this.timestamp = Long.MIN_VALUE;
        this.alpha = alpha;
        // Derives beta from alpha; for alpha 0.6, beta = 0.36 / 1.4 ≈ 0.257.
        this.beta = alpha * alpha / (2 - alpha);
        this.isInitialized = false;
    }

    public AlphaBetaFilter(String signalType, double alpha, double beta) {
        this.signalType = signalType;
        this.timestamp = Long.MIN_VALUE;
        this.alpha = alpha;
        this.beta = beta;
        this.isInitialized = false;
    }

    public synchronized void init(long timestamp, double xMeasured) {
        this.timestamp = timestamp;
        this.xMeasured = xMeasured;
        this.xPrevious = xMeasured;
        this.x = xMeasured;
        this.dx = 0.0;
        this.residual = 0.0;
        this.isInitialized = true;
    }

    public synchronized boolean isValid(long dt) {
        if (dt < 2500) { // 2500ms
            return true;
        } else {
            return false;
        }
    }

    public synchronized void update(long timestamp, double xMeasured) {
        if (!isInitialized) {
            init(timestamp, xMeasured);
        } else {
            long samplePeriod = timestamp - this.timestamp;
            if (!isValid(samplePeriod)) {
                init(timestamp, xMeasured);
            } else {
                // Timestamps are in milliseconds; scaling to seconds makes dx a per-second rate.
                double dt = (double)samplePeriod * 0.001;
                double xPrevious = this.x;
                double dxPrevious = this.dx;
                double xEstimated = xPrevious + dt * dxPrevious;
                double dxEstimated = dxPrevious;
                double residual = xMeasured - xEstimated;
                // Example: x 10, dx 2, dt 1 s and measurement 13 give prediction 12 and residual
                // 1; with alpha 0.6 and beta 0.257 the new x is 12.6 and dx is 2.257.
                xEstimated += alpha * residual;
                dxEstimated += beta / dt * residual;

                // After an update xPrevious holds the prior estimate, whereas init sets it to the
                // raw measurement.
                this.xPrevious = xPrevious;
                this.xMeasured = xMeasured;
                this.x = xEstimated;
                this.dx = dxEstimated;
                this.residual = residual;
                this.timestamp = timestamp;
            }
        }
    }

    @Override
    public String toString() {
        return String.format("%s: %4.2f, %4.2f, %4.2f, %4.2f, %d\n",
                signalType, xMeasured, x, dx, residual, timestamp);
    }
}
