/*
 * Synchronizes locally stored data with a REST backend through a Retrofit BackendAPI client: the
 * user, friends, vehicles, each vehicle's generic expenses, fillups and trips, and trip GPS files.
 * Each get method fetches backend entries, caches them on the instance and stores them locally
 * through DatabaseUtils. Each plural put method is throttled by a last-success time kept in
 * PreferencesUtils, fetches the backend list when it has none, skips entries that match or were
 * recently changed remotely, and pushes the rest through a single-entry put. A single-entry put
 * sends the local entry, stores the reply locally when its update timestamp differs, and succeeds
 * when both then agree. GPS uploads are confirmed by downloading the file back and comparing byte
 * lengths. Network work is gated by hasNetworkAccess, and exceptions from backend calls are caught
 * and reported as false.
 */
package me.dorleria.android.dashio.utils;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.backend.BackendAPI;
import me.dorleria.android.dashio.backend.HttpRequest;
import me.dorleria.android.dashio.datamodel.DatabaseEntry;
import me.dorleria.android.dashio.datamodel.FillupExpenseEntry;
import me.dorleria.android.dashio.datamodel.FriendEntry;
import me.dorleria.android.dashio.datamodel.GenericExpenseEntry;
import me.dorleria.android.dashio.datamodel.SettingsEntry;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;

import retrofit.RestAdapter;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Instances carry the cached backend lists, so reusing one instance across put calls avoids
 * refetching; creating another instance replaces the shared static client and helper for every
 * instance.
 */
public final class BackendSyncUtils {

    private static final String LOG_TAG = "hanx: " + BackendSyncUtils.class.getSimpleName();

    /**
     * These are static, so every new instance replaces the context, API client and database helper
     * used by all instances. The backend lists below belong to each instance; the expense, fillup
     * and trip lists each keep the id of the vehicle they were fetched for.
     */
    private static Context mContext;
    private static BackendAPI backendAPI;
    private static DatabaseUtils databaseUtils;

    /**
     * 60 000 ms, used both as the throttle between successful plural puts and as the window in
     * which isRecentlyUpdated treats a backend entry as just written.
     */
    private static long MIN_TIME_BETWEEN_PUT = 1*60*1000; // 1 minute

    /**
     * Backend copies cached by the get methods, null until the first successful fetch. The user,
     * friend and vehicle copies are fetched only while null, and no put method updates them, so
     * one instance compares later pushes against the copies from its first fetch.
     */
    UserEntry userEntryBackend;
    List<FriendEntry> friendEntriesBackend;
    List<VehicleEntry> vehicleEntriesBackend;
    SettingsEntry settingsEntryBackend;
    List<FillupExpenseEntry> fillupExpenseEntriesBackend;
    private List<GenericExpenseEntry> genericExpenseEntriesBackend;
    List<TripEntry> tripEntriesBackend;
    /**
     * Vehicle ids the three per-vehicle lists were fetched for. equalsIgnoreCase(null) is false,
     * so a list with no recorded vehicle id is always refetched.
     */
    private String genericExpensesBackendVehicleId;
    private String fillupExpensesBackendVehicleId;
    private String tripsBackendVehicleId;

    /**
     * Sets the static context, API client and database helper that every other method uses,
     * building the client from the backend_server_address string resource.
     */
    public BackendSyncUtils(Context context) {
        mContext = context;
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setServer(mContext.getResources().getString(R.string.backend_server_address))
                .build();
        // The BackendAPI calls used below return their results directly, so every backend method
        // in this class blocks its caller on network I/O.
        backendAPI = restAdapter.create(BackendAPI.class);
        databaseUtils = DatabaseUtils.getInstance(mContext);
    }

    /**
     * True when the user's sync condition equals the wifi_or_mobile resource string, ignoring
     * case; for any other condition Wi-Fi access is required. The || short-circuits, so
     * NetworkUtils is only created when the condition does not match.
     */
    private boolean hasNetworkAccess(UserEntry userEntry) {
        return userEntry.getSyncCondition().equalsIgnoreCase(mContext.getResources().getString(R.string.wifi_or_mobile)) || new NetworkUtils(mContext).hasWifiAccess();
    }

    /**
     * Same entry at the same version: ids match ignoring case and update timestamps are equal.
     * Example: ids "A1" and "a1" with timestamps 5000 and 5000 are identical; with 5000 and 5001
     * they are not.
     */
    public boolean isIdentical(DatabaseEntry entryA, DatabaseEntry entryB) {
        return entryA.getInternalUniqueId().equalsIgnoreCase(entryB.getInternalUniqueId())
                && entryA.getInternalTimestampUpdated() == entryB.getInternalTimestampUpdated();
    }

    /**
     * Example: an entry updated 45 000 ms ago gives 45 000 < 60 000, so true; one updated 90 000
     * ms ago gives false. A timestamp ahead of the device clock gives a negative difference and
     * also counts as recent.
     */
    public boolean isRecentlyUpdated(DatabaseEntry entry) {
        return System.currentTimeMillis() - entry.getInternalTimestampUpdated() < MIN_TIME_BETWEEN_PUT;
    }

    /**
     * Pushes the locally stored user at most once a minute. It skips the push when the backend
     * copy is identical, or was updated within the last minute and is not older than the local one.
     */
    public boolean putUserEntry(UserEntry userEntry) {
        // Stays false when there is no network access or the call falls inside the throttle
        // window. It is set true once a push attempt starts, so a skip because the backend already
        // matches counts as success and resets the throttle.
        boolean overallSuccess = false;
        // Does device have live backend access?
        if (hasNetworkAccess(userEntry)) {
            // If not recently synced
            if (System.currentTimeMillis() - PreferencesUtils.getLong(mContext, R.string.latest_user_put_time_key) >= MIN_TIME_BETWEEN_PUT) {
                // Example: last successful user push saved at T; a call at T + 45 s gives 45 000 <
                // 60 000, so the block is skipped and false is returned.
                overallSuccess = true;
                // Get local User entry
                UserEntry localUserEntry = databaseUtils.getUserEntry();

                boolean alreadySynced = false;

                // Attempt to get backend User entry if not have yet
                if (userEntryBackend == null) {
                    // Fills userEntryBackend and writes it into the local database. Its result is
                    // ignored: on failure the field stays null and the push goes ahead without the
                    // skip checks.
                    getUserEntry(userEntry);
                }

                if (userEntryBackend != null) {
                    // Check if user was recently put to backend by another client
                    if (isRecentlyUpdated(userEntryBackend) && userEntryBackend.getInternalTimestampUpdated() >= localUserEntry.getInternalTimestampUpdated()) {
                        alreadySynced = true;
                    }
                    // Check if user entry already exists on backend
                    if (isIdentical(localUserEntry, userEntryBackend)) {
                        alreadySynced = true;
                    }
                }

                // If OK to sync
                if (!alreadySynced) {
                    try {
                        // Sends the local database entry; the userEntry argument supplies only the
                        // id used in the request.
                        UserEntry remoteEntryBackend = backendAPI.sync(userEntry.getInternalUniqueId(), localUserEntry);
                        // A different returned timestamp means the backend holds another version.
                        // That version replaces both the local row and localUserEntry, so the
                        // check below compares what was stored.
                        if (localUserEntry.getInternalTimestampUpdated() != remoteEntryBackend.getInternalTimestampUpdated()) {
                            localUserEntry = databaseUtils.store(remoteEntryBackend); // overwrites local db
                        }
                        // Success requires the local entry and the backend reply to agree on id
                        // and timestamp after the optional overwrite.
                        overallSuccess = isIdentical(localUserEntry, remoteEntryBackend);
                    } catch (Exception ex) {
                        overallSuccess = false;
                    }
                }

                if (overallSuccess) {
                    // Only a successful run records the time, so after a failure the next call can
                    // retry at once instead of waiting a minute.
                    PreferencesUtils.setLong(mContext, R.string.latest_user_put_time_key, System.currentTimeMillis());
                }
            }
        }
        return overallSuccess;
    }

    /**
     * Fetches the user, caches it for putUserEntry and writes it locally. Returns false without
     * network access or on any exception; if the fetch itself throws, the cached field keeps its
     * earlier value.
     */
    public boolean getUserEntry(UserEntry userEntry) {
        boolean overallSuccess;
        if (!hasNetworkAccess(userEntry)) {
            overallSuccess = false;
        } else {
            overallSuccess = true;
            try {
                userEntryBackend = backendAPI.getUserEntry(userEntry.getInternalUniqueId());
                // The fetched user is stored locally on every successful fetch, before any
                // comparison with the local row.
                databaseUtils.store(userEntryBackend);
            } catch (Exception ex) {
                overallSuccess = false;
            }
        }
        return overallSuccess;
    }

    /**
     * Pushes one friend with no throttle or skip checks, using the same reconcile rule as the user
     * push: store the reply when timestamps differ, then require both to agree.
     */
    public boolean putFriendEntry(UserEntry userEntry, FriendEntry localFriendEntry) {
        boolean overallSuccess = false;
        // Does device have live backend access?
        if (hasNetworkAccess(userEntry)) {
            try {
                FriendEntry remoteEntryBackend = backendAPI.sync(userEntry.getInternalUniqueId(), localFriendEntry.getInternalUniqueId(), localFriendEntry);
                if (localFriendEntry.getInternalTimestampUpdated() != remoteEntryBackend.getInternalTimestampUpdated()) {
                    localFriendEntry = databaseUtils.store(remoteEntryBackend); // overwrites local db
                }
                overallSuccess = isIdentical(localFriendEntry, remoteEntryBackend);
            } catch (Exception ex) {
                overallSuccess = false;
            }
        }
        return overallSuccess;
    }

    /**
     * Example: with three local friends, one matching the backend and two pushed, one failed push
     * makes the result false while the other is still sent, and the throttle time is not saved.
     * With no local friends the result is true and the time is saved.
     */
    public boolean putFriendEntries(UserEntry userEntry) {
        boolean overallSuccess = false;
        // Does device have live backend access?
        if (hasNetworkAccess(userEntry)) {
            if (System.currentTimeMillis() - PreferencesUtils.getLong(mContext, R.string.latest_friends_put_time_key) >= MIN_TIME_BETWEEN_PUT) {
                overallSuccess = true;
                // Local friends of this user, queried with DatabaseEntry.STATE_ARCHIVED as the
                // state argument.
                List<FriendEntry> localFriendEntries = databaseUtils.getFriendEntriesFromOwner(userEntry.getInternalUniqueId(), DatabaseEntry.STATE_ARCHIVED);

                // Attempt to get backend friends if not have yet
                if (friendEntriesBackend == null) {
                    // Fetched only while the cached list is null. Once cached, later calls on this
                    // instance reuse the list, and it is not refreshed after pushes.
                    getFriendEntries(userEntry);
                }

                for (FriendEntry localFriendEntry : localFriendEntries) {
                    boolean alreadySynced = false;

                    if (friendEntriesBackend != null) {
                        for (FriendEntry remoteFriendEntry : friendEntriesBackend) {
                            // Check if friend was recently put to backend by another client
                            if (localFriendEntry.getInternalUniqueId().equalsIgnoreCase(remoteFriendEntry.getInternalUniqueId()) && isRecentlyUpdated(remoteFriendEntry)) {
                                alreadySynced = true;
                                break;
                            }
                            // Check if friend entry already exists on backend
                            if (isIdentical(localFriendEntry, remoteFriendEntry)) {
                                alreadySynced = true;
                                break;
                            }
                        }
                    }

                    // If OK to sync
                    if (!alreadySynced) {
                        // A failure clears the overall flag, but the loop continues, so later
                        // entries are still pushed.
                        boolean success = putFriendEntry(userEntry, localFriendEntry);
                        if (overallSuccess && !success) {
                            overallSuccess = false;
                        }
                    }
                }

                if (overallSuccess) {
                    PreferencesUtils.setLong(mContext, R.string.latest_friends_put_time_key, System.currentTimeMillis());
                }
            }
        }
        return overallSuccess;
    }

    public boolean getFriendEntries(UserEntry userEntry) {
        boolean overallSuccess;
        // Does device have live backend access?
        if (!hasNetworkAccess(userEntry)) {
            overallSuccess = false;
        } else {
            try {
                overallSuccess = true;
                friendEntriesBackend = backendAPI.getFriends(userEntry.getInternalUniqueId());
                for (FriendEntry friendEntryBackend : friendEntriesBackend) {
                    databaseUtils.store(friendEntryBackend);
                }
            } catch (Exception ex) {
                overallSuccess = false;
            }
        }
        return overallSuccess;
    }

    /**
     * Pushes one vehicle with no throttle or skip checks; putVehicleEntries adds those around it.
     */
    public boolean putVehicleEntry(UserEntry userEntry, VehicleEntry localVehicleEntry) {
        boolean overallSuccess = false;
        // Does device have live backend access?
        if (hasNetworkAccess(userEntry)) {
            try {
                VehicleEntry remoteEntryBackend = backendAPI.sync(userEntry.getInternalUniqueId(), localVehicleEntry.getInternalUniqueId(), localVehicleEntry);
                if (localVehicleEntry.getInternalTimestampUpdated() != remoteEntryBackend.getInternalTimestampUpdated()) {
                    localVehicleEntry = databaseUtils.store(remoteEntryBackend); // overwrites local db
                }
                overallSuccess = isIdentical(localVehicleEntry, remoteEntryBackend);
            } catch (Exception ex) {
                overallSuccess = false;
            }
        }
        return overallSuccess;
    }

    /**
     * Same flow as putFriendEntries for vehicles. It has its own throttle key, so friend and
     * vehicle pushes are throttled independently.
     */
    public boolean putVehicleEntries(UserEntry userEntry) {
        boolean overallSuccess = false;
        // Does device have live backend access?
        if (hasNetworkAccess(userEntry)) {
            if (System.currentTimeMillis() - PreferencesUtils.getLong(mContext, R.string.latest_vehicles_put_time_key) >= MIN_TIME_BETWEEN_PUT) {
                overallSuccess = true;
                List<VehicleEntry> localVehicleEntries = databaseUtils.getVehicleEntriesFromOwner(userEntry.getInternalUniqueId(), DatabaseEntry.STATE_ARCHIVED);

                // Attempt to get backend vehicles if not have yet
                if (vehicleEntriesBackend == null) {
                    // Result ignored; if the fetch fails the list stays null and every local
                    // vehicle is pushed without skip checks.
                    getVehicleEntries(userEntry);
                }

                for (VehicleEntry localVehicleEntry : localVehicleEntries) {
                    boolean alreadySynced = false;

                    if (vehicleEntriesBackend != null) {
                        for (VehicleEntry remoteVehicleEntry : vehicleEntriesBackend) {
                            // Check if vehicle was recently put to backend by another client
                            if (localVehicleEntry.getInternalUniqueId().equalsIgnoreCase(remoteVehicleEntry.getInternalUniqueId()) && isRecentlyUpdated(remoteVehicleEntry)) {
                                alreadySynced = true;
                                break;
                            }
                            // Check if vehicle entry already exists on backend
                            if (isIdentical(localVehicleEntry, remoteVehicleEntry)) {
                                alreadySynced = true;
                                break;
                            }
                        }
                    }

                    // If OK to sync
                    if (!alreadySynced) {
                        boolean success = putVehicleEntry(userEntry, localVehicleEntry);
                        if (overallSuccess && !success) {
                            overallSuccess = false;
                        }
                    }
                }

                if (overallSuccess) {
                    PreferencesUtils.setLong(mContext, R.string.latest_vehicles_put_time_key, System.currentTimeMillis());
                }
            }
        }
        return overallSuccess;
    }

    /**
     * Replaces the cached vehicle list, then stores each entry locally. If storing one throws, the
     * list is already replaced, the remaining entries are not stored, and false is returned.
     */
    public boolean getVehicleEntries(UserEntry userEntry) {
        boolean overallSuccess;
        // Does device have live backend access?
        if (!hasNetworkAccess(userEntry)) {
            overallSuccess = false;
        } else {
            try {
                overallSuccess = true;
                vehicleEntriesBackend = backendAPI.getVehicles(userEntry.getInternalUniqueId());
                for (VehicleEntry vehicleEntryBackend : vehicleEntriesBackend) {
                    databaseUtils.store(vehicleEntryBackend);
                }
            } catch (Exception ex) {
                overallSuccess = false;
            }
        }
        return overallSuccess;
    }

    /**
     * Pushes one generic expense under the given vehicle; the vehicle argument supplies only its
     * id for the request.
     */
    public boolean putGenericExpenseEntry(UserEntry userEntry, VehicleEntry localVehicleEntry, GenericExpenseEntry localExpenseEntry) {
        boolean overallSuccess = false;
        // Does device have live backend access?
        if (hasNetworkAccess(userEntry)) {
            try {
                GenericExpenseEntry remoteEntryBackend = backendAPI.sync(userEntry.getInternalUniqueId(), localVehicleEntry.getInternalUniqueId(), localExpenseEntry.getInternalUniqueId(), localExpenseEntry);
                if (localExpenseEntry.getInternalTimestampUpdated() != remoteEntryBackend.getInternalTimestampUpdated()) {
                    localExpenseEntry = databaseUtils.store(remoteEntryBackend); // overwrites local db
                }
                overallSuccess = isIdentical(localExpenseEntry, remoteEntryBackend);
            } catch (Exception ex) {
                overallSuccess = false;
            }
        }
        return overallSuccess;
    }

    /**
     * Per-vehicle plural push. The throttle key is shared across vehicles, so after a successful
     * run for one vehicle, a call for another vehicle within a minute returns false without
     * pushing.
     */
    public boolean putGenericExpenseEntries(UserEntry userEntry, VehicleEntry vehicleEntry) {
        boolean overallSuccess = false;
        // Does device have live backend access?
        if (hasNetworkAccess(userEntry)) {
            if (System.currentTimeMillis() - PreferencesUtils.getLong(mContext, R.string.latest_expenses_put_time_key) >= MIN_TIME_BETWEEN_PUT) {
                overallSuccess = true;
                List<GenericExpenseEntry> localGenericExpenseEntries = databaseUtils.getGenericExpenseEntriesFromOwner(vehicleEntry.getInternalUniqueId(), DatabaseEntry.STATE_ARCHIVED);

                // Attempt to get backend generic expenses if not have yet for this vehicle
                if (genericExpenseEntriesBackend == null || !vehicleEntry.getInternalUniqueId().equalsIgnoreCase(genericExpensesBackendVehicleId)) {
                    // Refetched when no list is cached or the list belongs to a different vehicle.
                    // Example: with a list cached for "v1", a call for "V1" reuses it and a call
                    // for "v2" refetches.
                    getGenericExpenseEntries(userEntry, vehicleEntry);
                }

                for (GenericExpenseEntry localGenericExpenseEntry : localGenericExpenseEntries) {
                    boolean alreadySynced = false;

                    if (genericExpenseEntriesBackend != null) {
                        for (GenericExpenseEntry remoteGenericExpenseEntry : genericExpenseEntriesBackend) {
                            // Check if generic_expense was recently put to backend by another client
                            if (localGenericExpenseEntry.getInternalUniqueId().equalsIgnoreCase(remoteGenericExpenseEntry.getInternalUniqueId()) && isRecentlyUpdated(remoteGenericExpenseEntry)) {
                                alreadySynced = true;
                                break;
                            }
                            // Check if generic_expense entry already exists on backend
                            if (isIdentical(localGenericExpenseEntry, remoteGenericExpenseEntry)) {
                                alreadySynced = true;
                                break;
                            }
                        }
                    }

                    // If OK to sync
                    if (!alreadySynced) {
                        boolean success = putGenericExpenseEntry(userEntry, vehicleEntry, localGenericExpenseEntry);
                        if (overallSuccess && !success) {
                            overallSuccess = false;
                        }
                    }
                }

                if (overallSuccess) {
                    PreferencesUtils.setLong(mContext, R.string.latest_expenses_put_time_key, System.currentTimeMillis());
                }
            }
        }
        return overallSuccess;
    }

    /**
     * Pushes one fillup, with the same reconcile rule as the other single-entry puts.
     */
    public boolean putFillupExpenseEntry(UserEntry userEntry, VehicleEntry localVehicleEntry, FillupExpenseEntry localFillupExpenseEntry) {
        boolean overallSuccess = false;
        // Does device have live backend access?
        if (hasNetworkAccess(userEntry)) {
            try {
                FillupExpenseEntry remoteEntryBackend = backendAPI.sync(userEntry.getInternalUniqueId(), localVehicleEntry.getInternalUniqueId(), localFillupExpenseEntry.getInternalUniqueId(), localFillupExpenseEntry);
                if (localFillupExpenseEntry.getInternalTimestampUpdated() != remoteEntryBackend.getInternalTimestampUpdated()) {
                    localFillupExpenseEntry = databaseUtils.store(remoteEntryBackend); // overwrites local db
                }
                overallSuccess = isIdentical(localFillupExpenseEntry, remoteEntryBackend);
            } catch (Exception ex) {
                overallSuccess = false;
            }
        }
        return overallSuccess;
    }

    /**
     * Mirrors putGenericExpenseEntries for fillups, with its own cached list, vehicle id and
     * throttle key.
     */
    public boolean putFillupExpenseEntries(UserEntry userEntry, VehicleEntry vehicleEntry) {
        boolean overallSuccess = false;
        // Does device have live backend access?
        if (hasNetworkAccess(userEntry)) {
            if (System.currentTimeMillis() - PreferencesUtils.getLong(mContext, R.string.latest_fillups_put_time_key) >= MIN_TIME_BETWEEN_PUT) {
                overallSuccess = true;
                List<FillupExpenseEntry> localFillupExpenseEntries = databaseUtils.getFillupExpenseEntriesFromOwner(vehicleEntry.getInternalUniqueId(), DatabaseEntry.STATE_ARCHIVED);

                // Attempt to get backend fillup expenses if not have yet for this vehicle
                if (fillupExpenseEntriesBackend == null || !vehicleEntry.getInternalUniqueId().equalsIgnoreCase(fillupExpensesBackendVehicleId)) {
                    // Result ignored. If the fetch fails, a list cached for another vehicle may
                    // remain, and the skip checks below then compare against it.
                    getFillupExpenseEntries(userEntry, vehicleEntry);
                }

                for (FillupExpenseEntry localFillupExpenseEntry : localFillupExpenseEntries) {
                    boolean alreadySynced = false;

                    if (fillupExpenseEntriesBackend != null) {
                        for (FillupExpenseEntry remoteFillupExpenseEntry : fillupExpenseEntriesBackend) {
                            // Check if fillup_expense was recently put to backend by another client
                            if (localFillupExpenseEntry.getInternalUniqueId().equalsIgnoreCase(remoteFillupExpenseEntry.getInternalUniqueId()) && isRecentlyUpdated(remoteFillupExpenseEntry)) {
                                alreadySynced = true;
                                break;
                            }
                            // Check if fillup_expense entry already exists on backend
                            if (isIdentical(localFillupExpenseEntry, remoteFillupExpenseEntry)) {
                                alreadySynced = true;
                                break;
                            }
                        }
                    }

                    // If OK to sync
                    if (!alreadySynced) {
                        boolean success = putFillupExpenseEntry(userEntry, vehicleEntry, localFillupExpenseEntry);
                        if (overallSuccess && !success) {
                            overallSuccess = false;
                        }
                    }
                }

                if (overallSuccess) {
                    PreferencesUtils.setLong(mContext, R.string.latest_fillups_put_time_key, System.currentTimeMillis());
                }
            }
        }
        return overallSuccess;
    }

    /**
     * Pushes one trip's record; its GPS file is uploaded separately by putGpsDataEntry.
     */
    public boolean putTripEntry(UserEntry userEntry, VehicleEntry localVehicleEntry, TripEntry localTripEntry) {
        boolean overallSuccess = false;
        // Does device have live backend access?
        if (hasNetworkAccess(userEntry)) {
            try {
                TripEntry remoteEntryBackend = backendAPI.sync(userEntry.getInternalUniqueId(), localVehicleEntry.getInternalUniqueId(), localTripEntry.getInternalUniqueId(), localTripEntry);
                if (localTripEntry.getInternalTimestampUpdated() != remoteEntryBackend.getInternalTimestampUpdated()) {
                    localTripEntry = databaseUtils.store(remoteEntryBackend); // overwrites local db
                }
                overallSuccess = isIdentical(localTripEntry, remoteEntryBackend);
            } catch (Exception ex) {
                overallSuccess = false;
            }
        }
        return overallSuccess;
    }

    /**
     * Mirrors putGenericExpenseEntries for trips. The local trip list is queried the same way as
     * in putGpsDataEntries.
     */
    public boolean putTripEntries(UserEntry userEntry, VehicleEntry vehicleEntry) {
        boolean overallSuccess = false;
        // Does device have live backend access?
        if (hasNetworkAccess(userEntry)) {
            if (System.currentTimeMillis() - PreferencesUtils.getLong(mContext, R.string.latest_trips_put_time_key) >= MIN_TIME_BETWEEN_PUT) {
                overallSuccess = true;
                List<TripEntry> localTripEntries = databaseUtils.getTripEntriesFromOwner(vehicleEntry.getInternalUniqueId(), DatabaseEntry.STATE_ARCHIVED);

                // Attempt to get backend trips if not have yet for this vehicle
                if (tripEntriesBackend == null || !vehicleEntry.getInternalUniqueId().equalsIgnoreCase(tripsBackendVehicleId)) {
                    // Shares the vehicle-change rule of the other per-vehicle lists, with
                    // tripsBackendVehicleId as the key.
                    getTripEntries(userEntry, vehicleEntry);
                }

                for (TripEntry localTripEntry : localTripEntries) {
                    boolean alreadySynced = false;

                    if (tripEntriesBackend != null) {
                        for (TripEntry remoteTripEntry : tripEntriesBackend) {
                            // Check if trip was recently put to backend by another client
                            if (localTripEntry.getInternalUniqueId().equalsIgnoreCase(remoteTripEntry.getInternalUniqueId()) && isRecentlyUpdated(remoteTripEntry)) {
                                alreadySynced = true;
                                break;
                            }
                            // Check if trip entry already exists on backend
                            if (isIdentical(localTripEntry, remoteTripEntry)) {
                                alreadySynced = true;
                                break;
                            }
                        }
                    }

                    // If OK to sync
                    if (!alreadySynced) {
                        boolean success = putTripEntry(userEntry, vehicleEntry, localTripEntry);
                        if (overallSuccess && !success) {
                            overallSuccess = false;
                        }
                    }
                }

                if (overallSuccess) {
                    PreferencesUtils.setLong(mContext, R.string.latest_trips_put_time_key, System.currentTimeMillis());
                }
            }
        }
        return overallSuccess;
    }

    /**
     * All four pushes run even after one fails. Each has its own throttle and returns false while
     * throttled, so this returns false, and does not save the events time, if any of them ran
     * successfully within the last minute.
     */
    public boolean putEventEntries(UserEntry userEntry, VehicleEntry vehicleEntry) {
        boolean overallSuccess = false;
        // Does device have live backend access?
        if (hasNetworkAccess(userEntry)) {
            if (System.currentTimeMillis() - PreferencesUtils.getLong(mContext, R.string.latest_events_put_time_key) >= MIN_TIME_BETWEEN_PUT) {
                overallSuccess = true;
                if (!putGenericExpenseEntries(userEntry, vehicleEntry)) {
                    overallSuccess = false;
                }
                if (!putFillupExpenseEntries(userEntry, vehicleEntry)) {
                    overallSuccess = false;
                }
                if (!putTripEntries(userEntry, vehicleEntry)) {
                    overallSuccess = false;
                }
                if (!putGpsDataEntries(userEntry, vehicleEntry)) {
                    overallSuccess = false;
                }
                // The events time is checked before the four calls, so a second call within a
                // minute of a fully successful run does nothing and returns false.
                if (overallSuccess) {
                    PreferencesUtils.setLong(mContext, R.string.latest_events_put_time_key, System.currentTimeMillis());
                }
            }
        }
        return overallSuccess;
    }

    /**
     * Fetches one vehicle's generic expenses, records which vehicle they belong to, and stores
     * each locally. The vehicle id is recorded only after the fetch returns, so a failed fetch
     * leaves the earlier list and id still paired.
     */
    public boolean getGenericExpenseEntries(UserEntry userEntry, VehicleEntry vehicleEntry) {
        boolean overallSuccess;
        // Does device have live backend access?
        if (!hasNetworkAccess(userEntry)) {
            overallSuccess = false;
        } else {
            try {
                overallSuccess = true;
                genericExpenseEntriesBackend = backendAPI.getExpenses(userEntry.getInternalUniqueId(), vehicleEntry.getInternalUniqueId());
                genericExpensesBackendVehicleId = vehicleEntry.getInternalUniqueId();
                for (GenericExpenseEntry genericExpenseEntryBackend : genericExpenseEntriesBackend) {
                    databaseUtils.store(genericExpenseEntryBackend);
                }
            } catch (Exception e) {
                e.printStackTrace();
                overallSuccess = false;
            }
        }
        return overallSuccess;
    }

    /**
     * Same pattern as getGenericExpenseEntries for fillups, with its own list and vehicle id.
     */
    public boolean getFillupExpenseEntries(UserEntry userEntry, VehicleEntry vehicleEntry) {
        boolean overallSuccess;
        // Does device have live backend access?
        if (!hasNetworkAccess(userEntry)) {
            overallSuccess = false;
        } else {
            try {
                overallSuccess = true;
                fillupExpenseEntriesBackend = backendAPI.getFillups(userEntry.getInternalUniqueId(), vehicleEntry.getInternalUniqueId());
                fillupExpensesBackendVehicleId = vehicleEntry.getInternalUniqueId();
                for (FillupExpenseEntry fillupExpenseEntryBackend : fillupExpenseEntriesBackend) {
                    databaseUtils.store(fillupExpenseEntryBackend);
                }
            } catch (Exception e) {
                e.printStackTrace();
                overallSuccess = false;
            }
        }
        return overallSuccess;
    }

    /**
     * Same pattern for trip records; GPS files are not downloaded here.
     */
    public boolean getTripEntries(UserEntry userEntry, VehicleEntry vehicleEntry) {
        boolean overallSuccess;
        // Does device have live backend access?
        if (!hasNetworkAccess(userEntry)) {
            overallSuccess = false;
        } else {
            try {
                overallSuccess = true;
                tripEntriesBackend = backendAPI.getTrips(userEntry.getInternalUniqueId(), vehicleEntry.getInternalUniqueId());
                tripsBackendVehicleId = vehicleEntry.getInternalUniqueId();
                for (TripEntry tripEntryBackend : tripEntriesBackend) {
                    databaseUtils.store(tripEntryBackend);
                }
            } catch (Exception e) {
                e.printStackTrace();
                overallSuccess = false;
            }
        }
        return overallSuccess;
    }

    /**
     * Runs the three per-vehicle fetches and continues after a failure. GPS data is not fetched,
     * and unlike the put side there is no throttle.
     */
    public boolean getEventEntries(UserEntry userEntry, VehicleEntry vehicleEntry) {
        boolean overallSuccess;
        // Does device have live backend access?
        if (!hasNetworkAccess(userEntry)) {
            overallSuccess = false;
        } else {
            overallSuccess = true;
            if (!getGenericExpenseEntries(userEntry, vehicleEntry)) {
                overallSuccess = false;
            }
            if (!getFillupExpenseEntries(userEntry, vehicleEntry)) {
                overallSuccess = false;
            }
            if (!getTripEntries(userEntry, vehicleEntry)) {
                overallSuccess = false;
            }
        }
        return overallSuccess;
    }

    /**
     * Uploads one trip's GPS file, then downloads it back to confirm. Returns false without
     * network access, while TripUtils2 reports recording, on an exception, or when the check
     * fails. No throttle is applied here.
     */
    public boolean putGpsDataEntry(UserEntry userEntry, TripEntry tripEntry) {
        boolean overallSuccess;
        // Does device have live backend access?
        if (!hasNetworkAccess(userEntry)) {
            overallSuccess = false;
        } else {
            try {
                if (TripUtils2.isRecording(mContext)) {
                    overallSuccess = false;
                } else {
                    // The local file comes from TripUtils2 here, while putGpsDataEntries finds it
                    // through a TripUtils instance for its empty-file check.
                    File tripGpsDataOriginFile = TripUtils2.getLocalGpsFile(mContext, userEntry, tripEntry);
                    // The file is sent as raw bytes and the trip record as a Gson JSON string,
                    // both in the same upload call.
                    TypedFile tripGpsDataTypedFile = new TypedFile("application/octet-stream", tripGpsDataOriginFile);
                    Gson gson = new Gson();
                    TypedString tripEntryTypedString = new TypedString(gson.toJson(tripEntry));
                    // tripEntry.getOwner() is passed where the check URL below puts the vehicle
                    // id.
                    backendAPI.uploadGps(userEntry.getInternalUniqueId(), tripEntry.getOwner(), tripEntry.getInternalUniqueId(), tripGpsDataTypedFile, tripEntryTypedString);

                    // Double-check upload
                    final String gpsUrl = String.format("%s/dashio/api/v1/users/%s/vehicles/%s/trips/%s/gps", mContext.getResources().getString(R.string.backend_server_address), userEntry.getInternalUniqueId(), tripEntry.getOwner(), tripEntry.getInternalUniqueId());
                    // The check URL is built by hand from the same server address plus a fixed
                    // path and ids, so it has to stay in step with the upload endpoint for the
                    // length check to compare the right file.
                    final HttpRequest request = HttpRequest.get(gpsUrl);
                    // The downloaded copy goes to the app cache directory as the trip id plus
                    // ".gps". A failed GET leaves the file null, so the check below fails.
                    final String cloudFileName = String.format("%s.gps", tripEntry.getInternalUniqueId());
                    File tripGpsDataCloudFile = null;
                    if (request.ok()) {
                        tripGpsDataCloudFile = new File(mContext.getCacheDir(), cloudFileName);
                        request.receive(tripGpsDataCloudFile);
                    }
                    // Equal byte length is the only check before the trip is marked synced and its
                    // local file deleted. When the download fails or the lengths differ, the trip
                    // status is left as it was and the file is kept.
                    if (tripGpsDataCloudFile == null || tripGpsDataOriginFile.length() != tripGpsDataCloudFile.length()) {
                        overallSuccess = false;
                    } else {
                        tripEntry.setGpsDataSyncStatus(DatabaseEntry.STATE_SYNCED); // synced
                        databaseUtils.update(tripEntry);
                        if (tripGpsDataOriginFile.exists()) {
                            tripGpsDataOriginFile.delete(); // delete local file
                        }
                        overallSuccess = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                overallSuccess = false;
            }
        }
        return overallSuccess;
    }

    /**
     * Pushes GPS files for one vehicle's trips under its own throttle. Returns false both without
     * network access and inside the throttle window.
     */
    public boolean putGpsDataEntries(UserEntry userEntry, VehicleEntry vehicleEntry) {
        boolean overallSuccess;
        // Does device have live backend access?
        if (!hasNetworkAccess(userEntry)) {
            overallSuccess = false;
        } else if (System.currentTimeMillis() - PreferencesUtils.getLong(mContext, R.string.latest_gps_put_time_key) >= MIN_TIME_BETWEEN_PUT) {
            overallSuccess = true;
            // Same trip query as putTripEntries, so every trip listed there is considered here.
            List<TripEntry> localTripEntries = databaseUtils.getTripEntriesFromOwner(vehicleEntry.getInternalUniqueId(), DatabaseEntry.STATE_ARCHIVED);
            for (TripEntry localTripEntry : localTripEntries) {
                // 8002: already synced, 8003: skipped
                if (localTripEntry.getGpsDataSyncStatus() == DatabaseEntry.STATE_SYNCED || localTripEntry.getGpsDataSyncStatus() == DatabaseEntry.STATE_UNAVAILABLE) {
                    continue;
                }
                // Pre-check: mark as pending (8001)
                if (localTripEntry.getGpsDataSyncStatus() != DatabaseEntry.STATE_PENDING) {
                    // Any state other than synced, unavailable or pending is saved as pending
                    // before an upload is tried, so each trip this loop handles ends as synced,
                    // unavailable or still pending.
                    localTripEntry.setGpsDataSyncStatus(DatabaseEntry.STATE_PENDING);
                    databaseUtils.update(localTripEntry);
                }
                if (localTripEntry.getGpsDataSyncStatus() == DatabaseEntry.STATE_PENDING) {
                    TripUtils tripUtils = new TripUtils(mContext);
                    File tripGpsDataFile = tripUtils.getLocalGpsFile(userEntry, localTripEntry);
                    // File.length returns 0 for a missing file, so a missing file is treated like
                    // an empty one. A zero-length file during recording falls through to
                    // putGpsDataEntry, which returns false because recording is active, so the run
                    // fails and its throttle time is not saved.
                    if (tripGpsDataFile.length() == 0 && !TripUtils2.isRecording(mContext)) {
                        // An empty GPS file marks the trip 8003 once no trip is recording; while
                        // one records, its file may still be empty. 8003 trips are skipped on every
                        // later run, so this trip is not tried again even if its file later holds
                        // data.
                        localTripEntry.setGpsDataSyncStatus(DatabaseEntry.STATE_UNAVAILABLE);
                        databaseUtils.update(localTripEntry);
                        continue;
                    }
                }
                // A failure clears the flag but the loop keeps going. The throttle time is saved
                // only if every trip that reached this call uploaded and passed the check; trips
                // skipped or marked unavailable do not count as failures.
                boolean success = putGpsDataEntry(userEntry, localTripEntry);
                if (!success) {
                    overallSuccess = false;
                }
            }
            if (overallSuccess) {
                PreferencesUtils.setLong(mContext, R.string.latest_gps_put_time_key, System.currentTimeMillis());
            }
        } else {
            // Inside the throttle window the result is false, which also makes putEventEntries
            // report failure for that run.
            overallSuccess = false;
        }
        return overallSuccess;
    }
}
