/*
 * Keeps a rolling window of the most recent GPS fixes in eight parallel lists, one per field, so
 * index i in each list belongs to the same fix. Each update appends one fix to the tail of every
 * list and, once the window is full, first drops the head of each. The window size comes from
 * AlgoParameters.BLACK_BOX_GPS_BUFFER_LENGTH.
 */
package com.quavavia.dashiosensor;

import java.util.LinkedList;

public class BlackBox {
    private static final String LOG_TAG = "hanx: " + BlackBox.class.getSimpleName();

    /**
     * Counts every fix ever added, not the current list size; it keeps growing past the window
     * length, so the eviction branch runs on every later update.
     */
    public long nGpsSamples;
    public LinkedList<Long> systemTimestampBuffer;
    public LinkedList<Long> gpsTimestampBuffer;
    public LinkedList<Double> latitudeBuffer;
    public LinkedList<Double> longitudeBuffer;
    public LinkedList<Double> altitudeBuffer;
    public LinkedList<Float> speedBuffer;
    public LinkedList<Float> bearingBuffer;
    public LinkedList<Float> accuracyBuffer;

    public BlackBox() {
        nGpsSamples = 0;
        systemTimestampBuffer = new LinkedList<>();
        gpsTimestampBuffer = new LinkedList<>();
        latitudeBuffer = new LinkedList<>();
        longitudeBuffer = new LinkedList<>();
        altitudeBuffer = new LinkedList<>();
        speedBuffer = new LinkedList<>();
        bearingBuffer = new LinkedList<>();
        accuracyBuffer = new LinkedList<>();
    }

    /**
     * Synchronized on this instance, so two concurrent updates cannot interleave and leave the
     * lists at different lengths.
     */
    public synchronized void update(long systemSampleTimestamp,
                                    long gpsSampleTimestamp,
                                    double latitude,
                                    double longitude,
                                    double altitude,
                                    float speed,
                                    float bearing,
                                    float accuracy) {

        // Removing before adding holds each list at ten entries once the tenth fix is in; all
        // eight lists must be trimmed together or their indices would stop lining up.
        if (nGpsSamples >= AlgoParameters.BLACK_BOX_GPS_BUFFER_LENGTH) {
            systemTimestampBuffer.removeFirst();
            gpsTimestampBuffer.removeFirst();
            latitudeBuffer.removeFirst();
            longitudeBuffer.removeFirst();
            altitudeBuffer.removeFirst();
            speedBuffer.removeFirst();
            bearingBuffer.removeFirst();
            accuracyBuffer.removeFirst();
        }

        systemTimestampBuffer.addLast(systemSampleTimestamp);
        gpsTimestampBuffer.addLast(gpsSampleTimestamp);
        latitudeBuffer.addLast(latitude);
        longitudeBuffer.addLast(longitude);
        altitudeBuffer.addLast(altitude);
        speedBuffer.addLast(speed);
        bearingBuffer.addLast(bearing);
        accuracyBuffer.addLast(accuracy);

        nGpsSamples++;
    }

}
