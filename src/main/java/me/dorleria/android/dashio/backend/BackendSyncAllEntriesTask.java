/*
 * Serializes the local user and its active vehicles and friends with Gson and hands each JSON
 * string to its own BackendSyncSingleEntryTask, also starting a BackendSyncVehicleEntriesTask per
 * vehicle for that vehicle's entries. doInBackground returns the marker DONE! only when it gets
 * past both the network check and the sync-condition check, and onPostExecute stores the full-sync
 * time only when it sees that marker.
 */
package me.dorleria.android.dashio.backend;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.util.List;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.DatabaseEntry;
import me.dorleria.android.dashio.datamodel.FriendEntry;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.NetworkUtils;
import me.dorleria.android.dashio.utils.PreferencesUtils;

/**
 * An asynchronous task that sends the JSON representation of the user, its vehicles and friends
 * to the backend and starts syncing the entries of each vehicle.
 *
 */
public class BackendSyncAllEntriesTask extends AsyncTask<Void, Void, String> {
    private static final String LOG_TAG = "hanx: " + BackendSyncAllEntriesTask.class.getSimpleName();

    Context mContext;

    public BackendSyncAllEntriesTask(Context context) {
        mContext = context;
    }

    @Override
    protected String doInBackground(Void ... inputs) {
        // Lowest thread priority keeps this background sync from competing with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

        String result = "";

        DatabaseUtils db = DatabaseUtils.getInstance(mContext);
        UserEntry user = db.getUserEntry();

        VehicleEntry currentVehicle = db.getVehicleEntryFromId(CurrentEntryUtils.getCurrentVehicleId(mContext));

        if(new NetworkUtils(mContext).hasNetworkAccess()) {

            // Goes ahead when the user's sync condition equals the wifi_or_mobile resource string,
            // ignoring case, or otherwise only when Wi-Fi is available; any other condition while
            // on mobile data ends with an empty result.
            if (user.getSyncCondition().equalsIgnoreCase(mContext.getResources().getString(R.string.wifi_or_mobile))
                    || new NetworkUtils(mContext).hasWifiAccess())
            {
                Gson gson = new Gson();

                String json = gson.toJson(user);
                new BackendSyncSingleEntryTask(mContext).execute(json);

                List<VehicleEntry> vehicles = db.getVehicleEntriesFromOwner(user.getInternalUniqueId(), DatabaseEntry.STATE_ACTIVE);
                for (VehicleEntry vehicle : vehicles) {
                    json = gson.toJson(vehicle);
                    // Each execute only queues its task and returns, so the loop does not wait for
                    // any of the per-entry work.
                    new BackendSyncSingleEntryTask(mContext).execute(json);

                    // To synchronize all this vehicle entries
                    new BackendSyncVehicleEntriesTask(mContext).execute(json);
                }

                List<FriendEntry> friends = db.getFriendEntriesFromOwner(user.getInternalUniqueId(), DatabaseEntry.STATE_ACTIVE);
                for (FriendEntry friend : friends) {
                    json = gson.toJson(friend);
                    new BackendSyncSingleEntryTask(mContext).execute(json);
                }

                // The marker is set once the tasks are started, not after they finish, and must
                // match the string tested in onPostExecute.
                result = "DONE!";
            } else {
                Log.v(LOG_TAG, String.format("%s", "Only syncing on Wi-Fi"));
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // An empty result from a skipped sync leaves the stored full-sync time unchanged.
        if (result.equalsIgnoreCase("DONE!")) {
            PreferencesUtils.setLong(mContext, R.string.latest_full_sync_time_key,
                    System.currentTimeMillis());
        }
    }

}
