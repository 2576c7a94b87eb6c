/*
 * Reconciles one entry given as JSON with the backend: it reads internalType and, when that is
 * friend, parses the JSON as a VehicleEntry and uses its internal unique id as the owner of
 * expenses, fillups and trips. Those three lists are downloaded and each item is stored locally,
 * then every active local entry whose id is absent from the matching downloaded list is handed to
 * its own BackendSyncSingleEntryTask. Counts of handed-on and already-present entries go into a
 * SyncSummary whose text becomes the result, and entity counts before and after the downloads are
 * kept in fields for onPostExecute.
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

/**
 * An asynchronous task that stores the backend's expenses, fillups and trips locally
 * and sends the local entries missing on the backend to it.
 *
 */
public class BackendSyncFriendEntriesTask extends AsyncTask<String, Void, String> {
    private static final String LOG_TAG = "hanx: " + BackendSyncFriendEntriesTask.class.getSimpleName();

    Context mContext;

    /**
     * Sizes of getSortedEntitiesFromOwner for the owner before the downloads and after the stores;
     * both stay 0 when doInBackground returns early.
     */
    private int entriesBefore;
    private int entriesAfter;

    private Exception exception;

    public BackendSyncFriendEntriesTask(Context context) {
        mContext = context;
    }

    /**
     * Tallies one run: nSynced counts local entries handed on, nSkipped those already present
     * remotely, summed across all three entry kinds.
     */
    public class SyncSummary {
        int nUpdated    = 0;
        int nSynced     = 0;
        int nSkipped    = 0;
        String type;

        public SyncSummary(String type) {
            this.type   = type;
        }

        /**
         * For type friend with 1 handed on and 2 skipped this gives FRIEND:   SYNCED 1   UPDATED 0
         * SKIPPED 2 followed by a newline.
         */
        @Override
        public String toString() {
            return String.format("%s:   SYNCED %d   UPDATED %d   SKIPPED %d\n",
                    type.toUpperCase(), nSynced, nUpdated, nSkipped);
        }
    }

    @Override
    protected String doInBackground(String ... entry) {
        Log.v(LOG_TAG, "doInBackground()");

        String result = "";

        // The database and user are read only after network access is confirmed; without it the
        // result stays empty.
        if (new NetworkUtils(mContext).hasNetworkAccess()) {
            DatabaseUtils db = DatabaseUtils.getInstance(mContext);
            UserEntry user = db.getUserEntry();

            // Only use WIFI if SyncCondition == WIFI_ONLY
            if (user.getSyncCondition().equalsIgnoreCase(mContext.getResources().getString(R.string.wifi_or_mobile))
                    || new NetworkUtils(mContext).hasWifiAccess())
            {

                Log.v(LOG_TAG, String.format("%s", "Syncing"));
                // Logs the full incoming JSON at verbose level.
                Log.v(LOG_TAG, String.format("%s\n%s\n", LOG_TAG, entry[0]));

                JSONObject jsonEntry;
                // Malformed JSON or a missing internalType field ends the task with the
                // exception's text as the result instead of a summary.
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

                // A fresh adapter and API proxy are built on every run from the
                // backend_server_address resource.
                RestAdapter restAdapter = new RestAdapter.Builder()
                        .setServer(mContext.getResources().getString(R.string.backend_server_address)).build();

                BackendAPI backendAPI = restAdapter.create(BackendAPI.class);

                SyncSummary friendSummary = new SyncSummary(type);
                Gson gson = new Gson();


                // The type test ignores case; any other type returns a summary with all counts at
                // 0 and touches neither the backend nor the database.
                if (type.equalsIgnoreCase("friend")) {
                        VehicleEntry vehicle = gson.fromJson(entry[0], VehicleEntry.class);

                        entriesBefore = db.getSortedEntitiesFromOwner(vehicle.getInternalUniqueId()).size();

                        List<GenericExpenseEntry> genericExpense = null;

                        // Each download has its own try, so a failure leaves only that list null
                        // and the other downloads still run; the latest failure is kept in
                        // exception.
                        try {
                            genericExpense = backendAPI.getExpenses(user.getInternalUniqueId(), vehicle.getInternalUniqueId());
                            for (GenericExpenseEntry remote : genericExpense) {
                                db.store(remote);
                            }
                        } catch (Exception e) { e.printStackTrace(); exception = e; }

                        List<FillupExpenseEntry> fillups = null;
                        try {
                            fillups = backendAPI.getFillups(user.getInternalUniqueId(), vehicle.getInternalUniqueId());
                            for (FillupExpenseEntry remote : fillups) {
                                db.store(remote);
                            }
                        } catch (Exception e) { e.printStackTrace(); exception = e;}

                        List<TripEntry> trips = null;
                        try {
                            trips = backendAPI.getTrips(user.getInternalUniqueId(), vehicle.getInternalUniqueId());
                            for (TripEntry remote : trips) {
                                db.store(remote);
                            }
                        } catch (Exception e) { e.printStackTrace(); exception = e;}


                        // Local Sync Missing Entries
                        List<GenericExpenseEntry> localEntries = db.getGenericExpenseEntriesFromOwner(vehicle.getInternalUniqueId(), DatabaseEntry.STATE_ACTIVE);
                        // A null list means that download failed, so no remote match is found and
                        // every local entry of that kind is handed on. Example: local A, B, C
                        // against remote A, B hands on C only, adding 1 to nSynced and 2 to
                        // nSkipped.
                        for (GenericExpenseEntry local : localEntries) {
                            boolean found = false;

                            if (genericExpense != null) {
                                for (GenericExpenseEntry remote : genericExpense) {
                                    // Ids match ignoring case by a linear scan per local entry, so
                                    // the work grows with local count times remote count.
                                    if (local.getInternalUniqueId().equalsIgnoreCase(remote.getInternalUniqueId())) {
                                        found = true;
                                        break;
                                    }
                                }
                            }

                            if (!found) {
                                String json = gson.toJson(local);
                                // A new task per entry is needed because an AsyncTask instance can
                                // be executed only once.
                                BackendSyncSingleEntryTask backendSyncTask = new BackendSyncSingleEntryTask(mContext);
                                backendSyncTask.execute(json);
                                friendSummary.nSynced++;
                            } else {
                                friendSummary.nSkipped++;
                            }
                        }



                        // Fillups follow the same match-or-send rule as expenses above and add to
                        // the same counters.
                        List<FillupExpenseEntry> localFillups = db.getFillupExpenseEntriesFromOwner(vehicle.getInternalUniqueId(), DatabaseEntry.STATE_ACTIVE);
                        for (FillupExpenseEntry local : localFillups) {
                            boolean found = false;

                            if (fillups != null) {
                                for (FillupExpenseEntry remote : fillups) {
                                    if (local.getInternalUniqueId().equalsIgnoreCase(remote.getInternalUniqueId())) {
                                        found = true;
                                        break;
                                    }
                                }
                            }

                            if (!found) {
                                String json = gson.toJson(local);
                                BackendSyncSingleEntryTask backendSyncTask = new BackendSyncSingleEntryTask(mContext);
                                backendSyncTask.execute(json);
                                friendSummary.nSynced++;
                            } else {
                                friendSummary.nSkipped++;
                            }
                        }



                        // Trips use the same rule, so the summary totals cover expenses, fillups
                        // and trips combined.
                        List<TripEntry> localTrips = db.getTripEntriesFromOwner(vehicle.getInternalUniqueId(), DatabaseEntry.STATE_ACTIVE);
                        for (TripEntry local : localTrips) {
                            boolean found = false;

                            if (trips != null) {
                                for (TripEntry remote : trips) {
                                    if (local.getInternalUniqueId().equalsIgnoreCase(remote.getInternalUniqueId())) {
                                        found = true;
                                        break;
                                    }
                                }
                            }

                            if (!found) {
                                String json = gson.toJson(local);
                                BackendSyncSingleEntryTask backendSyncTask = new BackendSyncSingleEntryTask(mContext);
                                backendSyncTask.execute(json);
                                friendSummary.nSynced++;
                            } else {
                                friendSummary.nSkipped++;
                            }
                        }




                        // Counted after the downloaded entries are stored; the tasks started above
                        // run later and are not waited for.
                        entriesAfter = db.getSortedEntitiesFromOwner(vehicle.getInternalUniqueId()).size();

                        result = friendSummary.toString();
                } else {
                        result = friendSummary.toString();
                }
            } else {
                Log.v(LOG_TAG, String.format("%s", "Only syncing on Wi-Fi"));
            }
        }

        return result;
    }

    /**
     * Runs on the UI thread with the result; the comparison uses the counts set in doInBackground,
     * which are both 0 after an early return, so it is then false.
     */
    @Override
    protected void onPostExecute(String result) {
        if (entriesAfter > entriesBefore) {
        }
    }

}
