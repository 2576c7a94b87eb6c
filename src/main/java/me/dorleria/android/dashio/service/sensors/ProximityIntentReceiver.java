/*
 * On each broadcast, saves the last GPS location to preferences and shows a toast with the
 * distance to parking reported by TripUtils. It starts drive monitoring when that distance is
 * under 10.
 */
package me.dorleria.android.dashio.service.sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.widget.Toast;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.utils.PreferencesUtils;
import me.dorleria.android.dashio.utils.TripUtils;

public class ProximityIntentReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "dashdev: " + ProximityIntentReceiver.class.getSimpleName();

    @Override public void onReceive(Context context, Intent intent) {
        Log.v(LOG_TAG, "onReceive()");

        TripUtils tripUtils = new TripUtils(context);

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getLastKnownLocation can return null, for example before any GPS fix; the stored
        // coordinates are then left unchanged.
        Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (loc != null) {
            PreferencesUtils.setFloat(context, R.string.last_known_location_latitude_key, (float) loc.getLatitude());
            PreferencesUtils.setFloat(context, R.string.last_known_location_longitude_key, (float) loc.getLongitude());
        }

        Toast.makeText(context, String.format("ProximityIntentReceiver DISTANCE TO PARKING %f", tripUtils.getDistanceToParking()), Toast.LENGTH_SHORT).show();

        // The threshold is strict, so a distance of exactly 10 does not start monitoring;
        // ACTION_NONE matches the navigatorApp default in DriveMonitoringService.
        if (tripUtils.getDistanceToParking() < 10) {
            tripUtils.startDriveMonitoring(false, IntentConstants.ACTION_NONE);
        }
    }
}
