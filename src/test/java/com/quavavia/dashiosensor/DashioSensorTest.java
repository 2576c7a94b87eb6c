/*
 * Feeds the shared DashioSensor a synthetic northward trip of one-second fixes and checks the
 * detector triggers, filtered distance and trip summary it produces. A second test checks which
 * single fixes isValidGpsMeasurement rejects. The sensor comes from getInstance and is reset with
 * the trip id and start time before any fix is fed in.
 */
package com.quavavia.dashiosensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The driving-sensor job: GPS fixes in, drive state, events, distance and trip summary out. */
public class DashioSensorTest {

    /**
     * Metres in one degree of latitude on a sphere of radius 6371000 m, about 111195. A speed
     * divided by it gives the latitude step for one second.
     */
    private static final double METERS_PER_DEGREE = 6371000 * Math.PI / 180;

    @Test
    public void syntheticDriveGivesStateEventsDistanceAndSummary() {
        DashioSensor sensor = DashioSensor.getInstance();
        long t0 = 1400000000000L;
        sensor.reset("trip-1", t0);

        // 5 s standing, 2 m/s² to 20 m/s, 60 s cruise, braking at 4 m/s², 70 s standing; 1 s fixes
        double[] speeds = new double[5 + 10 + 60 + 5 + 70];
        for (int i = 0; i < speeds.length; i++) {
            if (i < 5) {
                speeds[i] = 0;
            } else if (i < 15) {
                // For i = 5..14 this gives 2, 4, ..., 20 m/s, so the ramp ends at the 20 m/s
                // cruise speed.
                speeds[i] = 2 * (i - 4);
            } else if (i < 75) {
                speeds[i] = 20;
            } else if (i < 80) {
                // For i = 75..79 this gives 16, 12, 8, 4, 0 m/s. From i = 80 on, the array's
                // default 0 stands.
                speeds[i] = Math.max(0, 20 - 4 * (i - 74));
            }
        }
        double latitude = 48.0;
        double driven = 0;
        boolean droveWhileCruising = false;
        boolean hardBrake = false;
        for (int i = 0; i < speeds.length; i++) {
            // With one-second fixes each speed is also the metres moved, so driven ends at 110 +
            // 1200 + 40 = 1350 m.
            latitude += speeds[i] / METERS_PER_DEGREE;
            driven += speeds[i];
            long t = t0 + 1000L * i;
            sensor.update(t, t, latitude, 11.0, 400.0, (float) speeds[i], 90f, 5f);
            // Sample 40 is mid-cruise, long after the ramp, so the drive detector is expected at
            // its level 5 here.
            if (i == 40) {
                droveWhileCruising = sensor.driveEventDetector.trigger == 5;
            }
            // The hard-brake level 15 may last only a few samples, so it is latched with |= over
            // the run instead of being read at the end.
            hardBrake |= sensor.hardBrakeEventDetector.trigger == 15;
        }

        assertTrue(droveWhileCruising);
        assertTrue(hardBrake);
        assertEquals(0, sensor.driveEventDetector.trigger);
        assertEquals(10, sensor.idlingEventDetector.trigger);
        // The filtered distance must lie within 5% of the 1350 m actually moved.
        assertEquals(driven, sensor.distanceSignal.x, driven * 0.05);

        TripSummary summary = sensor.getTripSummary();
        assertTrue(summary.hasData);
        assertEquals("trip-1", summary.tripId);
        assertEquals(20, summary.topSpeed, 2);
        assertTrue(summary.averageMovingSpeed > 10);
        assertTrue(summary.peakDeceleration < -2);
        assertTrue(summary.totalSmoothnessValue < 1000);
    }

    @Test
    public void invalidFixesAreRejected() {
        DashioSensor sensor = DashioSensor.getInstance();
        // A plausible fix with speed and bearing both zero is accepted. Each case below breaks it
        // in the way its comment names.
        assertTrue(sensor.isValidGpsMeasurement(1000, 48, 11, 400, 0f, 0f, 5f));
        // zero altitude, three zeros, poor accuracy, implausible speed, too short a period
        assertTrue(!sensor.isValidGpsMeasurement(1000, 48, 11, 0, 10f, 90f, 5f));
        assertTrue(!sensor.isValidGpsMeasurement(1000, 48, 11, 400, 0f, 0f, 0f));
        assertTrue(!sensor.isValidGpsMeasurement(1000, 48, 11, 400, 10f, 90f, 150f));
        assertTrue(!sensor.isValidGpsMeasurement(1000, 48, 11, 400, 90f, 90f, 5f));
        assertTrue(!sensor.isValidGpsMeasurement(10, 48, 11, 400, 10f, 90f, 5f));
    }
}
