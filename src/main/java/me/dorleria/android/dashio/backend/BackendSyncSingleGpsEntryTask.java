/*
 * Uploads the GPS data file of one trip and then checks the upload by downloading the file again
 * and comparing lengths. The trip's GPS sync status in the local database moves between pending,
 * synced and unavailable as this happens. Before any upload the task checks, in order, network
 * access, the Wi-Fi-only setting, that the JSON parses, that internalType is "trip", that no
 * recording is in progress, and the current status. Every exit returns a short status string or
 * exception text, which onPostExecute ignores.
 */
package me.dorleria.android.dashio.backend;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.File;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.DatabaseEntry;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.NetworkUtils;
import me.dorleria.android.dashio.utils.TripUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RestAdapter;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class BackendSyncSingleGpsEntryTask extends AsyncTask<String, Void, String> {
    private static final String LOG_TAG =
            "dashio: " + BackendSyncSingleGpsEntryTask.class.getSimpleName();
    Context mContext;
    private Exception exception;

    public BackendSyncSingleGpsEntryTask(Context context) {
        mContext = context;
    }

    /**
     * Unlike the entry sync task, the skip paths return a reason string here rather than an empty
     * string.
     */
    protected String doInBackground(String... entry) {
        if (!new NetworkUtils(mContext).hasNetworkAccess()) {
            return "No network access";
        }

        DatabaseUtils databaseUtils = DatabaseUtils.getInstance(mContext);
        UserEntry userEntry = databaseUtils.getUserEntry();

        if (!userEntry.getSyncCondition().equalsIgnoreCase(mContext.getResources().getString(R.string.wifi_or_mobile)) && !new NetworkUtils(mContext).hasWifiAccess()) {
            return "Only syncing on Wi-Fi";
        }

        JSONObject jsonEntry;

        try {
            jsonEntry = new JSONObject(entry[0]);
        } catch (JSONException e) {
            e.printStackTrace();
            return e.toString();
        }

        try {
            String type = jsonEntry.getString("internalType");

            // Only trips carry GPS files. Any other type returns "Wrong type" before Gson builds a
            // TripEntry.
            if (!type.equalsIgnoreCase("trip")) {
                return "Wrong type";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return e.toString();
        }

        Gson gson = new Gson();
        TripEntry tripEntryLocal = gson.fromJson(entry[0], TripEntry.class);

        TripUtils tripUtils = new TripUtils(mContext);

        // Nothing is uploaded while TripUtils reports a recording. The task can simply be run
        // again later.
        if (tripUtils.isRecording()) {
            return "isRecording";
        }

        // GPS sync states: 8001 in progress, 8002 synced, 8003 unavailable
        if (tripEntryLocal.getGpsDataSyncStatus() == DatabaseEntry.STATE_SYNCED) {
            return "STATE_SYNCED";
        }

        if (tripEntryLocal.getGpsDataSyncStatus() == DatabaseEntry.STATE_UNAVAILABLE) {
            return "STATE_UNAVAILABLE";
        }

        // Any status other than synced, unavailable or pending is switched to pending and saved
        // before the upload starts. A later run will then see the trip as pending if this one
        // fails.
        if (tripEntryLocal.getGpsDataSyncStatus() != DatabaseEntry.STATE_PENDING) {
            tripEntryLocal.setGpsDataSyncStatus(DatabaseEntry.STATE_PENDING);
            databaseUtils.update(tripEntryLocal);
        }

        if (tripEntryLocal.getGpsDataSyncStatus() == DatabaseEntry.STATE_PENDING) {
            // File.length() returns 0 both for an empty file and for a missing file. Either case
            // marks the trip unavailable and saves it, so later runs return at the unavailable
            // check above.
            if (tripUtils.getLocalGpsFile(userEntry, tripEntryLocal).length() == 0) {
                tripEntryLocal.setGpsDataSyncStatus(DatabaseEntry.STATE_UNAVAILABLE);
                databaseUtils.update(tripEntryLocal);
                return "STATE_UNAVAILABLE";
            }
        }

        RestAdapter restAdapter = new RestAdapter.Builder().setServer(mContext.getResources().getString(R.string.backend_server_address)).build();
        BackendAPI backendAPI = restAdapter.create(BackendAPI.class);

        try {
            File originalFile = tripUtils.getLocalGpsFile(userEntry, tripEntryLocal);
            // The GPS file is sent as a raw octet-stream part. The trip metadata goes with it as
            // the re-serialized jsonEntry text, not as the Gson object.
            TypedFile tripGpsDataTypedFile = new TypedFile("application/octet-stream", originalFile);
            TypedString tripEntryTypedString = new TypedString(jsonEntry.toString());
            backendAPI.uploadGps(userEntry.getInternalUniqueId(), tripEntryLocal.getOwner(), tripEntryLocal.getInternalUniqueId(), tripGpsDataTypedFile, tripEntryTypedString);

            // Download the uploaded file again to verify it arrived complete
            HttpRequest request = HttpRequest.get(String.format("%s/dashio/api/v1/users/%s/vehicles/%s/trips/%s/gps", mContext.getResources().getString(R.string.backend_server_address), userEntry.getInternalUniqueId(), tripEntryLocal.getOwner(), tripEntryLocal.getInternalUniqueId()));
            // The downloaded copy is written to the app's cache directory under the trip id with a
            // .gps suffix.
            String filename = String.format("%s.gps", tripEntryLocal.getInternalUniqueId());
            File cloudFile = null;
            if (request.ok()) {
                cloudFile = new File(mContext.getCacheDir(), filename);
                request.receive(cloudFile);
            }

            // Only the lengths are compared, not the content. A failed download counts as a
            // difference.
            if (cloudFile == null || originalFile.length() != cloudFile.length()) {
                return "Different file lengths";
            }

            // The status becomes synced and the local file is deleted only after the lengths
            // match. For example, 2048 local bytes against 2048 downloaded bytes gives "SYNCED",
            // while 2048 against 2000 returns early with the status still pending.
            tripEntryLocal.setGpsDataSyncStatus(DatabaseEntry.STATE_SYNCED);
            databaseUtils.update(tripEntryLocal);

            if (originalFile.exists()) {
                originalFile.delete();
            }

            return "SYNCED";
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }
    }

    protected void onProgressUpdate(Long... progress) {
    }

    protected void onPostExecute(String result) {
    }

}
