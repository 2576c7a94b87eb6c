/*
 * Exercises DatabaseUtils on the user "u1" and the vehicle it inherits from StoreTestBase. The
 * tests cover creating users, vehicles and events; a stale copy losing to a newer update; soft
 * deletes; newest-first feed order; co-owner permissions; odometer refresh from events; writes
 * from a background thread; erasing the store; and storing over a duplicate record. Each test
 * reads back through the same db object, either the DatabaseUtils getters or its underlying
 * database.
 */
package me.dorleria.android.dashio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.FutureTask;

import com.google.gson.Gson;

import me.dorleria.android.dashio.BootstrapApplication;
import me.dorleria.android.dashio.datamodel.FillupExpenseEntry;
import me.dorleria.android.dashio.datamodel.FriendEntry;
import me.dorleria.android.dashio.datamodel.GenericExpenseEntry;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.jsondatabase.JSONEntity;
import me.dorleria.android.dashio.jsondatabase.SearchFields;

import org.json.JSONObject;
import org.junit.Test;

public class DatabaseUtilsTest extends StoreTestBase {

    @Test
    public void createsUserVehicleAndEventsOfTheVehicle() {
        // Unlike SafeAsyncTaskTest, these tests run under the app's BootstrapApplication.
        assertTrue(context instanceof BootstrapApplication);
        assertEquals("u1", db.getUserEntry().getInternalUniqueId());
        assertEquals("u1", vehicle.getOwner());
        TripEntry trip = db.createTrip(vehicle, user);
        FillupExpenseEntry fillup = db.createFillupExpense(vehicle, user);
        GenericExpenseEntry expense = db.createGenericExpense(vehicle, user);

        String vehicleId = vehicle.getInternalUniqueId();
        // Events are owned by the vehicle's id, while vehicles are owned by the user's id.
        assertEquals(vehicleId, trip.getOwner());
        // The trip gets a GPS recording id ending in ".gps".
        assertTrue(trip.getGpsRecordingId().endsWith(".gps"));
        assertEquals(fillup.getInternalUniqueId(),
                db.getFillupExpenseEntryFromId(fillup.getInternalUniqueId()).getInternalUniqueId());
        assertNotNull(db.getGenericExpenseEntryFromId(expense.getInternalUniqueId()));
        assertEquals(1, db.getTripEntriesFromOwner(vehicleId, 0).size());
        assertEquals(1, db.getVehicleEntriesFromOwner("u1", 0).size());
        // Creating entries sets event_updated_key, the flag that FirstRunTest shows a later
        // MainActivity resume clears.
        assertTrue(PreferencesUtils.getBoolean(context, me.dorleria.android.dashio.R.string.event_updated_key, false));
    }

    @Test
    public void newerUpdateWinsAndDeleteIsSoft() {
        // A Gson round trip gives a separate copy that keeps the state from before the update.
        VehicleEntry stale = new Gson().fromJson(new Gson().toJson(vehicle), VehicleEntry.class);
        vehicle.setLicensePlate("NEW-1");
        vehicle = db.update(vehicle);
        stale.setLicensePlate("OLD-1");
        // Storing the stale copy after the newer update does not replace it, so the plate stays
        // "NEW-1".
        db.store(stale);
        assertEquals("NEW-1", db.getVehicleEntryFromId(vehicle.getInternalUniqueId()).getLicensePlate());

        // The delete is soft. The lookup by id returns null and the state-0 list is empty, but
        // state 6000 still lists the vehicle, with state 6000.
        db.delete(vehicle);
        assertNull(db.getVehicleEntryFromId(vehicle.getInternalUniqueId()));
        assertEquals(0, db.getVehicleEntriesFromOwner("u1", 0).size());
        assertEquals(6000, db.getVehicleEntriesFromOwner("u1", 6000).get(0).getState());
    }

    @Test
    public void feedIsNewestFirstWithoutDeletedEntries() {
        FillupExpenseEntry fillup = db.createFillupExpense(vehicle, user);
        // Start times of 1000, 3000 and 2000 sort to trip, expense, fillup. The fourth, deleted
        // trip is left out of the feed, so the count is 3.
        fillup.setEventTimestampStart(1000);
        db.update(fillup);
        TripEntry trip = db.createTrip(vehicle, user);
        trip.setEventTimestampStart(3000);
        db.update(trip);
        GenericExpenseEntry expense = db.createGenericExpense(vehicle, user);
        expense.setEventTimestampStart(2000);
        db.update(expense);
        tick();
        db.delete(db.createTrip(vehicle, user));

        ArrayList<JSONEntity> feed = db.getSortedEntitiesFromOwner(vehicle.getInternalUniqueId());
        assertEquals(3, feed.size());
        assertEquals("trip", feed.get(0).getType());
        assertEquals("expense", feed.get(1).getType());
        assertEquals("fillup", feed.get(2).getType());
    }

    @Test
    public void coownersGetPermissionAndSeeTheVehicle() {
        FriendEntry friend = db.createFriend(user, FriendEntry.CONNECTION_TYPE_COOWNER, "bob@example.com", "u2");
        // Built directly, this user is tied to the friend entry only through the id "u2" and the
        // email.
        UserEntry bob = new UserEntry("x", "x", 0, 0, "bob@example.com", "", "", "u2");
        assertTrue(db.addCoowner(vehicle, friend));
        // Adding the same co-owner twice returns false the second time.
        assertFalse(db.addCoowner(vehicle, friend));
        db.update(vehicle);
        // Permission is 2 for a co-owner and 3 for the owner, and falls to 0 after removal.
        assertEquals(2, db.getVehiclePermission(vehicle, bob));
        assertEquals(3, db.getVehiclePermission(vehicle, user));
        assertEquals(1, db.getVehicleEntriesFromOwner("u2", 0).size());

        assertTrue(db.removeCoowner(vehicle, friend));
        assertEquals(0, db.getVehiclePermission(vehicle, bob));
        friend.setConnectionType(FriendEntry.CONNECTION_TYPE_FRIEND);
        // A friend whose type is no longer co-owner cannot be added as one.
        assertFalse(db.addCoowner(vehicle, friend));
    }

    @Test
    public void refreshRaisesOdometerToHighestEvent() {
        FillupExpenseEntry fillup = db.createFillupExpense(vehicle, user);
        // Odometer values of 5000 for the fillup, 7000 for the trip arrival and 6000 for the
        // expense give the highest, 7000, to the vehicle.
        fillup.setOdometer(5000);
        db.update(fillup);
        TripEntry trip = db.createTrip(vehicle, user);
        trip.setArrivalOdometer(7000);
        db.update(trip);
        GenericExpenseEntry expense = db.createGenericExpense(vehicle, user);
        expense.setOdometer(6000);
        db.update(expense);

        db.refreshDatabase();
        assertEquals(7000, db.getVehicleEntryFromId(vehicle.getInternalUniqueId()).getOdometer());
    }

    @Test
    public void storesAndPostsFromABackgroundThread() throws Exception {
        // createTrip runs on a thread other than the test's. get returns the trip or rethrows what
        // the task threw.
        FutureTask<TripEntry> task = new FutureTask<TripEntry>(() -> db.createTrip(vehicle, user));
        Thread thread = new Thread(task);
        thread.start();
        thread.join();
        assertNotNull(task.get());
    }

    @Test
    public void eraseRemovesEverything() {
        db.eraseDatabase();
        assertNull(db.getUserEntry());
        assertNull(db.getVehicleEntryFromId(vehicle.getInternalUniqueId()));
    }

    @Test
    public void storingOverDuplicatesKeepsOneCopy() throws Exception {
        TripEntry trip = db.createTrip(vehicle, user);
        JSONEntity copy = new JSONEntity("trip");
        // The raw entity reuses the trip's internalUniqueId, making a duplicate in the underlying
        // database.
        copy.setData(new JSONObject(new Gson().toJson(trip)));
        db.getDatabase().store(copy, new Date());

        // Storing the trip over the duplicate leaves a single record with that id.
        assertNotNull(db.store(trip));
        SearchFields byId = SearchFields.Where("internalUniqueId", trip.getInternalUniqueId());
        assertEquals(1, db.getDatabase().fetchByFields(byId).size());
    }
}
