/*
 * Sends one JSON-serialized entry to the backend on a background thread and keeps the local
 * database in step with the backend's reply. doInBackground first checks two things: there must be
 * network access, and the user's sync setting must allow the current connection. It then reads the
 * entry's internalType to pick the matching BackendAPI.sync overload, and Gson rebuilds the typed
 * entry from the same raw string. When the returned copy's update timestamp differs from the local
 * one, the returned copy is stored locally. The result string is a one-entry SyncSummary or the
 * text of the exception that stopped the sync, and onPostExecute only logs it.
 */
package me.dorleria.android.dashio.backend;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.FillupExpenseEntry;
import me.dorleria.android.dashio.datamodel.FriendEntry;
import me.dorleria.android.dashio.datamodel.GenericExpenseEntry;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RestAdapter;

public class BackendSyncSingleEntryTask extends AsyncTask<String, Void, String> {
    private static final String LOG_TAG =
            "dashio: " + BackendSyncSingleEntryTask.class.getSimpleName();
    Context mContext;
    private Exception exception;

    public BackendSyncSingleEntryTask(Context context) {
        mContext = context;
    }

    /**
     * Only entry[0] is read. An empty string means the sync was skipped for connectivity reasons.
     */
    protected String doInBackground(String... entry) {
        // The lowest thread priority makes the scheduler favour other threads, such as the UI
        // thread, over this background sync.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

        if (!new NetworkUtils(mContext).hasNetworkAccess()) {
            return "";
        }

        DatabaseUtils databaseUtils = DatabaseUtils.getInstance(mContext);
        UserEntry userEntry = databaseUtils.getUserEntry();

        // The setting is compared case-insensitively with the wifi_or_mobile resource string. Any
        // other setting means Wi-Fi only, so for example a user with a different setting on a
        // mobile-only connection gets "" back and nothing is sent.
        if (!userEntry.getSyncCondition().equalsIgnoreCase(mContext.getResources().getString(R.string.wifi_or_mobile)) && !new NetworkUtils(mContext).hasWifiAccess()) {
            Log.v(LOG_TAG, String.format("%s", "Only syncing on Wi-Fi"));
            return "";
        }

        Log.v(LOG_TAG, String.format("%s", "Syncing"));

        JSONObject jsonEntry;

        try {
            // The JSON is parsed here only to read internalType. The typed object is built later
            // by Gson from the original string.
            jsonEntry = new JSONObject(entry[0]);
        } catch (JSONException e) {
            e.printStackTrace();
            return e.toString();
        }

        String type;

        try {
            // A missing internalType key makes getString throw, so the exception text is returned
            // and no request is made.
            type = jsonEntry.getString("internalType");
        } catch (JSONException e) {
            e.printStackTrace();
            return e.toString();
        }

        RestAdapter restAdapter = new RestAdapter.Builder().setServer(mContext.getResources().getString(R.string.backend_server_address)).build();
        BackendAPI backendAPI = restAdapter.create(BackendAPI.class);

        // One summary per call. On success exactly one of nUpdated or nSynced becomes 1. A type
        // that matches no branch leaves every counter at zero, but the summary still names the
        // type.
        SyncSummary mSyncSummary = new SyncSummary(type);

        Gson gson = new Gson();

        // Types are matched case-insensitively. User entries are keyed by their own id, and
        // vehicles by owner plus id. Expenses, fillups and trips are keyed by the stored user's
        // id, the entry's owner and the entry's id. Friends are keyed by the stored user's id and
        // the entry id.
        if (type.equalsIgnoreCase("user")) {
            UserEntry userEntryLocal = gson.fromJson(entry[0], UserEntry.class);

            try {
                UserEntry userEntryCloud = backendAPI.sync(userEntryLocal.getInternalUniqueId(), userEntryLocal);
                // A differing timestamp means the backend answered with a version other than the
                // one sent, so that version overwrites the local row. For example, local 100 and
                // cloud 120 stores the cloud copy and gives UPDATED 1, while equal values give
                // SYNCED 1.
                if (userEntryLocal.getInternalTimestampUpdated() != userEntryCloud.getInternalTimestampUpdated()) {
                    databaseUtils.store(userEntryCloud);
                    mSyncSummary.nUpdated++;
                } else {
                    mSyncSummary.nSynced++;
                }
            } catch (Exception e) {
                mSyncSummary.nSkipped++;
                e.printStackTrace();
                return e.toString();
            }
        } else if (type.equalsIgnoreCase("vehicle")) {
            VehicleEntry vehicleEntryLocal = gson.fromJson(entry[0], VehicleEntry.class);

            try {
                VehicleEntry vehicleEntryCloud = backendAPI.sync(vehicleEntryLocal.getOwner(), vehicleEntryLocal.getInternalUniqueId(), vehicleEntryLocal);
                if (vehicleEntryLocal.getInternalTimestampUpdated() != vehicleEntryCloud.getInternalTimestampUpdated()) {
                    databaseUtils.store(vehicleEntryCloud);
                    mSyncSummary.nUpdated++;
                } else {
                    mSyncSummary.nSynced++;
                }
            } catch (Exception e) {
                mSyncSummary.nSkipped++;
                e.printStackTrace();
                return e.toString();
            }
        } else if (type.equalsIgnoreCase("expense")) {
            GenericExpenseEntry genericExpenseEntryLocal = gson.fromJson(entry[0], GenericExpenseEntry.class);

            try {
                // Unlike the user and vehicle branches, the first path id comes from the stored
                // user entry rather than from the entry being synced.
                GenericExpenseEntry genericExpenseEntryCloud = backendAPI.sync(userEntry.getInternalUniqueId(), genericExpenseEntryLocal.getOwner(), genericExpenseEntryLocal.getInternalUniqueId(), genericExpenseEntryLocal);
                if (genericExpenseEntryLocal.getInternalTimestampUpdated() != genericExpenseEntryCloud.getInternalTimestampUpdated()) {
                    databaseUtils.store(genericExpenseEntryCloud);
                    mSyncSummary.nUpdated++;
                } else {
                    mSyncSummary.nSynced++;
                }
            } catch (Exception e) {
                mSyncSummary.nSkipped++;
                e.printStackTrace();
                return e.toString();
            }
        } else if (type.equalsIgnoreCase("fillup")) {
            FillupExpenseEntry fillupExpenseEntryLocal = gson.fromJson(entry[0], FillupExpenseEntry.class);

            try {
                FillupExpenseEntry fillupExpenseEntryCloud = backendAPI.sync(userEntry.getInternalUniqueId(), fillupExpenseEntryLocal.getOwner(), fillupExpenseEntryLocal.getInternalUniqueId(), fillupExpenseEntryLocal);
                if (fillupExpenseEntryLocal.getInternalTimestampUpdated() != fillupExpenseEntryCloud.getInternalTimestampUpdated()) {
                    databaseUtils.store(fillupExpenseEntryCloud);
                    mSyncSummary.nUpdated++;
                } else {
                    mSyncSummary.nSynced++;
                }
            } catch (Exception e) {
                mSyncSummary.nSkipped++;
                e.printStackTrace();
                return e.toString();
            }
        } else if (type.equalsIgnoreCase("trip")) {
            TripEntry tripEntryLocal = gson.fromJson(entry[0], TripEntry.class);

            try {
                TripEntry tripEntryCloud = backendAPI.sync(userEntry.getInternalUniqueId(), tripEntryLocal.getOwner(), tripEntryLocal.getInternalUniqueId(), tripEntryLocal);
                if (tripEntryLocal.getInternalTimestampUpdated() != tripEntryCloud.getInternalTimestampUpdated()) {
                    databaseUtils.store(tripEntryCloud);
                    mSyncSummary.nUpdated++;
                } else {
                    mSyncSummary.nSynced++;
                }
            } catch (Exception e) {
                mSyncSummary.nSkipped++;
                e.printStackTrace();
                return e.toString();
            }
        } else if (type.equalsIgnoreCase("friend")) {
            FriendEntry friendEntryLocal = gson.fromJson(entry[0], FriendEntry.class);

            try {
                FriendEntry friendEntryCloud = backendAPI.sync(userEntry.getInternalUniqueId(), friendEntryLocal.getInternalUniqueId(), friendEntryLocal);
                if (friendEntryLocal.getInternalTimestampUpdated() != friendEntryCloud.getInternalTimestampUpdated()) {
                    databaseUtils.store(friendEntryCloud);
                    mSyncSummary.nUpdated++;
                } else {
                    mSyncSummary.nSynced++;
                }
            } catch (Exception e) {
                mSyncSummary.nSkipped++;
                e.printStackTrace();
                return e.toString();
            }
        }

        return mSyncSummary.toString();
    }

    /**
     * Runs on the UI thread with doInBackground's return value. LOG_TAG appears twice because it
     * serves as both the tag and a prefix inside the message.
     */
    protected void onPostExecute(String result) {
        Log.v(LOG_TAG, String.format("%s RESULT:\n%s", LOG_TAG, result));
    }

    /**
     * Counters for one sync run. For example, type "trip" with nSynced 1 formats as "TRIP:
     * SYNCED 1   UPDATED 0   SKIPPED 0" followed by a newline.
     */
    public class SyncSummary {
        String type;
        int nUpdated = 0;
        int nSynced = 0;
        int nSkipped = 0;

        public SyncSummary(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return String.format("%s:   SYNCED %d   UPDATED %d   SKIPPED %d\n", type.toUpperCase(), nSynced, nUpdated, nSkipped);
        }
    }
}
