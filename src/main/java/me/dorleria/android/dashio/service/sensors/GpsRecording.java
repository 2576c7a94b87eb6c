/*
 * Appends comma-separated lines for GPS fixes and sensor events to one file through a single
 * BufferedWriter. It flushes after every 30 fix lines or 300 sensor lines and closes the writer in
 * finalize. If the file cannot be opened the writer stays null, and both event writers then write
 * nothing.
 */
package me.dorleria.android.dashio.service.sensors;

import android.hardware.SensorEvent;
import android.location.Location;
import android.os.SystemClock;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

public class GpsRecording {
    private static final String LOG_TAG = "dashdev: " + GpsRecording.class.getSimpleName();

    private static final int VERSION = 0;

    public BufferedWriter bufferedWriter;
    private int nBufferedGpsEvents;
    private int nBufferedSensorEvents;

    public GpsRecording(String filename) {
        try {
            boolean append = true;
            // Append mode keeps the file's earlier content, so reopening the same name continues
            // it.
            bufferedWriter = new BufferedWriter(new FileWriter(filename, append));
        }
        catch (IOException e) {
            if (bufferedWriter == null) {
            }

            e.printStackTrace();
            return;
        }

        // Skipped when opening fails; both counters then keep Java's default of 0.
        nBufferedGpsEvents = 0;
        nBufferedSensorEvents = 0;
    }

    public static int getVersion() {
        return VERSION;
    }

    @Override
    public void finalize() {
        if (bufferedWriter != null) {
            try {
                bufferedWriter.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void write(Location loc, long timeStamp) {
        if (bufferedWriter != null) {
            // Locale.ENGLISH keeps the decimal point a dot whatever the device locale, so the
            // comma-separated fields stay parseable. Columns: caller timestamp, VERSION, fix time,
            // latitude, longitude, altitude, speed, bearing, accuracy, then a constant 0.
            String line = String.format(Locale.ENGLISH, "%d, %d, %d, %f, %f, %f, %f, %f, %f, %d\n", timeStamp, VERSION, loc.getTime(),
                    loc.getLatitude(), loc.getLongitude(), loc.getAltitude(), loc.getSpeed(), loc.getBearing(),
                    loc.getAccuracy(), 0);

            write(line);

            nBufferedGpsEvents += 1;
            // The two counters are separate but share one buffer, so this flush also pushes out
            // pending sensor lines.
            if (nBufferedGpsEvents >= 30) {
                try {
                    bufferedWriter.flush();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }

                nBufferedGpsEvents = 0;
            }
        }
    }

    public void write(String text) {
        try {
            bufferedWriter.write(text);
        }
        catch(IOException e) {
            e.printStackTrace();
        }
    }

    public void write(SensorEvent event, long timeStamp) {
        if (bufferedWriter != null) {
            // Columns: sensor type, elapsedRealtime at write time, the event's own timestamp, then
            // values[0] to values[2], so events need at least three values.
            String line = String.format(Locale.ENGLISH, "%d, %d, %d, %f, %f, %f\n", event.sensor.getType(),
                    SystemClock.elapsedRealtime(), event.timestamp, event.values[0], event.values[1], event.values[2]);

            write(line);

            nBufferedSensorEvents += 1;
            if (nBufferedSensorEvents >= 300) {
                try {
                    bufferedWriter.flush();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }

                nBufferedSensorEvents = 0;
            }
        }
    }
}
