/*
 * Holds the tuning constants for the sensor code as static finals: smoothing coefficients, a GPS
 * sampling period, buffer sizes, comfort limits, start/trigger/reset threshold groups for crash,
 * driving, acceleration, brake and curve detection, numeric alert levels and event name strings.
 * Several thresholds are derived from the three comfort limits, so changing one of those limits
 * moves the thresholds built on it too. BlackBox reads BLACK_BOX_GPS_BUFFER_LENGTH as its window
 * size. In every start/trigger/reset group the reset value is the lowest and the start value does
 * not exceed the trigger value.
 */
package com.quavavia.dashiosensor;

public class AlgoParameters {

    // Filter coefficients
    public static final double SPEED_FILTER_ALPHA = 0.6;
    /**
     * All coefficients lie between 0 and 1; if one is passed to AlphaBetaFilter's one-argument
     * constructor, beta becomes alpha²/(2 − alpha), so 0.9 gives about 0.736 and 0.2 gives about
     * 0.022.
     */
    public static final double LAT_LONG_FILTER_ALPHA = 0.9;
    public static final double ALTITUDE_FILTER_ALPHA = 0.2;
    public static final double ACCURACY_FILTER_ALPHA = 0.2;
    public static final double CENTRIPETAL_ACCELERATION__FILTER_ALPHA = 0.6;
    public static final double CURVE_RADIUS_FILTER_ALPHA = 0.6;
    public static final double ANGULAR_VELOCITY_FILTER_ALPHA = 0.6;

    // Sampling time
    public static final long GPS_SAMPLING_PERIOD = 1000;

    // Speed buffer length
    public static final long SPEED_BUFFER_LENGTH = 3;

    // Black box length
    public static final long BLACK_BOX_GPS_BUFFER_LENGTH = 10;

    // Max idling time
    public static final int MAX_IDLING_TIME = 60000; // in millisecond

    // Uncomfortable accelerations
    public static final double UNCOMFORTABLE_ACCELERATION = 0.8; // in m/s^2
    /**
     * Deceleration is kept as a positive magnitude, and every brake threshold below is positive as
     * well.
     */
    public static final double UNCOMFORTABLE_DECELERATION = 0.4; // in m/s^2
    public static final double UNCOMFORTABLE_CENTRIPETAL_ACCELERATION = 2.4; // in m/s^2

    // Max speed
    public static final float MAX_SPEED = 80;

    // Crash thresholds
    public static final double CRASH_START_THRESHOLD = 3.0; // in m/s^2
    public static final double CRASH_TRIGGER_THRESHOLD = 9; // in m/s^2
    public static final double CRASH_RESET_THRESHOLD = 0.2; // in m/s^2

    // Driving thresholds
    public static final double DRIVING_INITIAL_START_THRESHOLD = 4.166666666666667; // in m/s
    public static final double DRIVING_INITIAL_STOP_TIME_THRESHOLD = 2.5;
    /**
     * 8.333 m/s is 30 km/h (30 / 3.6); the other speed thresholds convert the same way: 4.1667 is
     * 15 km/h, 0.6944 is 2.5 km/h, 1.3889 is 5 km/h and 0.02778 is 0.1 km/h.
     */
    public static final double DRIVING_INITIAL_TRIGGER_THRESHOLD = 8.333333333333334; // in m/s
    public static final double DRIVING_START_THRESHOLD = 0.6944444444444444; // in m/s
    public static final double DRIVING_TRIGGER_THRESHOLD = 1.3888888888888888; // in m/s
    public static final double DRIVING_RESET_THRESHOLD = 0.02777777777777778; // in m/s

    // Acceleration thresholds
    public static final double SOFT_ACCELERATION_START_THRESHOLD = 0.8; // in m/s^2
    /**
     * Evaluates to 0.8, equal to the start threshold, while the reset below is 0.4.
     */
    public static final double SOFT_ACCELERATION_TRIGGER_THRESHOLD = 1 * UNCOMFORTABLE_ACCELERATION; // in m/s^2
    public static final double SOFT_ACCELERATION_RESET_THRESHOLD = 0.5 * UNCOMFORTABLE_ACCELERATION; // in m/s^2
    public static final double HARD_ACCELERATION_START_THRESHOLD = 1.4; // in m/s^2
    /**
     * 3.75 × 0.8 = 3.0 m/s^2.
     */
    public static final double HARD_ACCELERATION_TRIGGER_THRESHOLD = 3.75 * UNCOMFORTABLE_ACCELERATION; // in m/s^2
    public static final double HARD_ACCELERATION_RESET_THRESHOLD = 0.4; // in m/s^2

    // Brake thresholds
    public static final double SOFT_BRAKE_START_THRESHOLD = 0.4; // in m/s^2
    public static final double SOFT_BRAKE_TRIGGER_THRESHOLD = 1 * UNCOMFORTABLE_DECELERATION; // in m/s^2
    public static final double SOFT_BRAKE_RESET_THRESHOLD = 0.5 * UNCOMFORTABLE_DECELERATION; // in m/s^2
    /**
     * 2 × 0.4 = 0.8 m/s^2, while the trigger is fixed at 2.4 and does not follow the comfort
     * limit.
     */
    public static final double HARD_BRAKE_START_THRESHOLD = 2 * UNCOMFORTABLE_DECELERATION; // in m/s^2
    public static final double HARD_BRAKE_TRIGGER_THRESHOLD = 2.4; // in m/s^2
    public static final double HARD_BRAKE_RESET_THRESHOLD = 0.2; // in m/s^2

    // Curve thresholds
    public static final double SOFT_CURVE_START_THRESHOLD = UNCOMFORTABLE_CENTRIPETAL_ACCELERATION; // in m/s^2
    public static final double SOFT_CURVE_TRIGGER_THRESHOLD = UNCOMFORTABLE_CENTRIPETAL_ACCELERATION; // in m/s^2
    /**
     * 0.5 × 2.4 = 1.2, the same value as HARD_CURVE_RESET_THRESHOLD.
     */
    public static final double SOFT_CURVE_RESET_THRESHOLD = 0.5 * UNCOMFORTABLE_CENTRIPETAL_ACCELERATION; // in m/s^2
    public static final double HARD_CURVE_START_THRESHOLD = UNCOMFORTABLE_CENTRIPETAL_ACCELERATION; // in m/s^2
    /**
     * 3.125 × 2.4 = 7.5 m/s^2.
     */
    public static final double HARD_CURVE_TRIGGER_THRESHOLD = 3.125 * UNCOMFORTABLE_CENTRIPETAL_ACCELERATION; // in m/s^2
    public static final double HARD_CURVE_RESET_THRESHOLD = 1.2; // in m/s^2

    // Alert levels
    public static final int ALERT_LEVEL_UNINITIALIZED = -1;
    public static final int ALERT_LEVEL_NONE = 0;
    /**
     * Levels are not declared in numeric order: INFO 5 < SOFT 10 < HARD 15 < EXTREME 20, with −1
     * below NONE for an unset level.
     */
    public static final int ALERT_LEVEL_EXTREME = 20;
    public static final int ALERT_LEVEL_HARD = 15;
    public static final int ALERT_LEVEL_SOFT = 10;
    public static final int ALERT_LEVEL_INFO = 5;

    // Event names
    public static final String EVENT_DRIVE = "DRIVE_EVENT";
    public static final String EVENT_IDLING = "IDLING_EVENT";
    public static final String EVENT_CRASH = "CRASH_EVENT";
    public static final String EVENT_SOFT_ACCELERATION = "SOFT_ACCELERATION_EVENT";
    public static final String EVENT_HARD_ACCELERATION = "HARD_ACCELERATION_EVENT";
    public static final String EVENT_SOFT_BRAKE = "SOFT_BRAKE_EVENT";
    public static final String EVENT_HARD_BRAKE = "HARD_BRAKE_EVENT";
    /**
     * Only curve events are split by left and right; each string is the name part after EVENT_
     * followed by _EVENT.
     */
    public static final String EVENT_SOFT_LEFT_CURVE = "SOFT_LEFT_CURVE_EVENT";
    public static final String EVENT_SOFT_RIGHT_CURVE = "SOFT_RIGHT_CURVE_EVENT";
    public static final String EVENT_HARD_LEFT_CURVE = "HARD_LEFT_CURVE_EVENT";
    public static final String EVENT_HARD_RIGHT_CURVE = "HARD_RIGHT_CURVE_EVENT";
}
