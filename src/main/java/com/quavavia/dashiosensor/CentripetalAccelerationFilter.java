/*
 * Turns a speed and an angular velocity into a signed curve radius and centripetal acceleration,
 * one timestamped sample at a time. The first sample, or one arriving 2500 ms or more after the
 * last, only stores the raw inputs and resets the radius to the 4000 m cap. Later samples work on
 * magnitudes, then restore the sign of the angular velocity so the turning direction shows in the
 * sign of both outputs.
 */
package com.quavavia.dashiosensor;

public class CentripetalAccelerationFilter {
    private static final String LOG_TAG = "hanx: " + CentripetalAccelerationFilter.class.getSimpleName();
    /**
     * Radius used at init and whenever the turn rate is too small to give a meaningful radius.
     */
    private static double MAX_CURVE_RADIUS = 4000; // in m

    private boolean isInitialized;
    public String signalType;
    public double speedMeasured;
    public double angularVelocityMeasured;
    public double curveRadius;
    public double acceleration;
    public long timestamp;

    public CentripetalAccelerationFilter(String signalType) {
        this.signalType = signalType;
        this.timestamp = Long.MIN_VALUE;
        this.isInitialized = false;
    }

    public synchronized void init(long timestamp, double speedMeasured, double angularVelocityMeasured) {
        this.timestamp = timestamp;
        this.speedMeasured = speedMeasured;
        this.angularVelocityMeasured = angularVelocityMeasured;
        this.curveRadius = MAX_CURVE_RADIUS;
        // Double.MIN_VALUE is the smallest positive double, not the most negative one, so a fresh
        // filter reports an acceleration just above zero.
        this.acceleration = Double.MIN_VALUE;
        this.isInitialized = true;
    }

    public synchronized boolean isValid(long dt) {
        if (dt < 2500) { // 2500ms
            return true;
        } else {
            return false;
        }
    }

    public synchronized void update(long timestamp, double speedMeasured, double angularVelocityMeasured) {
        if (!isInitialized) {
            init(timestamp, speedMeasured, angularVelocityMeasured);
        } else {
            long samplePeriod = timestamp - this.timestamp;

            if (!isValid(samplePeriod)) {
                init(timestamp, speedMeasured, angularVelocityMeasured);
            } else {
                double dt = (double)samplePeriod * 0.001;
                this.timestamp = timestamp;

                // Compute values
                this.speedMeasured = Math.abs(speedMeasured);
                // Magnitudes are taken so the 0.5 threshold and the radius formula see
                // non-negative values regardless of direction.
                this.angularVelocityMeasured = Math.abs(angularVelocityMeasured);
                // Angular velocity is read in degrees and converted with π/180; at or below 0.5
                // the radius stays at the cap. Example: speed 20 and 10 degrees give 20 / 0.1745 ≈
                // 114.6 m.
                if (this.angularVelocityMeasured > 0.5) {
                    this.curveRadius = this.speedMeasured * 180 / Math.PI / this.angularVelocityMeasured;
                } else {
                    this.curveRadius = MAX_CURVE_RADIUS;
                }
                this.acceleration = this.speedMeasured * this.speedMeasured / this.curveRadius;
                // The stored acceleration is speed times angular velocity in radians and does not
                // use the capped radius; for speed 20 and 10 degrees it is about 3.49.
                this.acceleration = this.speedMeasured / 180 * Math.PI * this.angularVelocityMeasured;

                // Add sign to remove absolute value
                this.curveRadius = Math.copySign(this.curveRadius, angularVelocityMeasured);
                // Signs come from the raw argument, so a negative angular velocity makes both the
                // radius and the acceleration negative.
                this.acceleration *= Math.signum(angularVelocityMeasured);
            }

        }
    }

    @Override
    public String toString() {
        return String.format("%s: %4.2f, %4.2f, %4.2f, %4.2f, %d\n",
                signalType, speedMeasured, angularVelocityMeasured, curveRadius, acceleration, timestamp);
    }


}
