/*
 * Exercises each detector and filter of the drive job on its own, with hand-made samples mostly
 * one second apart: the one-sided CUSUM, the drive detector's start and stop rules, the alpha-beta
 * filter, the distance filter, the idling and hysteresis detectors, and the centripetal filter.
 * Detectors take update(timestamp, value) calls in time order and expose their current trigger
 * level. Each finished event is appended to pastEvents, which assertEvents checks.
 */
package com.quavavia.dashiosensor;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/** The detector rules the drive job rests on. */
public class DetectorRulesTest {

    @Test
    public void cusumSumsAboveStartKeepsBetweenAndClearsAtReset() {
        OneSidedCusumDetector detector = new OneSidedCusumDetector("HARD_BRAKE_EVENT", 15, 0.8, 0.2, 2.4);
        // Trace: 1.0 adds to the sum, 0.5 leaves it at 1.0, and 1.5 brings it to 2.5, which raises
        // the trigger to 15.
        detector.update(0, 5.0);            // first sample only initialises
        assertEquals(0, detector.s, 0);
        detector.update(1000, 1.0);
        detector.update(2000, 0.5);         // between reset and start: s kept
        assertEquals(1.0, detector.s, 1e-9);
        assertEquals(0, detector.trigger);
        detector.update(3000, 1.5);
        assertEquals(15, detector.trigger);
        detector.update(4000, 0.1);         // at or below reset: cleared
        assertEquals(0, detector.trigger);
        // Clearing the alert closes exactly one event into pastEvents.
        assertEquals(1, detector.pastEvents.size());
        // This sample comes 5 s after the previous one, so the sum starts again from 0 instead of
        // adding 3.0.
        detector.update(9000, 3.0);         // a gap of 2.5 s or more restarts without summing
        assertEquals(0, detector.s, 0);
    }

    @Test
    public void driveDetectorStartsOnWindowMinimumAndStopsAfterStopTime() {
        DriveEventDetector detector = new DriveEventDetector("DRIVE_EVENT");
        detector.update(0, 0);
        detector.update(1000, 30);          // a single spike cannot start a drive
        detector.update(2000, 0);
        assertEquals(0, detector.trigger);
        long t = 3000;
        // Four consecutive 6s are needed before the drive starts, because the start looks at the
        // window's minimum and not at one value.
        for (; t < 7000; t += 1000) {
            detector.update(t, 6);
        }
        assertEquals(5, detector.trigger);
        // hysteresis: after a start, slow driving keeps the state; one zero sample does not stop it
        detector.update(t += 1000, 0);
        detector.update(t += 1000, 2);
        assertEquals(5, detector.trigger);
        for (int i = 0; i < 4; i++) {      // stopping needs more than 2.5 s of all-zero windows
            detector.update(t += 1000, 0);
        }
        assertEquals(5, detector.trigger);
        // Only this sample ends the drive: the run of zeros that began after the 2 is now long
        // enough.
        detector.update(t += 1000, 0);
        assertEquals(0, detector.trigger);
    }

    @Test
    public void alphaBetaFilterTracksLevelAndRamp() {
        // With timestamps 1000 ms apart and a ramp of 1 per sample, dx settles near 1.0, so dx is
        // per second. The level input settles at x = 7, dx = 0.
        AlphaBetaFilter level = new AlphaBetaFilter("SPEED", 0.6);
        AlphaBetaFilter ramp = new AlphaBetaFilter("SPEED", 0.6);
        for (int i = 0; i < 30; i++) {
            level.update(i * 1000L, 7.0);
            ramp.update(i * 1000L, i);
        }
        assertEquals(7.0, level.x, 1e-6);
        assertEquals(0.0, level.dx, 1e-6);
        assertEquals(29.0, ramp.x, 0.01);
        assertEquals(1.0, ramp.dx, 0.01);
    }

    @Test
    public void distanceCountsOnlyWhileDriving() {
        DistanceFilter filter = new DistanceFilter("DISTANCE");
        double step = 100.0 / (6371000 * Math.PI / 180);
        // Speed 10 with a fourth argument of 0 moves the position 100 m, but nothing is counted.
        filter.update(48.0, 11.0, 0, 0);
        filter.update(48.0 + step, 11.0, 10, 0);
        assertEquals(0, filter.x, 0);
        // The first update with 5 stays at the same position and adds nothing. The next one adds
        // the 100 m step.
        filter.update(48.0 + step, 11.0, 10, 5);
        filter.update(48.0 + 2 * step, 11.0, 10, 5);
        filter.update(48.0 + 2 * step + step / 100, 11.0, 1, 5); // 1 m at 1 m/s: not accepted
        assertEquals(100, filter.x, 0.5);
    }

    @Test
    public void driveDetectorWithOwnThresholdsStartsAndKeepsItsDriveAcrossAGap() {
        DriveEventDetector detector = new DriveEventDetector("DRIVE_EVENT",
                4.166666666666667, 0.02777777777777778, 8.333333333333334, 2.5);
        detector.update(0, 0);
        for (long t = 1000; t <= 4000; t += 1000) {
            detector.update(t, 6);
        }
        // A gap follows, then zeros. The asserted event runs from 4000 to 15000, so the gap
        // neither ends nor splits the drive.
        assertEquals(5, detector.trigger);
        detector.update(10000, 6);          // a gap of 2.5 s or more while driving
        for (long t = 11000; t <= 15000; t += 1000) {
            detector.update(t, 0);
        }
        assertEquals(0, detector.trigger);
        assertEvents(detector.pastEvents, 4000, 15000, 5);
    }

    @Test
    public void eventsOpenAtAGapAreRecorded() {
        IdlingEventDetector idling = new IdlingEventDetector("IDLING_EVENT", 3000);
        for (long t = 0; t <= 4000; t += 1000) {
            idling.update(t, 0);
        }
        // Idling with a 3000 ms setting reaches level 10 at the 4000 sample, which is also the
        // start the recorded event carries.
        assertEquals(10, idling.trigger);
        idling.update(10000, 0);            // the alert is kept over the gap
        idling.update(11000, 5);
        assertEquals(0, idling.trigger);
        assertEvents(idling.pastEvents, 4000, 11000, 10);

        HysteresisDetector hysteresis = new HysteresisDetector("SPEEDING_EVENT", 1, 2);
        hysteresis.update(0, 0);
        hysteresis.update(1000, 3);
        hysteresis.update(2000, 3);
        hysteresis.update(10000, 0);        // the gap ends the state
        // The hysteresis event ends at 2000, the last sample before the gap, while the idling
        // event above ends at 11000, after it.
        assertEvents(hysteresis.pastEvents, 1000, 2000, 2);

        OneSidedCusumDetector cusum = new OneSidedCusumDetector("HARD_BRAKE_EVENT", 15, 0.8, 0.2, 2.4);
        cusum.update(0, 0);
        // The first sample only initialises. The sum is 1.5 at 1000 and 3.0 at 2000, so the
        // recorded event starts at 2000.
        cusum.update(1000, 1.5);
        cusum.update(2000, 1.5);
        cusum.update(3000, 1.5);
        cusum.update(10000, 0);             // the gap clears the alert
        assertEquals(0, cusum.trigger);
        assertEvents(cusum.pastEvents, 2000, 3000, 15);
    }

    @Test
    public void centripetalFilterUsesMaxRadiusWhenGoingStraight() {
        CentripetalAccelerationFilter filter = new CentripetalAccelerationFilter("CENTRIPETAL_ACCELERATION");
        filter.update(0, 20, 0);
        filter.update(1000, 20, 0);
        // Going straight gives an unbounded radius, which is capped at 4000.
        assertEquals(4000, filter.curveRadius, 0);
        // At 0.1 deg/s the radius would be 20 / (0.1 * pi / 180), about 11459 m, so the cap still
        // applies.
        filter.update(2000, 20, 0.1);
        assertEquals(4000, filter.curveRadius, 0);
        filter.update(3000, 20, -10);       // 20 m/s at 10 deg/s to the other side
        // 20 / (10 * pi / 180) is about 114.6 m. The sign follows the direction of the turn.
        assertEquals(-114.6, filter.curveRadius, 0.1);
    }

    /**
     * Requires exactly one recorded event, then compares its start, end and alert level.
     */
    private static void assertEvents(List<DrivingEvent> events, long start, long end, int level) {
        assertEquals(1, events.size());
        assertEquals(start, events.get(0).startTimestamp);
        assertEquals(end, events.get(0).endTimestamp);
        assertEquals(level, events.get(0).alertLevel);
    }
}
