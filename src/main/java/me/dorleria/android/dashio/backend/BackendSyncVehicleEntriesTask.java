/*
 * For one vehicle entry, pulls the vehicle's expenses, fillups and trips from the backend into the
 * local database. It then pushes the active local entries the backend did not list. Each push is
 * handed to a new BackendSyncSingleEntryTask, and every active local trip also gets a
 * BackendSyncSingleGpsEntryTask for its GPS data. Those child tasks are launched but not awaited,
 * so the returned SyncSummary counts launches (SYNCED) and entries already on the backend
 * (SKIPPED), not finished uploads. Entity counts under the vehicle are recorded before the pull
 * and after the launches.
 */
package me.dorleria.android.dashio.backend;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.util.List;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.DatabaseEntry;
import me.dorleria.android.dashio.datamodel.FillupExpenseEntry;
import me.dorleria.android.dashio.datamodel.GenericExpenseEntry;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RestAdapter;

public class BackendSyncVehicleEntriesTask extends AsyncTask<String, Void, String> {
    private static final String LOG_TAG =
            "dashio: " + BackendSyncVehicleEntriesTask.class.getSimpleName();
    Context mContext;
    private Exception exception;
    /**
     * When true, doInBackground returns right after the pull phase, with nothing pushed and all
     * counters at zero.
     */
    private boolean ONLY_PULL = false;
    /**
     * Counts from getSortedEntitiesFromOwner for the vehicle. The first is taken before the pull
     * and the second after the push tasks are launched, and onPostExecute compares them.
     */
    private int entriesBefore;
    private int entriesAfter;

    public BackendSyncVehicleEntriesTask(Context context) {
        mContext = context;
    }

    protected String doInBackground(String... entry) {
        Log.v(LOG_TAG, "doInBackground()");

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

        if (!new NetworkUtils(mContext).hasNetworkAccess()) {
            return "";
        }

        DatabaseUtils databaseUtils = DatabaseUtils.getInstance(mContext);
        UserEntry userEntry = databaseUtils.getUserEntry();

        if (!userEntry.getSyncCondition().equalsIgnoreCase(mContext.getResources().getString(R.string.wifi_or_mobile)) && !new NetworkUtils(mContext).hasWifiAccess()) {
            Log.v(LOG_TAG, String.format("%s", "Only syncing on Wi-Fi"));
            return "";
        }

        Log.v(LOG_TAG, String.format("%s", "Syncing"));

        JSONObject jsonEntry;

        try {
            jsonEntry = new JSONObject(entry[0]);
        } catch (JSONException e) {
            e.printStackTrace();
            return e.toString();
        }

        String type;

        try {
            type = jsonEntry.getString("internalType");
        } catch (JSONException e) {
            e.printStackTrace();
            return e.toString();
        }

        RestAdapter restAdapter = new RestAdapter.Builder().setServer(mContext.getResources().getString(R.string.backend_server_address)).build();
        BackendAPI backendAPI = restAdapter.create(BackendAPI.class);

        SyncSummary mSyncSummary = new SyncSummary(type);

        Gson gson = new Gson();

        // Only vehicle entries are handled. Any other type returns an all-zero summary carrying
        // that type.
        if (type.equalsIgnoreCase("vehicle")) {
            VehicleEntry vehicleEntryLocal = gson.fromJson(entry[0], VehicleEntry.class);

            // Counted before any backend entries are stored, so that pulled entries raise
            // entriesAfter.
            entriesBefore = databaseUtils.getSortedEntitiesFromOwner(vehicleEntryLocal.getInternalUniqueId()).size();

            List<GenericExpenseEntry> genericExpenseEntriesBackend = null;
            // Each list is pulled in its own try block, so one failed request does not stop the
            // other two. A list stays null if its request threw, and every local entry of that
            // kind is then treated as unknown to the backend and pushed. Only the last failure is
            // kept in exception.
            try {
                genericExpenseEntriesBackend = backendAPI.getExpenses(userEntry.getInternalUniqueId(), vehicleEntryLocal.getInternalUniqueId());
                for (GenericExpenseEntry genericExpenseEntryBackend : genericExpenseEntriesBackend) {
                    databaseUtils.store(genericExpenseEntryBackend);
                }
            } catch (Exception e) {
                e.printStackTrace();
                exception = e;
            }

            List<FillupExpenseEntry> fillupExpenseEntriesBackend = null;
            try {
                fillupExpenseEntriesBackend = backendAPI.getFillups(userEntry.getInternalUniqueId(), vehicleEntryLocal.getInternalUniqueId());
                for (FillupExpenseEntry fillupExpenseEntryBackend : fillupExpenseEntriesBackend) {
                    databaseUtils.store(fillupExpenseEntryBackend);
                }
            } catch (Exception e) {
                e.printStackTrace();
                exception = e;
            }

            List<TripEntry> tripEntriesBackend = null;
            try {
                tripEntriesBackend = backendAPI.getTrips(userEntry.getInternalUniqueId(), vehicleEntryLocal.getInternalUniqueId());
                for (TripEntry tripEntryBackend : tripEntriesBackend) {
                    databaseUtils.store(tripEntryBackend);
                }
            } catch (Exception e) {
                e.printStackTrace();
                exception = e;
            }

            if (ONLY_PULL) {
                return mSyncSummary.toString();
            }

            // Push local entries the backend doesn't know yet
            List<GenericExpenseEntry> genericExpenseEntriesLocal = databaseUtils.getGenericExpenseEntriesFromOwner(vehicleEntryLocal.getInternalUniqueId(), DatabaseEntry.STATE_ACTIVE);

            // Ids are matched case-insensitively against each backend entry. For example, local
            // ids A and B with backend id A pushes B, giving SYNCED 1 and SKIPPED 1.
            for (GenericExpenseEntry genericExpenseEntryLocal : genericExpenseEntriesLocal) {
                boolean alreadyExists = false;
                if (genericExpenseEntriesBackend != null) {
                    for (GenericExpenseEntry genericExpenseEntryBackend : genericExpenseEntriesBackend) {
                        if (genericExpenseEntryLocal.getInternalUniqueId().equalsIgnoreCase(genericExpenseEntryBackend.getInternalUniqueId())) {
                            alreadyExists = true;
                            break;
                        }
                    }
                }

                if (!alreadyExists) {
                    String genericExpenseEntryStr = gson.toJson(genericExpenseEntryLocal);
                    // The child task runs on its own. This loop neither waits for it nor sees its
                    // result.
                    new BackendSyncSingleEntryTask(mContext).execute(genericExpenseEntryStr);
                    mSyncSummary.nSynced++;
                } else {
                    mSyncSummary.nSkipped++;
                }
            }

            List<FillupExpenseEntry> fillupExpenseEntriesLocal = databaseUtils.getFillupExpenseEntriesFromOwner(vehicleEntryLocal.getInternalUniqueId(), DatabaseEntry.STATE_ACTIVE);

            for (FillupExpenseEntry fillupExpenseEntryLocal : fillupExpenseEntriesLocal) {
                boolean alreadyExists = false;
                if (fillupExpenseEntriesBackend != null) {
                    for (FillupExpenseEntry fillupExpenseEntryBackend : fillupExpenseEntriesBackend) {
                        if (fillupExpenseEntryLocal.getInternalUniqueId().equalsIgnoreCase(fillupExpenseEntryBackend.getInternalUniqueId())) {
                            alreadyExists = true;
                            break;
                        }
                    }
                }

                if (!alreadyExists) {
                    String fillupExpenseEntryStr = gson.toJson(fillupExpenseEntryLocal);
                    new BackendSyncSingleEntryTask(mContext).execute(fillupExpenseEntryStr);
                    mSyncSummary.nSynced++;
                } else {
                    mSyncSummary.nSkipped++;
                }
            }

            List<TripEntry> tripEntriesLocal = databaseUtils.getTripEntriesFromOwner(vehicleEntryLocal.getInternalUniqueId(), DatabaseEntry.STATE_ACTIVE);

            for (TripEntry tripEntryLocal : tripEntriesLocal) {
                boolean alreadyExists = false;
                if (tripEntriesBackend != null) {
                    for (TripEntry tripEntryBackend : tripEntriesBackend) {
                        if (tripEntryLocal.getInternalUniqueId().equalsIgnoreCase(tripEntryBackend.getInternalUniqueId())) {
                            alreadyExists = true;
                            break;
                        }
                    }
                }

                // Serialized once so the same snapshot feeds both the entry task and the GPS task.
                String tripEntryStr = gson.toJson(tripEntryLocal);

                if (!alreadyExists) {
                    new BackendSyncSingleEntryTask(mContext).execute(tripEntryStr);
                    mSyncSummary.nSynced++;
                } else {
                    mSyncSummary.nSkipped++;
                }

                // Launched for every active local trip, whether or not the backend already had it.
                // The GPS task itself returns early for trips whose GPS status is already synced
                // or unavailable.
                new BackendSyncSingleGpsEntryTask(mContext).execute(tripEntryStr);

            }

            // Counted while the launched push tasks may still be running, so the number reflects
            // the pulled entries and whatever those tasks have stored by then.
            entriesAfter = databaseUtils.getSortedEntitiesFromOwner(vehicleEntryLocal.getInternalUniqueId()).size();
        }

        return mSyncSummary.toString();
    }

    /**
     * Runs on the UI thread and logs the summary returned by doInBackground.
     */
    protected void onPostExecute(String result) {
        Log.v(LOG_TAG, "onPostExecute()");
        Log.v(LOG_TAG, "onPostExecute() " + result);
        if (entriesAfter > entriesBefore) {
        }
    }

    /**
     * Same format as the summary in the entry sync task. Here nUpdated is never incremented, so
     * UPDATED is always 0.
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
