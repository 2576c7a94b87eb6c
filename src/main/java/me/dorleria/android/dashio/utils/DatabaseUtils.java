/*
 * Keeps the app's user, friend, vehicle, expense, fillup, trip and settings records as JSON
 * entities in a JSONDatabase, reached through one shared instance from getInstance. Public methods
 * hand off to matching ...Implementation methods. A write turns an entry into JSON with Gson,
 * wraps it in a JSONEntity tagged with a type string ("user", "vehicle", "trip" and so on) and
 * passes it to storeIfUpdated. That method inserts new records, overwrites a stored record only
 * when the incoming update time is later, and folds duplicates into one. Deletes of trips,
 * fillups, expenses, friends and vehicles set the state to archived and write the entry again,
 * while reads keep only active entries or entries at or below a given state. Inserts and
 * overwrites post events on the injected Bus, so the instance must come from getInstance, which
 * runs the injection.
 */
package me.dorleria.android.dashio.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.squareup.otto.Bus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import me.dorleria.android.dashio.Injector;
import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.DatabaseEntry;
import me.dorleria.android.dashio.datamodel.FillupExpenseEntry;
import me.dorleria.android.dashio.datamodel.FriendEntry;
import me.dorleria.android.dashio.datamodel.GenericExpenseEntry;
import me.dorleria.android.dashio.datamodel.SettingsEntry;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.events.JSONEntityCreatedEvent;
import me.dorleria.android.dashio.events.JSONEntityUpdatedEvent;
import me.dorleria.android.dashio.jsondatabase.InitJSONDatabaseException;
import me.dorleria.android.dashio.jsondatabase.JSONDatabase;
import me.dorleria.android.dashio.jsondatabase.JSONEntity;
import me.dorleria.android.dashio.jsondatabase.SearchFields;

import org.json.JSONException;
import org.json.JSONObject;

public final class DatabaseUtils {
    /**
     * The shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static DatabaseUtils sInstance;

    private static final String LOG_TAG = "hanx: " + DatabaseUtils.class.getSimpleName();
    public static final String KEY_NAME = "name";
    public static final String KEY_GIVEN_NAME = "given_name";
    public static final String KEY_FAMILY_NAME = "family_name";
    public static final String KEY_PICTURE = "picture";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_LOCALE = "locale";
    /**
     * Set again on every getDatabase call; holds null after an attempt that threw
     * InitJSONDatabaseException.
     */
    JSONDatabase database;
    /**
     * Application context, used for string resources, the package name, the external files
     * directory and preferences.
     */
    private Context mContext;

    /**
     * Filled when getInstance passes the new instance to Injector.inject; storeIfUpdated posts
     * created and updated events on it, so it must be set before any write.
     */
    @Inject protected Bus eventBus;

    /**
     * Only the first call creates and injects the instance; later calls ignore ctx and return the
     * same object.
     */
    public static DatabaseUtils getInstance(final Context ctx) {
        if (sInstance == null) {
            // The application context is stored, not ctx itself, so the shared instance does not
            // hold a reference to a short-lived component.
            sInstance = new DatabaseUtils(ctx.getApplicationContext());
            Injector.inject(sInstance);
        }
        return sInstance;
    }

    /**
     * Private, so every instance comes from getInstance, which also performs the injection.
     */
    private DatabaseUtils(Context ctx) {
        this.mContext = ctx.getApplicationContext();
    }

    /**
     * Asks JSONDatabase for the database on every call rather than reusing the field. If opening
     * fails, the stack trace is printed and null is returned, so every caller here that chains a
     * call onto the result throws a NullPointerException in that case.
     */
    public JSONDatabase getDatabase() {
        try {
            database = JSONDatabase.getDatabase(mContext);
        } catch (InitJSONDatabaseException e) {
            e.printStackTrace();
            database = null;
        }
        return database;
    }

    public void eraseDatabase() {
        // Clears every table in one call; no Bus events are posted and no preference flag is set.
        getDatabase().clearAllTables();
    }

    public void refreshDatabase() {
        // Recomputes vehicle odometers from their recorded events and writes only the vehicles
        // whose value changed.
        refreshDatabaseImplementation();
    }



    // SHORTCUT METHODS

    public List<VehicleEntry> getVehicleEntries() {
        // Returns active vehicles of every owner, not only those of the current user.
        return getVehicleEntriesImplementation();
    }
    public List<VehicleEntry> getVehicleEntriesFromOwner(String ownerId, int maxState) {
        // Includes vehicles owned by ownerId and vehicles that list ownerId as a co-owner;
        // maxState is an upper bound on the numeric state.
        return getVehicleEntriesFromOwnerImplementation(ownerId, maxState);
    }
    public VehicleEntry getVehicleEntryFromId(String entryId) {
        // Returns null for an empty id, a record of another type, or an entry that is not active.
        return getVehicleEntryFromIdImplementation(entryId);
    }
    public FriendEntry getFriendEntryFromId(String friendId) {
        // The id may match either the record's internalUniqueId or its friendId.
        return getFriendEntryFromIdImplementation(friendId);
    }
    public FriendEntry getFriendEntryFromEmail(String email) {
        // Looks up records of any type by their email field, and returns a result only when the
        // first hit is an active friend.
        return getFriendEntryFromEmailImplementation(email);
    }
    public List<FriendEntry> getFriendEntriesFromOwner(String ownerId, int maxState) {
        return getFriendEntriesFromOwnerImplementation(ownerId, maxState);
    }
    public UserEntry getUserEntry() {
        // When several user records exist, the one with the latest internalTimestampUpdated is
        // returned; when none exist, null.
        return getUserEntryImplementation();
    }

    // PUBLIC METHODS


    public void delete(UserEntry entry) {
        // Unlike the other delete overloads, this removes the user's records from the database
        // instead of archiving them.
        deleteImplementation(entry);
    }

    public VehicleEntry store(VehicleEntry entry) {
        // Writes the entry with its current timestamp untouched, then reads it back by id, so the
        // result is null when the stored entry is not active.
        return storeImplementation(entry);
    }

    public VehicleEntry update(VehicleEntry entry) {
        // The entry is stamped with a new update time before writing, so storeIfUpdated sees it as
        // newer than the stored copy and overwrites it.
        return updateImplementation(entry);
    }

    public void delete(VehicleEntry entry) {
        deleteImplementation(entry);
    }

    public UserEntry update(UserEntry entry) {
        return updateImplementation(entry);
    }

    public UserEntry createUser(String email, String id) {
        // The created user is given an update time of 0, so an existing user with the same id is
        // kept rather than overwritten.
        return createUserImplementation(email, id);
    }

    public UserEntry store(UserEntry entry) {
        return storeImplementation(entry);
    }

    public FriendEntry createFriend(UserEntry userEntry, int connectionType, String email, String id) {
        // Returns null when the friend id is the user's own id, compared without regard to case.
        return createFriendImplementation(userEntry, connectionType, email, id);
    }

    public FriendEntry store(FriendEntry entry) {
        return storeImplementation(entry);
    }

    public FriendEntry update(FriendEntry entry) {
        return updateImplementation(entry);
    }

    public void delete(FriendEntry entry) {
        deleteImplementation(entry);
    }

    public VehicleEntry createVehicle() {
        // A user record must already exist; the implementation calls getUserEntry and dereferences
        // the result.
        return createVehicleImplementation();
    }

    public GenericExpenseEntry createGenericExpense(VehicleEntry vehicle, UserEntry user) {
        // The expense starts from the vehicle's last known position and odometer, with the user
        // and vehicle ids attached.
        return createGenericExpenseImplementation(vehicle, user);
    }

    public GenericExpenseEntry store(GenericExpenseEntry entry) {
        return storeImplementation(entry);
    }

    public GenericExpenseEntry getGenericExpenseEntryFromId(String entryId) {
        // Returns null for an empty id or when the first record with that id is not an active
        // expense.
        return getGenericExpenseEntryFromIdImplementation(entryId);
    }

    public void delete(GenericExpenseEntry entry) {
        deleteImplementation(entry);
    }

    public GenericExpenseEntry update(GenericExpenseEntry entry) {
        return updateImplementation(entry);
    }

    public FillupExpenseEntry createFillupExpense(VehicleEntry vehicle, UserEntry user) {
        // The fillup copies the vehicle's last known position and odometer at creation time.
        return createFillupExpenseImplementation(vehicle, user);
    }

    public FillupExpenseEntry store(FillupExpenseEntry entry) {
        return storeImplementation(entry);
    }

    public void delete(FillupExpenseEntry entry) {
        deleteImplementation(entry);
    }

    public FillupExpenseEntry update(FillupExpenseEntry entry) {
        return updateImplementation(entry);
    }

    public TripEntry createTrip(VehicleEntry vehicle, UserEntry user) {
        // Also fixes the path of the GPS recording file for the trip, under a directory named
        // after the user.
        return createTripImplementation(vehicle, user);
    }

    public TripEntry store(TripEntry entry) {
        return storeImplementation(entry);
    }

    public void delete(TripEntry entry) {
        deleteImplementation(entry);
    }

    public TripEntry update(TripEntry entry) {
        return updateImplementation(entry);
    }

    public List<GenericExpenseEntry> getGenericExpenseEntriesFromOwner(String ownerId, int maxState) {
        // Filters by the numeric state bound, so which states pass depends on how the
        // DatabaseEntry state constants are ordered.
        return getGenericExpenseEntriesFromOwnerImplementation(ownerId, maxState);
    }

    public List<FillupExpenseEntry> getFillupExpenseEntriesFromOwner(String ownerId, int maxState) {
        return getFillupExpenseEntriesFromOwnerImplementation(ownerId, maxState);
    }

    public List<TripEntry> getTripEntriesFromOwner(String ownerId, int maxState) {
        return getTripEntriesFromOwnerImplementation(ownerId, maxState);
    }

    public List<TripEntry> getTripEntries() {
        // Returns active trips of every owner.
        return getTripEntriesImplementation();
    }

    public List<GenericExpenseEntry> getGenericExpenseEntries() {
        return getGenericExpenseEntriesImplementation();
    }

    public List<FillupExpenseEntry> getFillupExpenseEntries() {
        return getFillupExpenseEntriesImplementation();
    }

    public ArrayList<JSONEntity> getSortedEntitiesFromOwner(String ownerId) {
        // Matches every record type whose owner field equals ownerId and which is active. Callers
        // in this class pass a vehicle id here, so the result is that vehicle's events.
        SearchFields fields = SearchFields.Where("owner", ownerId).And("state", DatabaseEntry.STATE_ACTIVE);
        Collection<JSONEntity> feedEntities = getDatabase().fetchByFields(fields);
        // Sorts in place, so the collection returned by fetchByFields must be a List; the return
        // cast further needs it to be an ArrayList at run time.
        Collections.sort((List<JSONEntity>)feedEntities, new FeedComparable());
        return (ArrayList<JSONEntity>)feedEntities;
    }

    public ArrayList<JSONEntity> getSortedEntitiesFromOwnerByType(String ownerId, String type) {
        // type is an internalType string such as "trip", "fillup" or "expense"; sorting and casts
        // work as in getSortedEntitiesFromOwner.
        SearchFields fields = SearchFields.Where("owner", ownerId).And("internalType", type).And("state", DatabaseEntry.STATE_ACTIVE);
        Collection<JSONEntity> feedEntities = getDatabase().fetchByFields(fields);
        Collections.sort((List<JSONEntity>)feedEntities, new FeedComparable());
        return (ArrayList<JSONEntity>)feedEntities;
    }


    // SHARING

    public boolean addCoowner(VehicleEntry vehicleEntry, FriendEntry friendEntry) {
        // The change is made only on the in-memory vehicle entry; nothing is stored until the
        // entry is passed to update.
        boolean result = false;
        String ownerId = vehicleEntry.getOwner();
        String newCoownerId = friendEntry.getFriendId();
        // Rejects any connection type other than co-owner, and rejects the vehicle's owner
        // (compared without regard to case). Either case returns false.
        if (friendEntry.getConnectionType() == FriendEntry.CONNECTION_TYPE_COOWNER && !newCoownerId.equalsIgnoreCase(ownerId)) {
            List<String> coowners = vehicleEntry.getCoowners();
            // The duplicate check uses exact, case-sensitive equality. For example, "AB" already
            // listed and "ab" offered gives two entries.
            for (int i = 0; i < coowners.size(); i++) {
                String coownerId = coowners.get(i);
                if (coownerId.equals(newCoownerId)) {
                    return result;
                }
            }
            coowners.add(newCoownerId);
            // Sets the list back on the entry so the new member is kept on the entry even if
            // getCoowners does not return the backing list.
            vehicleEntry.setCoowners(coowners);
            result = true;
        }
        return result;
    }

    // 3 = owner, 2 = co-owner, 0 = no access
    public int getVehiclePermission(VehicleEntry vehicle, UserEntry user) {
        // The owner is matched without regard to case and co-owners with exact case. For example,
        // owner "AB" and user "ab" gives owner access, but a co-owner list of ["AB"] with user
        // "ab" gives none.
        int result = FriendEntry.CONNECTION_TYPE_NONE;
        String userId = user.getInternalUniqueId();
        String checkUserId = vehicle.getOwner();
        if (!checkUserId.equalsIgnoreCase(userId)) {
            List<String> coowners = vehicle.getCoowners();
            for (int i = 0; i < coowners.size(); i++) {
                String coownerId = coowners.get(i);
                if (coownerId.equals(userId)) {
                    result = FriendEntry.CONNECTION_TYPE_COOWNER;
                    return result;
                }
            }
        } else {
            result = FriendEntry.CONNECTION_TYPE_OWNER;
        }
        return result;
    }

    public boolean removeCoowner(VehicleEntry vehicleEntry, FriendEntry friendEntry) {
        // Uses the friend's friendId, which is the id that addCoowner stores.
        return removeCoowner(vehicleEntry, friendEntry.getFriendId());
    }

    public boolean removeCoowner(VehicleEntry vehicleEntry, UserEntry userEntry) {
        // Uses the user's internalUniqueId, the same id that getVehiclePermission checks.
        return removeCoowner(vehicleEntry, userEntry.getInternalUniqueId());
    }

    public boolean removeCoowner(VehicleEntry vehicleEntry, String coownerToDelete) {
        // Removes only the first exact match and returns true; returns false when the id is
        // absent. Like addCoowner, the change is not stored until update is called.
        boolean result = false;
        List<String> coowners = vehicleEntry.getCoowners();
        for (int i = 0; i < coowners.size(); i++) {
            String coownerId = coowners.get(i);
            if (coownerId.equals(coownerToDelete)) {
                // Returning right after remove(i) avoids the index shift that a continued loop
                // would suffer from.
                coowners.remove(i);
                vehicleEntry.setCoowners(coowners);
                result = true;
                return result;
            }
        }
        return result;
    }



    // INTERNAL METHODS

    // QUERY METHODS

    public List<FriendEntry> getFriendEntriesFromOwnerImplementation(String ownerId, int maxState) {
        // Keeps each friend whose state is at most maxState; a friend with a higher state is
        // skipped.
        List<FriendEntry> friends = new ArrayList<FriendEntry>();
        // Friends are found by owner and the "friend" type string, the same string
        // storeImplementation(FriendEntry) writes.
        SearchFields fields = SearchFields.Where("owner", ownerId).And("internalType", "friend");
        Collection<JSONEntity> friendEntities = getDatabase().fetchByFields(fields);
        for (JSONEntity entity : friendEntities) {
            Gson gson = new Gson();
            FriendEntry friend = gson.fromJson(entity.getData().toString(), FriendEntry.class);
            if (friend.getState() <= maxState) {
                friends.add(friend);
            }
        }
        return friends;
    }

    public List<GenericExpenseEntry> getGenericExpenseEntriesFromOwnerImplementation(String ownerId, int maxState) {
        List<GenericExpenseEntry> entries = new ArrayList<GenericExpenseEntry>();
        // "expense" is the type string used when generic expenses are stored.
        SearchFields fields = SearchFields.Where("owner", ownerId).And("internalType", "expense");
        Collection<JSONEntity> entities = getDatabase().fetchByFields(fields);
        for (JSONEntity entity : entities) {
            Gson gson = new Gson();
            GenericExpenseEntry entry = gson.fromJson(entity.getData().toString(), GenericExpenseEntry.class);
            if (entry.getState() <= maxState) {
                entries.add(entry);
            }
        }
        return entries;
    }

    public List<FillupExpenseEntry> getFillupExpenseEntriesFromOwnerImplementation(String ownerId, int maxState) {
        List<FillupExpenseEntry> entries = new ArrayList<FillupExpenseEntry>();
        // "fillup" is the type string used when fillups are stored.
        SearchFields fields = SearchFields.Where("owner", ownerId).And("internalType", "fillup");
        Collection<JSONEntity> entities = getDatabase().fetchByFields(fields);
        for (JSONEntity entity : entities) {
            Gson gson = new Gson();
            FillupExpenseEntry entry = gson.fromJson(entity.getData().toString(), FillupExpenseEntry.class);
            if (entry.getState() <= maxState) {
                entries.add(entry);
            }
        }
        return entries;
    }

    public List<TripEntry> getTripEntriesFromOwnerImplementation(String ownerId, int maxState) {
        List<TripEntry> entries = new ArrayList<TripEntry>();
        // "trip" is the type string used when trips are stored.
        SearchFields fields = SearchFields.Where("owner", ownerId).And("internalType", "trip");
        Collection<JSONEntity> entities = getDatabase().fetchByFields(fields);
        for (JSONEntity entity : entities) {
            Gson gson = new Gson();
            TripEntry entry = gson.fromJson(entity.getData().toString(), TripEntry.class);
            if (entry.getState() <= maxState) {
                entries.add(entry);
            }
        }
        return entries;
    }

    public List<VehicleEntry> getVehicleEntriesFromOwnerImplementation(String ownerId, int maxState) {
        List<VehicleEntry> vehicles = new ArrayList<VehicleEntry>();
        // Finds vehicles whose owner field matches; co-owned vehicles are added separately below.
        SearchFields fields = SearchFields.Where("owner", ownerId).And("internalType", "vehicle");
        Collection<JSONEntity> vehicleEntities = getDatabase().fetchByFields(fields);
        for (JSONEntity entity : vehicleEntities) {
            Gson gson = new Gson();
            VehicleEntry vehicle = gson.fromJson(entity.getData().toString(), VehicleEntry.class);
            if (vehicle.getState() <= maxState) {
                vehicles.add(vehicle);
            }
        }
        // Appends co-owned vehicles. A vehicle owned by ownerId that also lists ownerId as a
        // co-owner appears twice.
        vehicles.addAll(getVehicleEntriesFromCoownerImplementation(ownerId, maxState));
        return vehicles;
    }

    public List<VehicleEntry> getVehicleEntriesFromCoownerImplementation(String owner, int maxState) {
        List<VehicleEntry> vehicles = new ArrayList<VehicleEntry>();
        // Reads every vehicle record regardless of owner, so the cost grows with the total number
        // of vehicles.
        SearchFields fields = SearchFields.Where("internalType", "vehicle");
        Collection<JSONEntity> vehicleEntities = getDatabase().fetchByFields(fields);
        for (JSONEntity entity : vehicleEntities) {
            Gson gson = new Gson();
            VehicleEntry vehicle = gson.fromJson(entity.getData().toString(), VehicleEntry.class);
            if (vehicle.getState() <= maxState) {
                List<String> coowners = vehicle.getCoowners();
                for (String coowner : coowners) {
                    // This co-owner match ignores case. A vehicle is added once for each matching
                    // co-owner entry, so a repeated id adds it again.
                    if (coowner.equalsIgnoreCase(owner)) {
                        vehicles.add(vehicle);
                    }
                }
            }
        }
        return vehicles;
    }

    // TRIP

    public TripEntry createTripImplementation(VehicleEntry vehicle, UserEntry user) {
        // One reading of the clock is used for every timestamp of the trip and for the recording
        // file name, so they all agree.
        long currentTime = getCurrentTime();
        int tripType = TripEntry.TRIP_TYPE_PRIVATE;
        String userId = user.getInternalUniqueId();
        String path = "";
        // Asks for a per-user directory under the app's external files. When that returns null,
        // path stays empty and the file name below has no directory part.
        File dir = mContext.getExternalFilesDir(userId);
        if (dir != null) {
            path = dir.toString();
            File rec = new File(path);
            // Creates the directory if it does not exist yet; the separator is appended only in
            // this branch.
            rec.mkdirs();

            path = path + File.separator;
        }
        // Uses the default locale and time zone. For user u1 the name is u1_ followed by fourteen
        // digits of local time, then .gps.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(currentTime);
        String gpsRecordingFilePathAndName = path + user.getInternalUniqueId() + "_" + format.format(date) + ".gps";
        // The vehicle's last known latitude, longitude and odometer are passed in two groups of
        // arguments, each with the placeholder place name, and the state is STATE_UNKNOWN.
        TripEntry tripEntry = new TripEntry(
                user.getInternalUniqueId(),
                vehicle.getInternalUniqueId(),
                currentTime,
                currentTime,
                vehicle.getLastKnownLatitude(),
                mContext.getResources().getString(R.string.default_empty),
                vehicle.getLastKnownLongitude(),
                vehicle.getOdometer(),
                currentTime,
                vehicle.getLastKnownLatitude(),
                mContext.getResources().getString(R.string.default_empty),
                vehicle.getLastKnownLongitude(),
                vehicle.getOdometer(),
                currentTime,
                currentTime,
                currentTime,
                DatabaseEntry.STATE_UNKNOWN,
                gpsRecordingFilePathAndName,
                mContext.getResources().getString(R.string.default_empty),
                tripType
        );
        // Goes through the public store, so the returned trip is the one read back by id.
        return store(tripEntry);
    }

    /**
     * Keeps the entry's own update time, so an existing record is replaced only when that time is
     * later than the stored one.
     */
    public TripEntry storeImplementation(TripEntry entry) {
        JSONEntity eventObject = new JSONEntity("trip");

        try {
            Gson gson = new Gson();
            String json = gson.toJson(entry);
            eventObject.setData(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        storeIfUpdated(eventObject);
        // Reads the trip back; an entry that is not active comes back as null.
        return getTripEntryFromId(entry.getInternalUniqueId());
    }

    public TripEntry getTripEntryFromId(String tripId) {
        TripEntry tripEntry = null;
        // A null id throws NullPointerException here; an empty id returns null without a query.
        if (tripId.equalsIgnoreCase("")) {
            tripEntry = null;
        } else {
            SearchFields fields = SearchFields.Where("internalUniqueId", tripId);
            Collection<JSONEntity> events = getDatabase().fetchByFields(fields);
            if (events.size() > 0) {
                // Only the first match is checked. If it is not an active trip the result is null,
                // even when a later match would qualify.
                JSONEntity event = events.iterator().next();
                if (event.getType().equalsIgnoreCase("trip")) {
                    Gson gson = new Gson();
                    TripEntry trip = gson.fromJson(event.getData().toString(), TripEntry.class);
                    if (trip.getState() == DatabaseEntry.STATE_ACTIVE) {
                        tripEntry = trip;
                    }
                }
            }
        }
        return tripEntry;
    }

    /**
     * Soft delete: the trip is kept but marked archived, so reads that require the active state no
     * longer return it.
     */
    public void deleteImplementation(TripEntry entry) {
        JSONEntity entityObject = new JSONEntity("trip");
        // The stamp must be set before toJson so that the serialized data carries it;
        // storeIfUpdated then sees this write as newer and overwrites the stored trip.
        entry.setInternalTimestampUpdated(entityObject.getUpdateDate().getTime());
        entry.setState(DatabaseEntry.STATE_ARCHIVED);
        try {
            Gson gson = new Gson();
            String json = gson.toJson(entry);
            entityObject.setData(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        storeIfUpdated(entityObject);
    }

    public TripEntry updateImplementation(TripEntry entry) {
        JSONEntity entityObject = new JSONEntity("trip");
        // Stamping first makes the write win over the stored copy; without it an unchanged
        // timestamp would make storeIfUpdated keep the old data.
        entry.setInternalTimestampUpdated(entityObject.getUpdateDate().getTime());
        try {
            Gson gson = new Gson();
            String json = gson.toJson(entry);
            entityObject.setData(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        storeIfUpdated(entityObject);
        // Returns null if the updated trip is not active.
        return getTripEntryFromId(entry.getInternalUniqueId());
    }





    // FILLUP

    public FillupExpenseEntry createFillupExpenseImplementation(VehicleEntry vehicle, UserEntry user) {
        // The same time value is used for every timestamp argument of the new fillup.
        long currentTime = getCurrentTime();
        // The numeric amount arguments start at 0 and the odometer is copied from the vehicle, so
        // refreshDatabaseImplementation sees the fillup at the vehicle's current reading.
        FillupExpenseEntry fillupExpenseEntry = new FillupExpenseEntry(
                user.getInternalUniqueId(),
                vehicle.getInternalUniqueId(),
                currentTime,
                currentTime,
                0,
                vehicle.getLastKnownLatitude(),
                vehicle.getLastKnownLongitude(),
                currentTime,
                true,
                false,
                mContext.getResources().getString(R.string.default_empty),
                vehicle.getOdometer(),
                0,
                mContext.getResources().getString(R.string.default_empty),
                0
        );
        // Writes through the public store and returns the fillup as read back by id.
        return store(fillupExpenseEntry);
    }

    /**
     * Writes with the entry's existing update time, so this does not overwrite a stored fillup
     * whose time is the same or later.
     */
    public FillupExpenseEntry storeImplementation(FillupExpenseEntry entry) {
        JSONEntity eventObject = new JSONEntity("fillup");

        try {
            Gson gson = new Gson();
            String json = gson.toJson(entry);
            eventObject.setData(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        storeIfUpdated(eventObject);
        return getFillupExpenseEntryFromId(entry.getInternalUniqueId());
    }

    /**
     * Same lookup rules as the other by-id readers: empty id gives null, and only the first match
     * is considered, which must be an active fillup.
     */
    public FillupExpenseEntry getFillupExpenseEntryFromId(String entryId) {
        FillupExpenseEntry fillupExpenseEntry = null;
        if (entryId.equalsIgnoreCase("")) {
            fillupExpenseEntry = null;
        } else {
            SearchFields fields = SearchFields.Where("internalUniqueId", entryId);
            Collection<JSONEntity> events = getDatabase().fetchByFields(fields);
            if (events.size() > 0) {
                JSONEntity event = events.iterator().next();
                if (event.getType().equalsIgnoreCase("fillup")) {
                    Gson gson = new Gson();
                    FillupExpenseEntry entry = gson.fromJson(event.getData().toString(), FillupExpenseEntry.class);
                    if (entry.getState() == DatabaseEntry.STATE_ACTIVE) {
                        fillupExpenseEntry = entry;
                    }
                }
            }
        }
        return fillupExpenseEntry;
    }

    /**
     * Archives instead of removing, stamping the new update time first so the write replaces the
     * stored fillup.
     */
    public void deleteImplementation(FillupExpenseEntry entry) {
        JSONEntity entityObject = new JSONEntity("fillup");
        entry.setInternalTimestampUpdated(entityObject.getUpdateDate().getTime());
        entry.setState(DatabaseEntry.STATE_ARCHIVED);
        try {
            Gson gson = new Gson();
            String json = gson.toJson(entry);
            entityObject.setData(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        storeIfUpdated(entityObject);
    }

    public FillupExpenseEntry updateImplementation(FillupExpenseEntry entry) {
        JSONEntity entityObject = new JSONEntity("fillup");
        // The fresh stamp is what lets storeIfUpdated overwrite the existing fillup record.
        entry.setInternalTimestampUpdated(entityObject.getUpdateDate().getTime());
        try {
            Gson gson = new Gson();
            String json = gson.toJson(entry);
            entityObject.setData(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        storeIfUpdated(entityObject);
        // The result is null when the updated fillup is no longer active.
        return getFillupExpenseEntryFromId(entry.getInternalUniqueId());
    }



    // EXPENSE

    public GenericExpenseEntry createGenericExpenseImplementation(VehicleEntry vehicle, UserEntry user) {
        // The user and vehicle ids lead the arguments, followed by timestamps, a zero amount, the
        // vehicle's position and odometer, and the placeholder strings.
        long currentTime = getCurrentTime();
        GenericExpenseEntry genericExpenseEntry = new GenericExpenseEntry(
                user.getInternalUniqueId(),
                vehicle.getInternalUniqueId(),
                currentTime,
                currentTime,
                0,
                vehicle.getLastKnownLatitude(),
                vehicle.getLastKnownLongitude(),
                currentTime,
                mContext.getResources().getString(R.string.default_empty),
                vehicle.getOdometer(),
                mContext.getResources().getString(R.string.default_empty)
        );
        // Stored through the public store, which reads the expense back by id.
        return store(genericExpenseEntry);
    }

    /**
     * The entry's timestamp is left as is; compare updateImplementation, which stamps a new time
     * first.
     */
    public GenericExpenseEntry storeImplementation(GenericExpenseEntry entry) {
        JSONEntity eventObject = new JSONEntity("expense");

        try {
            Gson gson = new Gson();
            String json = gson.toJson(entry);
            eventObject.setData(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        storeIfUpdated(eventObject);
        // Goes through the public wrapper, which delegates to
        // getGenericExpenseEntryFromIdImplementation.
        return getGenericExpenseEntryFromId(entry.getInternalUniqueId());
    }

    /**
     * Returns null for an empty id, or when the first record with that id is not an active
     * expense.
     */
    public GenericExpenseEntry getGenericExpenseEntryFromIdImplementation(String entryId) {
        GenericExpenseEntry genericExpenseEntry = null;
        if (entryId.equalsIgnoreCase("")) {
            genericExpenseEntry = null;
        } else {
            SearchFields fields = SearchFields.Where("internalUniqueId", entryId);
            Collection<JSONEntity> events = getDatabase().fetchByFields(fields);
            if (events.size() > 0) {
                JSONEntity event = events.iterator().next();
                if (event.getType().equalsIgnoreCase("expense")) {
                    Gson gson = new Gson();
                    GenericExpenseEntry entry = gson.fromJson(event.getData().toString(), GenericExpenseEntry.class);
                    if (entry.getState() == DatabaseEntry.STATE_ACTIVE) {
                        genericExpenseEntry = entry;
                    }
                }
            }
        }
        return genericExpenseEntry;
    }

    /**
     * Soft delete, like the trip and fillup versions: stamp first, mark archived, then write.
     */
    public void deleteImplementation(GenericExpenseEntry entry) {
        JSONEntity entityObject = new JSONEntity("expense");
        entry.setInternalTimestampUpdated(entityObject.getUpdateDate().getTime());
        entry.setState(DatabaseEntry.STATE_ARCHIVED);
        try {
            Gson gson = new Gson();
            String json = gson.toJson(entry);
            entityObject.setData(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        storeIfUpdated(entityObject);
    }

    public GenericExpenseEntry updateImplementation(GenericExpenseEntry entry) {
        JSONEntity entityObject = new JSONEntity("expense");
        // Sets the new stamp before serializing so the JSON carries it and the stored expense is
        // replaced.
        entry.setInternalTimestampUpdated(entityObject.getUpdateDate().getTime());
        try {
            Gson gson = new Gson();
            String json = gson.toJson(entry);
            entityObject.setData(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        storeIfUpdated(entityObject);
        return getGenericExpenseEntryFromId(entry.getInternalUniqueId());
    }





    // USER AND FRIENDS

    public UserEntry createUserImplementation(String email, String internalId) {
        // Uses the package name for the first two constructor arguments and empty strings for two
        // more fields.
        long currentTime = getCurrentTime();
        UserEntry userEntry = new UserEntry(
            mContext.getPackageName(),
            mContext.getPackageName(),
            currentTime,
            currentTime,
            email,
            "",
            "",
            internalId
        );
        // An update time of 0 makes storeIfUpdated keep any existing user with the same id, since
        // the stored time is equal or later. Only a missing record leads to an insert.
        userEntry.setInternalTimestampUpdated(0L);
        // Returns whatever getUserEntry picks, which may not be this new user when several user
        // records exist.
        return store(userEntry);
    }

    public FriendEntry createFriendImplementation(UserEntry userEntry, int connectionType, String email, String friendId) {
        FriendEntry friendEntry = null;
        // Compared without regard to case; a user cannot be added as their own friend.
        if (!userEntry.getInternalUniqueId().equalsIgnoreCase(friendId)) {
            long currentTime = getCurrentTime();
            friendEntry = new FriendEntry(
                    userEntry.getInternalUniqueId(),
                    userEntry.getInternalUniqueId(),
                    currentTime,
                    currentTime,
                    connectionType,
                    email,
                    friendId
            );
            // The zero time is overwritten at once by update, which stamps a new time. An existing
            // friend record with the same id is therefore replaced, unlike the create path for
            // users.
            friendEntry.setInternalTimestampUpdated(0L);
            // update returns the entry read back by id, or null if it is not active.
            friendEntry = update(friendEntry);
        }
        return friendEntry;
    }

    /**
     * Soft delete for friends: stamped, marked archived and written again.
     */
    public void deleteImplementation(FriendEntry entry) {
        JSONEntity entityObject = new JSONEntity("friend");
        entry.setInternalTimestampUpdated(entityObject.getUpdateDate().getTime());
        entry.setState(DatabaseEntry.STATE_ARCHIVED);
        try {
            Gson gson = new Gson();
            String json = gson.toJson(entry);
            entityObject.setData(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        storeIfUpdated(entityObject);
    }



    // SETTINGS

    public SettingsEntry storeImplementation(SettingsEntry entry) {
        JSONEntity eventObject = new JSONEntity("setting");

        try {
            Gson gson = new Gson();
            String json = gson.toJson(entry);
            eventObject.setData(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        storeIfUpdated(eventObject);
        // Returns the current user's settings, which may differ from the entry just written when
        // the owners differ or several settings exist.
        return getSettingsImplementation();
    }

    /**
     * With exactly one match, it is returned if it has the setting type and null otherwise. With
     * none, the result is null.
     */
    public SettingsEntry getSettingsEntryFromOwnerImplementation(String owner) {
        SearchFields fields = SearchFields.Where("owner", owner).And("internalType", "setting");

        Collection<JSONEntity> settings = getDatabase().fetchByFields(fields);
        if (settings.size() == 1) {
            JSONEntity setting = settings.iterator().next();
            if (setting.getType().equalsIgnoreCase("setting")) {
                Gson gson = new Gson();
                return gson.fromJson(setting.getData().toString(), SettingsEntry.class);
            }
        } else if (settings.size() > 0) {
            SettingsEntry latestSetting = null;
            for (JSONEntity setting : settings) {
                if (setting.getType().equalsIgnoreCase("setting")) {
                    Gson gson = new Gson();
                    SettingsEntry settingsEntry = gson.fromJson(setting.getData().toString(), SettingsEntry.class);
                    // Chooses among several: a shorter internalUniqueId wins first, otherwise a
                    // later update time. For example, with a current pick of id length 10 and time
                    // 5, a candidate of length 8 and time 1 wins, and one of length 12 and time 9
                    // also wins through the time branch.
                    if (latestSetting == null) {
                        latestSetting = settingsEntry;
                    } else if (settingsEntry.getInternalUniqueId().length() < latestSetting.getInternalUniqueId().length()) {
                        latestSetting = settingsEntry;
                    } else if (settingsEntry.getInternalTimestampUpdated() > latestSetting.getInternalTimestampUpdated()) {
                        latestSetting = settingsEntry;
                    }

                    // Logs the id length of the pick after each setting record is examined.
                    Log.v(LOG_TAG, "SettingsEntry LENGTH " + latestSetting.getInternalUniqueId().length());
                }
            }
            return latestSetting;
        }
        return null;
    }

    /**
     * Returns null when no user exists or the user has no settings.
     */
    public SettingsEntry getSettingsImplementation() {
        SettingsEntry settingsEntry = null;


        UserEntry user = getUserEntry();
        if (user != null) {
            String userId = user.getInternalUniqueId();
            List<SettingsEntry> results = new ArrayList<SettingsEntry>();

            SearchFields fields = SearchFields.Where("owner", userId).And("internalType", "setting");
            Collection<JSONEntity> settings = getDatabase().fetchByFields(fields);


            if (settings.size() == 1) {
                JSONEntity setting = settings.iterator().next();
                if (setting.getType().equalsIgnoreCase("setting")) {
                    Gson gson = new Gson();
                    settingsEntry = gson.fromJson(setting.getData().toString(), SettingsEntry.class);
                }
            } else if (settings.size() > 0) {
                // Unlike getSettingsEntryFromOwnerImplementation, only the update time decides
                // here; on a tie the first record seen is kept.
                SettingsEntry latestSetting = null;
                for (JSONEntity setting : settings) {
                    if (setting.getType().equalsIgnoreCase("setting")) {
                        Gson gson = new Gson();
                        SettingsEntry settingsEntry1 = gson.fromJson(setting.getData().toString(), SettingsEntry.class);
                        if (latestSetting == null) {
                            latestSetting = settingsEntry1;
                        } else if (settingsEntry1.getInternalTimestampUpdated() > latestSetting.getInternalTimestampUpdated()) {
                            latestSetting = settingsEntry1;
                        }
                    }
                }
                settingsEntry = latestSetting;
            }
        }
        return settingsEntry;
    }




    // VEHICLES

    public VehicleEntry createVehicleImplementation() {
        // The model year is taken from the current calendar year in the default time zone.
        long currentTime = getCurrentTime();
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);

        // getUserEntry is called twice, and each call is a database read; both ids are the current
        // user's, and it must exist.
        VehicleEntry vehicleEntry = new VehicleEntry(
                getUserEntry().getInternalUniqueId(),
                getUserEntry().getInternalUniqueId(),
                currentTime,
                currentTime,
                mContext.getResources().getString(R.string.default_empty),
                mContext.getResources().getString(R.string.default_empty),
                mContext.getResources().getString(R.string.default_empty),
                year,
                0L
        );
        // Stored through the public store, so the returned vehicle is the copy read back by id.
        return store(vehicleEntry);
    }

    /**
     * Stamps a new update time first so the write replaces the stored vehicle, then reads it back.
     */
    public VehicleEntry updateImplementation(VehicleEntry vehicleEntry) {
        JSONEntity eventObject = new JSONEntity("vehicle");
        vehicleEntry.setInternalTimestampUpdated(eventObject.getUpdateDate().getTime());
        try {
            Gson gson = new Gson();
            String json = gson.toJson(vehicleEntry);
            eventObject.setData(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        storeIfUpdated(eventObject);
        return getVehicleEntryFromId(vehicleEntry.getInternalUniqueId());
    }

    public void deleteImplementation(UserEntry entry) {
        // Matches on id and the "user" type only, so records of other types sharing the id are
        // untouched.
        SearchFields fields = SearchFields.Where("internalUniqueId", entry.getInternalUniqueId()).And("internalType", "user");
        Collection<JSONEntity> events = getDatabase().fetchByFields(fields);
        if (events.size() > 0) {
            for (JSONEntity event : events) {
                // Hard delete, with no Bus event and no preference flag, unlike writes through
                // storeIfUpdated.
                getDatabase().delete(event);
            }
        }
    }

    /**
     * Soft delete for vehicles; their events stay stored with their own states.
     */
    public void deleteImplementation(VehicleEntry entry) {
        JSONEntity eventObject = new JSONEntity("vehicle");
        entry.setInternalTimestampUpdated(eventObject.getUpdateDate().getTime());
        entry.setState(DatabaseEntry.STATE_ARCHIVED);
        try {
            Gson gson = new Gson();
            String json = gson.toJson(entry);
            eventObject.setData(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        storeIfUpdated(eventObject);
    }

    /**
     * Writes with the entry's existing timestamp, so an existing vehicle with the same or a later
     * time is kept.
     */
    public VehicleEntry storeImplementation(VehicleEntry entry) {
        JSONEntity eventObject = new JSONEntity("vehicle");

        try {
            Gson gson = new Gson();
            String json = gson.toJson(entry);
            eventObject.setData(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        storeIfUpdated(eventObject);
        return getVehicleEntryFromId(entry.getInternalUniqueId());
    }
    /**
     * Stamps a new time so the stored user is replaced.
     */
    public UserEntry updateImplementation(UserEntry userEntry) {
        JSONEntity eventObject = new JSONEntity("user");
        userEntry.setInternalTimestampUpdated(eventObject.getUpdateDate().getTime());
        try {
            Gson gson = new Gson();
            String json = gson.toJson(userEntry);
             eventObject.setData(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        storeIfUpdated(eventObject);
        // Returns the latest user record rather than reading by this entry's id.
        return getUserEntry();
    }

    public UserEntry storeImplementation(UserEntry entry) {
        JSONEntity eventObject = new JSONEntity("user");

        try {
            Gson gson = new Gson();
            String json = gson.toJson(entry);
            eventObject.setData(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Like updateImplementation(UserEntry), the result comes from getUserEntry, not from a
        // lookup by id.
        storeIfUpdated(eventObject);
        return getUserEntry();
    }

    /**
     * Keeps the friend's own timestamp, so it only replaces a stored friend with an older time.
     */
    public FriendEntry storeImplementation(FriendEntry entry) {
        JSONEntity eventObject = new JSONEntity("friend");

        try {
            Gson gson = new Gson();
            String json = gson.toJson(entry);
            eventObject.setData(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        storeIfUpdated(eventObject);
        return getFriendEntryFromId(entry.getInternalUniqueId());
    }

    public FriendEntry updateImplementation(FriendEntry entry) {
        JSONEntity eventObject = new JSONEntity("friend");
        // The new stamp makes this write newer than the stored copy.
        entry.setInternalTimestampUpdated(eventObject.getUpdateDate().getTime());
        try {
            Gson gson = new Gson();
            String json = gson.toJson(entry);
            eventObject.setData(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        storeIfUpdated(eventObject);
        return getFriendEntryFromId(entry.getInternalUniqueId());
    }

    public FriendEntry getFriendEntryFromIdImplementation(String entryId) {
        FriendEntry friendEntry = null;
        if (entryId.equalsIgnoreCase("")) {
            friendEntry = null;
        } else {
            // Matches either id field, so a friend can be found by its own record id or by the
            // friend's user id.
            SearchFields fields = SearchFields.Where("internalUniqueId", entryId).Or("friendId", entryId);
            Collection<JSONEntity> events = getDatabase().fetchByFields(fields);
            if (events.size() > 0) {
                // Only the first hit is used; when that is not an active friend, the result is
                // null.
                JSONEntity event = events.iterator().next();
                if (event.getType().equalsIgnoreCase("friend")) {
                    Gson gson = new Gson();
                    FriendEntry entry = gson.fromJson(event.getData().toString(), FriendEntry.class);
                    if (entry.getState() == DatabaseEntry.STATE_ACTIVE) {
                        friendEntry = entry;
                    }
                }
            }
        }
        return friendEntry;
    }

    public FriendEntry getFriendEntryFromEmailImplementation(String email) {
        FriendEntry friendEntry = null;
        // A null email throws NullPointerException here; an empty one returns null.
        if (email.equalsIgnoreCase("")) {
            friendEntry = null;
        } else {
            SearchFields fields = SearchFields.Where("email", email);
            Collection<JSONEntity> events = getDatabase().fetchByFields(fields);
            if (events.size() > 0) {
                JSONEntity event = events.iterator().next();
                if (event.getType().equalsIgnoreCase("friend")) {
                    Gson gson = new Gson();
                    FriendEntry entry = gson.fromJson(event.getData().toString(), FriendEntry.class);
                    if (entry.getState() == DatabaseEntry.STATE_ACTIVE) {
                        friendEntry = entry;
                    }
                }
            }
        }
        return friendEntry;
    }

    public UserEntry getUserEntryImplementation() {
        // Fetches all user records by type; no owner filter applies.
        Collection<JSONEntity> userEntities = getDatabase().fetchByType("user");
        if (userEntities.size() == 1) {
            JSONEntity userEntity = userEntities.iterator().next();
            if (userEntity.getType().equalsIgnoreCase("user")) {
                Gson gson = new Gson();
                return gson.fromJson(userEntity.getData().toString(), UserEntry.class);
            }
        } else if (userEntities.size() > 0) {
            UserEntry latestUser = null;
            for (JSONEntity userEntity : userEntities) {
                if (userEntity.getType().equalsIgnoreCase("user")) {
                    Gson gson = new Gson();
                    UserEntry userEntry = gson.fromJson(userEntity.getData().toString(), UserEntry.class);
                    // With several users the one with the latest update time wins; on a tie the
                    // first seen is kept.
                    if (latestUser == null) {
                        latestUser = userEntry;
                    } else if (userEntry.getInternalTimestampUpdated() > latestUser.getInternalTimestampUpdated()) {
                        latestUser = userEntry;
                    }
                }
            }
            return latestUser;
        }
        return null;
    }

    public VehicleEntry getVehicleEntryFromIdImplementation(String entryId) {
        VehicleEntry vehicleEntry = null;
        // Empty id gives null; otherwise the first record with that id must be an active vehicle.
        if (entryId.equalsIgnoreCase("")) {
            vehicleEntry = null;
        } else {
            SearchFields fields = SearchFields.Where("internalUniqueId", entryId);
            Collection<JSONEntity> events = getDatabase().fetchByFields(fields);
            if (events.size() > 0) {
                JSONEntity event = events.iterator().next();
                if (event.getType().equalsIgnoreCase("vehicle")) {
                    Gson gson = new Gson();
                    VehicleEntry entry = gson.fromJson(event.getData().toString(), VehicleEntry.class);
                    if (entry.getState() == DatabaseEntry.STATE_ACTIVE) {
                        vehicleEntry = entry;
                    }
                }
            }
        }
        return vehicleEntry;
    }

    public List<VehicleEntry> getVehicleEntriesImplementation() {
        List<VehicleEntry> vehicles = new ArrayList<VehicleEntry>();

        // Reads every vehicle record and keeps only active ones, with no owner filter.
        Collection<JSONEntity> vehicleEntities = getDatabase().fetchByType("vehicle");
        for (JSONEntity entity : vehicleEntities) {
            Gson gson = new Gson();
            VehicleEntry vehicle = gson.fromJson(entity.getData().toString(), VehicleEntry.class);
            if (vehicle.getState() == DatabaseEntry.STATE_ACTIVE) {
                vehicles.add(vehicle);
            }
        }
        return vehicles;
    }

    public List<GenericExpenseEntry> getGenericExpenseEntriesImplementation() {
        List<GenericExpenseEntry> entries = new ArrayList<GenericExpenseEntry>();
        // Every owner's generic expenses, filtered to the active state.
        Collection<JSONEntity> entities = getDatabase().fetchByType("expense");
        for (JSONEntity entity : entities) {
            Gson gson = new Gson();
            GenericExpenseEntry entry = gson.fromJson(entity.getData().toString(), GenericExpenseEntry.class);
            if (entry.getState() == DatabaseEntry.STATE_ACTIVE) {
                entries.add(entry);
            }
        }
        return entries;
    }

    public List<FillupExpenseEntry> getFillupExpenseEntriesImplementation() {
        List<FillupExpenseEntry> entries = new ArrayList<FillupExpenseEntry>();
        // Every owner's fillups, filtered to the active state.
        Collection<JSONEntity> entities = getDatabase().fetchByType("fillup");
        for (JSONEntity entity : entities) {
            Gson gson = new Gson();
            FillupExpenseEntry expenseEntry = gson.fromJson(entity.getData().toString(), FillupExpenseEntry.class);
            if (expenseEntry.getState() == DatabaseEntry.STATE_ACTIVE) {
                entries.add(expenseEntry);
            }
        }
        return entries;
    }

    public List<TripEntry> getTripEntriesImplementation() {
        List<TripEntry> entries = new ArrayList<TripEntry>();
        // Every owner's trips, filtered to the active state.
        Collection<JSONEntity> entities = getDatabase().fetchByType("trip");
        for (JSONEntity entity : entities) {
            Gson gson = new Gson();
            TripEntry tripEntry = gson.fromJson(entity.getData().toString(), TripEntry.class);
            if (tripEntry.getState() == DatabaseEntry.STATE_ACTIVE) {
                entries.add(tripEntry);
            }
        }
        return entries;
    }

    // DEBUGGING OPTIONS

    public long getCurrentTime() {
        // Every create method takes its time from here, so it is the one place that supplies the
        // current time to new entries.
        return System.currentTimeMillis();
    }

    public void clearByType(String type) {
        // Hard-deletes every record of the given type, with no events posted; getDatabase is
        // called again for each deletion.
        Collection<JSONEntity> entities = getDatabase().fetchByType(type);
        for (JSONEntity entity : entities) {
            getDatabase().delete(entity);
        }
    }

    public void printFeed(String ownerId) {
        Log.v(LOG_TAG, "printFeed()");
        // Matches on owner alone, so archived records are printed too.
        SearchFields fields = SearchFields.Where("owner", ownerId);
        Collection<JSONEntity> feedEntities = getDatabase().fetchByFields(fields);
        Collections.sort((List<JSONEntity>)feedEntities, new FeedComparable());
        Log.v(LOG_TAG, "printFeed() SORTED");
        for (JSONEntity entity : feedEntities) {
            // Each line shows the owner, database uid, event start time both as milliseconds and
            // as a date, and the type.
            Log.v(LOG_TAG, ownerId + ":  " + entity.getUid() + "  " + getEventTimestamp(entity) + "  " + new Date(getEventTimestamp(entity)) + "  " + entity.getType());
        }
    }

    public void printFeed() {
        Collection<JSONEntity> vehicleEntities = getDatabase().fetchByType("vehicle");
        for (JSONEntity vehicleEntity : vehicleEntities) {
            Log.v(LOG_TAG, " NEW VEHICLE");
            // Stays empty when the vehicle record has no internalUniqueId, and the feed is then
            // printed for an empty owner.
            String vehicleId = "";
            try {
                vehicleId = vehicleEntity.getString("internalUniqueId");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            printFeed(vehicleId);
        }
    }

    public void print() {
        Log.v(LOG_TAG, " - - - DATABASE START - - - ");

        // Prints the user, vehicle, expense, fillup and trip types; friend and setting records are
        // not listed.
        printByType("user");
        printByType("vehicle");
        printByType("expense");
        printByType("fillup");
        printByType("trip");

        Log.v(LOG_TAG, " - - - DATABASE E N D - - - ");
    }

    public void printByType(String type) {
        Collection<JSONEntity> entities = getDatabase().fetchByType(type);
        for (JSONEntity event : entities) {
            // Each field falls back to an empty string when it is missing, so one bad record does
            // not stop the listing.
            String eventId = "";
            String ownerId = "";
            try {
                eventId = event.getString("internalUniqueId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                ownerId = event.getString("owner");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.v(LOG_TAG, type.toUpperCase() + "  " + eventId + " <- " + ownerId);
        }
    }

    // Sorts entities by event start time, newest first
    public class FeedComparable implements Comparator<JSONEntity> {
        /**
         * Returns a sign from comparisons instead of subtracting the longs, which avoids overflow
         * when narrowing to int. Records without eventTimestampStart count as 0, so they come
         * after every positive timestamp.
         */
        @Override
        public int compare(JSONEntity object1, JSONEntity object2) {
            long firstTimestamp = getEventTimestamp(object1);
            long secondTimestamp = getEventTimestamp(object2);
            if (secondTimestamp > firstTimestamp) {
                return 1;
            } else if (secondTimestamp < firstTimestamp) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    public long getEventTimestamp(JSONEntity entity) {
        // Returns 0 when the field is missing or is not a number; the exception is only printed.
        long eventTimestamp = 0;
        try {
            eventTimestamp = entity.getLong("eventTimestampStart");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eventTimestamp;
    }

    public Date getUpdateDate(JSONEntity event) {
        // Starts from the entity's own update date as a fallback, then prefers
        // internalTimestampUpdated from the data. A stored value of 0 gives the epoch date, not
        // the fallback.
        Date eventDate = event.getUpdateDate();
        try {
            eventDate = new Date(event.getLong("internalTimestampUpdated"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eventDate;
    }

    // Raises each vehicle's odometer to the highest value found in its events
    public void refreshDatabaseImplementation() {
        // Needs a stored user; a null result here throws NullPointerException.
        UserEntry user = getUserEntry();
        // Includes vehicles the user co-owns, so their odometers are raised as well.
        List<VehicleEntry> vehicles = getVehicleEntriesFromOwner(user.getInternalUniqueId(), DatabaseEntry.STATE_ACTIVE);
        for (VehicleEntry vehicle : vehicles) {
            // Starts from the vehicle's own reading, so the odometer can only go up. For example,
            // readings 1200, 1500 and 900 on a vehicle at 1000 give 1500.
            long higherOdometer = vehicle.getOdometer();
            long eventOdometer;
            // Events are stored with the vehicle id as owner, and only active ones are returned.
            ArrayList<JSONEntity> events = getSortedEntitiesFromOwner(vehicle.getInternalUniqueId());
            for (JSONEntity event : events) {
                Gson gson = new Gson();
                if (event.getType().equalsIgnoreCase("fillup")) {
                    FillupExpenseEntry fillupExpenseEntry = gson.fromJson(event.getData().toString(), FillupExpenseEntry.class);
                    eventOdometer = fillupExpenseEntry.getOdometer();
                    if (eventOdometer > higherOdometer) {
                        higherOdometer = eventOdometer;
                    }
                    // Skips the type checks below once a fillup has been handled.
                    continue;
                }
                if (event.getType().equalsIgnoreCase("expense")) {
                    GenericExpenseEntry genericExpenseEntry = gson.fromJson(event.getData().toString(), GenericExpenseEntry.class);
                    eventOdometer = genericExpenseEntry.getOdometer();
                    if (eventOdometer > higherOdometer) {
                        higherOdometer = eventOdometer;
                    }
                    continue;
                }
                if (event.getType().equalsIgnoreCase("trip")) {
                    TripEntry tripEntry = gson.fromJson(event.getData().toString(), TripEntry.class);
                    // For a trip, only the arrival odometer counts.
                    eventOdometer = tripEntry.getArrivalOdometer();
                    if (eventOdometer > higherOdometer) {
                        higherOdometer = eventOdometer;
                    }
                }
            }
            // Writes only on change, because update stamps a new time and posts an update event.
            if (vehicle.getOdometer() != higherOdometer) {
                vehicle.setOdometer(higherOdometer);
                update(vehicle);
            }
        }
    }

    /**
     * Returns the database id of the record that holds the data afterwards. The lookup is by id
     * and type, so records of other types sharing the id are treated as separate here.
     */
    public int storeIfUpdated(JSONEntity entity) {
        int updatedDatabaseEntryId;
        String entityId = "";
        try {
            // A missing id leaves entityId empty, and the search then runs with the empty id.
            entityId = entity.getString("internalUniqueId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The incoming time comes from the entry's internalTimestampUpdated, so callers decide
        // whether the write wins by stamping or not stamping the entry.
        Date entityDate = getUpdateDate(entity);

        SearchFields fields = SearchFields.Where("internalUniqueId", entityId).And("internalType", entity.getType());

        Collection<JSONEntity> events = getDatabase().fetchByFields(fields);

        if (events.size() == 0) {
            // New record: stored with its update date, announced on the Bus, and the updated flag
            // is set in preferences.
            updatedDatabaseEntryId = getDatabase().store(entity, entityDate);

            eventBus.post(new JSONEntityCreatedEvent(entity));
            PreferencesUtils.setBoolean(mContext, R.string.event_updated_key, true);
        } else if (events.size() == 1) {
            JSONEntity oldEntity = events.iterator().next();
            Date oldDate = getUpdateDate(oldEntity);
            // Equal or older incoming data leaves the stored record as it is and returns its id.
            // For example, with a stored time of 100, an incoming 100 or 90 changes nothing, while
            // 120 overwrites.
            updatedDatabaseEntryId = oldEntity.getUid();
            if (oldDate.compareTo(entityDate) == 0) {
                updatedDatabaseEntryId = oldEntity.getUid();
            } else if (oldDate.compareTo(entityDate) < 0) {
                // Copies the new data onto the stored entity so its database uid is kept.
                oldEntity.setData(entity.getData());
                updatedDatabaseEntryId = getDatabase().update(oldEntity, entityDate);
                eventBus.post(new JSONEntityUpdatedEvent(oldEntity));
                PreferencesUtils.setBoolean(mContext, R.string.event_updated_key, true);
            }
        } else {
            // Two or more matches: the new record is stored as well, then read back so it carries
            // its uid, and all of them are reduced to the newest. No event is posted and the
            // preference flag is not set on this path.
            int id = getDatabase().store(entity, entityDate);
            entity = getDatabase().fetchById(id);
            updatedDatabaseEntryId = removeDuplicateEntries(entity);
        }

        return updatedDatabaseEntryId;
    }

    /**
     * Walks every other record sharing this internalUniqueId, of any type. Records whose update time is
     * equal to or earlier than the current candidate's are deleted. A record with a later time
     * replaces the candidate, and the previous candidate is deleted. Returns the uid of the final
     * candidate.
     */
    public int removeDuplicateEntries(JSONEntity oldEntity) {
        // Logs the type and update date of the starting candidate.
        Log.v(LOG_TAG, "removeDuplicateEntries() " + oldEntity.getType() + "   " + getUpdateDate(oldEntity));
        String entityId = "";
        try {
            entityId = oldEntity.getString("internalUniqueId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SearchFields fields = SearchFields.Where("internalUniqueId", entityId);
        // Matches on id alone, so records of other types sharing the id are also removed.
        Collection<JSONEntity> events = getDatabase().fetchByFields(fields);
        // The outcome depends on iteration order. For example, with a candidate at time 50 and
        // records at 40, 60 and 60: 40 is deleted, the first 60 replaces the candidate (deleting
        // it), the second 60 ties and is deleted, and the first 60's uid is returned.
        for (JSONEntity event : events) {
            // The candidate is recognised by uid so it is not compared against itself.
            if (event.getUid() == oldEntity.getUid()) {
                continue;
            }
            // Read on each pass because oldEntity may have changed in an earlier pass.
            Date currentDate = getUpdateDate(oldEntity);
            Date searchedDate = getUpdateDate(event);
            if (searchedDate.compareTo(currentDate) == 0) {
                getDatabase().delete(event);
            } else if (searchedDate.compareTo(currentDate) < 0) {
                getDatabase().delete(event);
            } else if (searchedDate.compareTo(currentDate) > 0) {
                getDatabase().delete(oldEntity);
                oldEntity = event;
            }
        }
        return oldEntity.getUid();
    }

}
