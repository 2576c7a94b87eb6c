/*
 * Runs trip recording as a sticky foreground service. On creation it gets its Bus injected. Each
 * start command takes the trip id from the intent or from the stored current trip. If
 * DashioSensorProvider is not already recording that id, the service opens the trip's GPS
 * recording file, starts the provider and posts an ongoing notification. Destroying the service
 * stops the provider and removes the notification, and bound clients reach the instance through
 * BackgroundSensorServiceBinder.
 */
package me.dorleria.android.dashio.service.sensors;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.squareup.otto.Bus;

import javax.inject.Inject;

import me.dorleria.android.dashio.Injector;
import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.ui.MainActivity;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.TripUtils2;

public class BackgroundSensorService extends Service {

    private static final String LOG_TAG = "hanx: " + BackgroundSensorService.class.getSimpleName();


    /**
     * Id under which startForeground posts the ongoing notification.
     */
    private static final int BACKGROUNDSENSORSERVICE_ID = 9;

    @Inject
    protected Bus eventBus;

    private final IBinder mBinder = new BackgroundSensorServiceBinder();
    /**
     * Every onStartCommand path returns this value, so the system recreates the service after
     * killing it and passes a null intent.
     */
    int mStartMode = START_STICKY;
    /**
     * Returned from onUnbind so that onRebind is called when clients bind again.
     */
    boolean mAllowRebind = true;

    private DashioSensorProvider dashioSensorProvider;

    private DatabaseUtils databaseUtils;
    private String tripId;

    private android.app.Notification notification = null;


/******************************************************************************************************************
 * Binder
 ******************************************************************************************************************/
    public class BackgroundSensorServiceBinder extends Binder {
        public BackgroundSensorService getService() {
            return BackgroundSensorService.this;
        }
    }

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

        // Fills eventBus, which must happen before anything in the service uses it.
        Injector.inject(this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        dashioSensorProvider = DashioSensorProvider.getInstance();
        // A restart by the system after a kill brings no intent; the trip still recording is then
        // the one to go on with.
        tripId = intent != null ? intent.getExtras().getString("tripId")
                : CurrentEntryUtils.getCurrentTripRecordingId(getApplicationContext());
        // Skips setup when the provider is already recording this trip, so repeated start commands
        // neither reopen the file nor restart location updates.
        if (!dashioSensorProvider.getId().equalsIgnoreCase(tripId)) {

            databaseUtils = DatabaseUtils.getInstance(getApplicationContext());
            TripEntry tripEntry = databaseUtils.getTripEntryFromId(CurrentEntryUtils.getCurrentTripRecordingId(getApplicationContext()));
            String gpsRecordingFilename = tripEntry.getGpsRecordingId();
            // Create new GPS recording.

            GpsRecording recording = new GpsRecording(gpsRecordingFilename);
            // A null writer means the file could not be opened; the trip is stopped and the method
            // returns without starting the provider or the notification.
            if (recording.bufferedWriter == null) {
                // Error creating the recording file.
                Toast.makeText(this,
                        "Failed creating logfile.",
                        Toast.LENGTH_LONG).show();
                TripUtils2.stopTrip(this);
                return mStartMode;
            }

            dashioSensorProvider.start(getApplicationContext(), recording, tripId);
            this.showNotification();
        }

        return mStartMode;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stopping the provider clears its id, so a later start command for the same trip sets
        // everything up again.
        dashioSensorProvider = DashioSensorProvider.getInstance();
        dashioSensorProvider.stop();

        // Passing true also removes the notification posted by showNotification.
        stopForeground(true);

    }

    private void showNotification() {
        Notification.Builder builder = new Notification.Builder(getApplicationContext()).setSmallIcon(R.drawable.ic_stat_recordingservice)
                .setTicker(getResources().getString(R.string.notification_logging_active)).setWhen(System.currentTimeMillis());

        // The PendingIntent will launch activity if the user selects
        // this notification
        Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is set on this PendingIntent; tapping the notification opens
        // MainActivity, reusing it when it is already on top.
        PendingIntent startIntent = PendingIntent.getActivity(getApplicationContext(),
                0,
                myIntent,
                PendingIntent.FLAG_IMMUTABLE);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Set the info for the views that show in the notification panel.
        notification = builder.setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.notification_logging_active))
                .setContentIntent(startIntent).build();  // The intent to send when the entry is clicked
        // FLAG_NO_CLEAR stops the user from dismissing the notification while recording runs.
        notification.flags |= (Notification.FLAG_NO_CLEAR);
        startForeground(BACKGROUNDSENSORSERVICE_ID, notification);
    }
}
