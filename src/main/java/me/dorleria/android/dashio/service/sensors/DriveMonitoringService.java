/*
 * Foreground service that watches raw GPS fixes to notice when the user starts driving, then hands
 * off to trip recording. onCreate resets the counters, registers a GPS listener, schedules a
 * one-minute watchdog on a Handler and posts the ongoing notification; onStartCommand only records
 * which navigator to open. LocationUpdateHandler filters each fix and feeds its speed into an
 * AlphaBetaFilter. From the fourth consecutive valid fix on, it also feeds a DriveEventDetector;
 * when that fires, a trip is started unless one is already recording, and the service stops
 * itself. The watchdog stops the service after too long off the charger or too long overall, and
 * onDestroy undoes the listener, the foreground state and the watchdog.
 */
package me.dorleria.android.dashio.service.sensors;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.quavavia.dashiosensor.AlgoParameters;
import com.quavavia.dashiosensor.AlphaBetaFilter;
import com.quavavia.dashiosensor.DriveEventDetector;
import com.quavavia.dashiosensor.DrivingEvent;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.ui.MainActivity;
import me.dorleria.android.dashio.utils.NavigatorUtils;
import me.dorleria.android.dashio.utils.PowerUtils;
import me.dorleria.android.dashio.utils.TripUtils2;

public class DriveMonitoringService extends Service {
    private static final String LOG_TAG = "dashdev: " + DriveMonitoringService.class.getSimpleName();

    private static final int DRIVEMONITORINGSERVICE_ID = 9;

    /**
     * Watchdog period; each run of LocationUpdateRunner charges exactly one period to its counters
     * instead of measuring real elapsed time.
     */
    private static final long SAMPLING_PERIOD = 1 * 60 * 1000L;  // 1 min.

    private static final float EPSILON = 0.000001f;
    /**
     * Speeds are in metres per second as reported by Location.getSpeed, so 80 is about 288 km/h; a
     * fix faster than this is rejected, and the same value seeds baseSpeed and bounds the filter
     * residual.
     */
    private static final float MAX_SPEED = 80.0f;
    private static final float MAX_WALKING_SPEED = 3.0f;  // 11 km/h

    private final IBinder mBinder = new DriveMonitoringServiceBinder();

    /**
     * Returned from onStartCommand; START_REDELIVER_INTENT makes the system restart a killed
     * service and resend the last intent, so navigatorApp is read again.
     */
    int mStartMode = START_REDELIVER_INTENT;
    /**
     * Returned from onUnbind; true makes the system call onRebind instead of onBind when a client
     * binds again.
     */
    boolean mAllowRebind = true;

    private DriveEventDetector tripStartDetector;

    private Handler locationUpdateHandler;
    private LocationUpdateRunner locationUpdateRunner;

    private LocationManager locationManager = null;
    private LocationListener locationListener = null;

    private NotificationManager notificationManager = null;
    private Notification notification = null;

    private int navigatorApp;

    private long timeWithoutCharger;
    private long totalRuntime;
    /**
     * Count of consecutive valid fixes; any rejected fix resets it to 0, so the detector warm-up
     * starts over.
     */
    private int nSpeedMeasurements;
    /**
     * Only ever lowered, during the first three valid fixes of a run, and never reset, even when a
     * run restarts.
     */
    private double baseSpeed;
    private AlphaBetaFilter speedSignal;
    private long startTimestamp;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return mAllowRebind;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        navigatorApp = IntentConstants.ACTION_NONE;
        timeWithoutCharger = 0;
        totalRuntime = 0;

        nSpeedMeasurements = 0;
        baseSpeed = MAX_SPEED;

        speedSignal = new AlphaBetaFilter("SPEED", 0.4f);

        // Seeded with elapsedRealtime, the same clock onLocationChanged uses for its updates, so
        // filter timestamps stay comparable.
        speedSignal.init(SystemClock.elapsedRealtime(), 0);

        startMonitoring();
        showNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            navigatorApp = intent.getIntExtra("navigator_app", IntentConstants.ACTION_NONE);
        }

        return mStartMode;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopMonitoring();
    }

    private void showNotification() {
        Notification.Builder builder = new Notification.Builder(getApplicationContext()).setSmallIcon(R.drawable.ic_stat_recordingservice)
                .setTicker(getResources().getString(R.string.notification_monitoring_active)).setWhen(System.currentTimeMillis());

        Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification opens MainActivity; SINGLE_TOP reuses an instance already on
        // top instead of stacking a new one.
        PendingIntent startIntent = PendingIntent.getActivity(getApplicationContext(), 0, myIntent, PendingIntent.FLAG_IMMUTABLE);

        myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        notification = builder.setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.notification_monitoring_active)).setContentIntent(startIntent).build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

        // Makes this a foreground service under DRIVEMONITORINGSERVICE_ID; stopForeground(true) in
        // stopMonitoring also removes the notification.
        startForeground(DRIVEMONITORINGSERVICE_ID, notification);
    }

    public void startMonitoring() {
        startLocationListener();

        locationUpdateHandler = new Handler();
        locationUpdateRunner = new LocationUpdateRunner();
        // The first watchdog run comes one period after start. Handler() binds to the calling
        // thread's looper, the main thread in onCreate, which is also where requestLocationUpdates
        // without a Looper delivers fixes, so both touch the shared fields on one thread.
        locationUpdateHandler.postDelayed(locationUpdateRunner, SAMPLING_PERIOD);
    }

    public void stopMonitoring() {
        stopLocationListener();
        stopForeground(true);

        // Stops the runner from rescheduling itself after destruction; relies on startMonitoring
        // having assigned locationUpdateHandler.
        locationUpdateHandler.removeCallbacks(locationUpdateRunner);
    }

    public void restartLocationListener() {
        stopLocationListener();
        startLocationListener();
    }

    public void startLocationListener() {
        // The null check means a listener is registered at most once until stopLocationListener
        // clears it.
        if (locationListener == null) {
            locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            locationListener = new LocationUpdateHandler();

            // Zero time and zero distance ask for every fix the GPS provider produces.
            long minTime = 0;
            float minDistance = 0;

            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    minTime, minDistance, locationListener);
        }
    }

    public void stopLocationListener() {
        // Guarded so a second call does nothing, as when onDestroy follows an earlier stop in
        // onLocationChanged.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
            locationManager = null;
        }
    }

    public class DriveMonitoringServiceBinder extends Binder {
        /**
         * Lets a bound client reach this running instance and call its public methods, such as
         * restartLocationListener.
         */
        public DriveMonitoringService getService() {
            return DriveMonitoringService.this;
        }
    }

    /**
     * Continuously updates for user location.
     */
    public class LocationUpdateHandler implements LocationListener {
        /**
         * Rejects a fix when two or more of latitude, longitude, speed, bearing and accuracy are
         * within EPSILON of zero, when accuracy exceeds 100, or when speed exceeds MAX_SPEED.
         * Example: speed 0 with bearing 0 sums to 2 and is rejected, while speed 0 with a nonzero
         * bearing passes. The timestamp argument is not consulted.
         */
        private synchronized boolean isValidGpsMeasurement(float timestamp, float latitude, float longitude,
                                                           float altitude, float speed, float bearing,
                                                           float accuracy) {
            int validitySum = 0;

            if (Math.abs(latitude) < EPSILON) {
                validitySum += 1;
            }
            if (Math.abs(longitude) < EPSILON) {
                validitySum += 1;
            }
            // a zero altitude always marks the fix as invalid
            if (Math.abs(altitude) < EPSILON) {
                validitySum += 1;
                return false;
            }
            if (Math.abs(speed) < EPSILON) {
                validitySum += 1;
            }
            if (Math.abs(bearing) < EPSILON) {
                validitySum += 1;
            }
            if (Math.abs(accuracy) < EPSILON) {
                validitySum += 1;
            }

            if (validitySum >= 2) {
                return false;
            }

            if (accuracy > 100.0f) {  // signal lost or too uncertain
                return false;
            }

            if (speed > MAX_SPEED) {
                return false;
            }

            return true;
        }

        @Override
        public void onLocationChanged(Location loc) {
            // The filter and detector get arrival time on the elapsedRealtime clock, not the fix's
            // own time.
            long timestamp = SystemClock.elapsedRealtime();

            if (!isValidGpsMeasurement(loc.getTime(), (float)loc.getLatitude(), (float)loc.getLongitude(),
                    (float)loc.getAltitude(), loc.getSpeed(), loc.getBearing(), loc.getAccuracy())) {
                // An invalid fix breaks the run: the next valid one counts as 1, and the detector
                // is rebuilt when the count reaches 4.
                nSpeedMeasurements = 0;
                return;
            }
            else {
                speedSignal.update(timestamp, loc.getSpeed());
                nSpeedMeasurements += 1;

                // Counts 1 to 3 only update the filter and baseSpeed and return; count 4 creates
                // tripStartDetector and feeds it; count 5 onward reuses it.
                if (nSpeedMeasurements < 4) {
                    if (speedSignal.x < baseSpeed) {
                        baseSpeed = speedSignal.x;
                    }
                    return;
                }

                if (nSpeedMeasurements == 4) {
                    if (baseSpeed < MAX_WALKING_SPEED) {
                        tripStartDetector = new DriveEventDetector(AlgoParameters.EVENT_DRIVE);
                    }
                    else {
                        tripStartDetector = new DriveEventDetector(AlgoParameters.EVENT_DRIVE);
                    }
                }

                // dead signal
                if (speedSignal.residual > MAX_SPEED) {
                    return;
                }
            }

            // Reached only with a count of at least 4, which passes through exactly 4, so
            // tripStartDetector exists for the current run.
            tripStartDetector.update(timestamp, speedSignal.x);
            // Fires when the detector's trigger field equals its signalAlertLevel.
            if (tripStartDetector.trigger == tripStartDetector.signalAlertLevel) {
                DrivingEvent driveEvent = new DrivingEvent(AlgoParameters.EVENT_DRIVE, timestamp, timestamp, AlgoParameters.ALERT_LEVEL_INFO);

                if (!TripUtils2.isRecording(getApplicationContext())) {
                    // GPS updates are dropped before the trip starts, and Google Maps opens only
                    // when onStartCommand received ACTIVITY_GOOGLE_NAVIGATOR.
                    stopLocationListener();

                    if (navigatorApp == IntentConstants.ACTIVITY_GOOGLE_NAVIGATOR) {
                        NavigatorUtils.launchGoogleMaps(getApplicationContext());
                    }
                    TripUtils2.startTrip(getApplicationContext());
                }

                // Runs whether or not a trip was already recording; onDestroy then calls
                // stopMonitoring, where the listener stop is a no-op if already done.
                stopSelf();
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Turning the GPS provider off ends the service instead of waiting for it to return.
            stopSelf();
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Every listed status just breaks, so status changes alter nothing.
            switch (status) {
                case LocationProvider.AVAILABLE:
                    break;

                case LocationProvider.OUT_OF_SERVICE:
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    break;
            }
        }
    }

    class LocationUpdateRunner implements Runnable {
        @Override
        public void run() {
            Context context = getApplicationContext();

            // Any run that finds the device charging clears the off-charger time; otherwise one
            // period is added.
            if (PowerUtils.isCharging(context)) {
                timeWithoutCharger = 0;
            }
            else {
                timeWithoutCharger += SAMPLING_PERIOD;
            }

            // 10 minutes
            if (timeWithoutCharger > 10 * 60 * 1000) {
                // The comparison is strict: ten uncharged runs give 600000, which does not stop;
                // the eleventh gives 660000 and stops.
                stopSelf();
                return;
            }

            // Counted only on runs that pass the charger check; at 60000 per run, the 31st reaches
            // 1860000, which exceeds 1800000 and stops.
            totalRuntime += SAMPLING_PERIOD;

            // 30 minutes
            if (totalRuntime > 30 * 60 * 1000L) {
                stopSelf();
                return;
            }

            // Rescheduling happens only here, so either stopSelf branch ends the chain even before
            // onDestroy removes callbacks.
            locationUpdateHandler.postDelayed(this, SAMPLING_PERIOD);
        }
    }
}
