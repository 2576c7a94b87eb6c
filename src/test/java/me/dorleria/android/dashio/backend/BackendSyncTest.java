/*
 * Each test starts an in-process BackendServer on the port taken from the configured address. It
 * also builds a Retrofit client on that address to seed server data, and sets up a local store
 * with user u1 and one current vehicle. Sync is then triggered in one of three ways: through the
 * UI (starting the main screen, a list refresh or leaving settings), through the background tasks,
 * or by calling BackendSyncUtils directly. Afterwards the test reads server.get, server.getFile
 * and the local database. Server paths nest under /users/u1: vehicles/<id>, with expenses and
 * trips below each vehicle, and friends beside them. tearDown stops the server and resets the
 * singletons so the next test starts fresh.
 */
package me.dorleria.android.dashio.backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import me.dorleria.android.dashio.AppSingletons;
import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.preferences.EditPreferencesPreHoneycombActivity;
import me.dorleria.android.dashio.datamodel.FriendEntry;
import me.dorleria.android.dashio.datamodel.GenericExpenseEntry;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.events.NavItemSelectedEvent;
import me.dorleria.android.dashio.gui.DashioItemListFragment;
import me.dorleria.android.dashio.ui.MainActivity;
import me.dorleria.android.dashio.utils.BackendSyncUtils;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.PreferencesUtils;
import me.dorleria.android.dashio.utils.TripUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import retrofit.RestAdapter;
import server.BackendServer;

/**
 * Sync jobs against the replacement backend (stubs/server) started in process on the port of
 * R.string.backend_server_address; each test checks what the server and the local store hold.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendSyncTest {

    /**
     * Used by copy and by the Wi-Fi test, which hands the single GPS task a trip serialised as
     * JSON.
     */
    private static final Gson GSON = new Gson();

    private Context context;
    private DatabaseUtils db;
    private UserEntry user;
    private VehicleEntry vehicle;
    private BackendServer server;
    private BackendAPI api;
    /**
     * This is the server path of the current vehicle; the expense and trip paths in the tests are
     * built on it.
     */
    private String vehiclePath;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        String address = context.getString(R.string.backend_server_address);
        // The port is the text after the last colon, so an address ending in ":8080" gives port
        // 8080.
        server = new BackendServer(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
        server.start();
        // This client writes entries straight onto the server to seed the "remote" side of a test.
        api = new RestAdapter.Builder().setServer(address).build().create(BackendAPI.class);
        db = DatabaseUtils.getInstance(context);
        user = db.createUser("ann@example.com", "u1");
        // Sync is allowed on Wi-Fi or mobile here; only the Wi-Fi test narrows it to Wi-Fi only.
        user.setSyncCondition(context.getString(R.string.wifi_or_mobile));
        user.setCurrencyUnit("EUR");
        user.setDistanceUnit(context.getString(R.string.kilometer));
        user.setVolumeUnit(context.getString(R.string.liter));
        user.setFuelConsumptionUnit(context.getString(R.string.volume_per_distance));
        user.setFirstDayOfWeek("2");
        user.setAllowDriveMonitoring("false");
        // db.update returns the stored entry, and the field is replaced with it.
        user = db.update(user);
        vehicle = db.createVehicle();
        vehiclePath = "/users/u1/vehicles/" + vehicle.getInternalUniqueId();
        CurrentEntryUtils.setCurrentVehicleId(context, vehicle.getInternalUniqueId());
        PreferencesUtils.setInt(context, R.string.settings_version_key, 0);
        PreferencesUtils.setInt(context, R.string.show_swipe_view_intro_key, 0);
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the server frees the port for the next test's server.
        server.stop();
        AppSingletons.reset();
    }

    /** Waits up to 10 s for background work to bring about the condition, running the main looper. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The limit is 200 rounds of 50 ms, about 10 s. On timeout the loop just returns, and the
        // caller's following assert reports the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // Idling the main looper delivers work that background tasks posted back to the main
            // thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private String awaitOnServer(String path) throws InterruptedException {
        await(() -> server.get(path) != null);
        return server.get(path);
    }

    private static JsonObject json(String json) {
        return new JsonParser().parse(json).getAsJsonObject();
    }

    /**
     * The entry is round-tripped through Gson JSON with a new id and update time, and comes back
     * as the entry's runtime class. The passed entry itself is not modified.
     */
    private static <T> T copy(T entry, String id, long updated) {
        JsonObject object = json(GSON.toJson(entry));
        object.addProperty("internalUniqueId", id);
        object.addProperty("internalTimestampUpdated", updated);
        @SuppressWarnings("unchecked")
        T result = (T) GSON.fromJson(object, entry.getClass());
        return result;
    }

    /** Starts the app and, for a position other than events, picks that list in the drawer. */
    private DashioItemListFragment<?> startOn(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 0 is the list the main screen opens on, so no drawer selection is needed.
        if (position != 0) {
            main.onNavigationItemSelected(new NavItemSelectedEvent(position));
        }
        // Idling lets pending fragment work finish before the container fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (DashioItemListFragment<?>) main.getFragmentManager().findFragmentById(R.id.container);
    }

    private TripEntry recordedTrip(byte[] gps) throws Exception {
        TripEntry trip = db.createTrip(vehicle, user);
        // Writes the bytes to the trip's recording path so the trip looks as if it had been
        // recorded.
        try (FileOutputStream out = new FileOutputStream(trip.getGpsRecordingId())) {
            out.write(gps);
        }
        return trip;
    }

    @Test
    public void startPushesUserVehicleEventsAndTheRecordedGps() throws Exception {
        GenericExpenseEntry expense = db.createGenericExpense(vehicle, user);
        byte[] gps = "1000, gps, 1700000000000, 52.5, 13.4, 34.0, 5.0\n".getBytes("UTF-8");
        TripEntry trip = recordedTrip(gps);
        // Starting the main screen is the only trigger here; the asserts that follow wait for its
        // sync to reach the server.
        startOn(0);

        // The server copy must carry exactly the local update timestamp.
        assertEquals(db.getUserEntry().getInternalTimestampUpdated(),
                json(awaitOnServer("/users/u1")).get("internalTimestampUpdated").getAsLong());
        assertNotNull(awaitOnServer(vehiclePath));
        assertNotNull(awaitOnServer(vehiclePath + "/expenses/" + expense.getInternalUniqueId()));
        String tripPath = vehiclePath + "/trips/" + trip.getInternalUniqueId();
        // The trip is marked synced before its local file is deleted.
        await(() -> db.getTripEntryFromId(trip.getInternalUniqueId()).getGpsDataSyncStatus() == 8002
                && !new File(trip.getGpsRecordingId()).exists());
        // The uploaded file must hold the recorded bytes unchanged.
        assertArrayEquals(gps, server.getFile(tripPath));
        assertEquals(8002, db.getTripEntryFromId(trip.getInternalUniqueId()).getGpsDataSyncStatus());
        assertFalse(new File(trip.getGpsRecordingId()).exists());

        // The map then finds no local file and downloads the same bytes.
        File map = new TripUtils(context).getGpsFile(user, db.getTripEntryFromId(trip.getInternalUniqueId()));
        assertArrayEquals(gps, Files.readAllBytes(map.toPath()));
    }

    @Test
    public void settingsChangedJustAfterStartAreSent() throws Exception {
        // Seeding the user on the server first keeps server.get("/users/u1") non-null, so the
        // contains check in the await below never runs on null.
        api.sync("u1", db.getUserEntry());
        AppSingletons.sleep(5);

        EditPreferencesPreHoneycombActivity settings =
                Robolectric.buildActivity(EditPreferencesPreHoneycombActivity.class).setup().get();
        PreferencesUtils.setString(context, R.string.currency_unit_key, "CHF");
        // Leaving the settings screen is expected to push the changed currency.
        settings.onBackPressed();
        await(() -> server.get("/users/u1").contains("CHF"));
        assertEquals("CHF", json(server.get("/users/u1")).get("currencyUnit").getAsString());
    }

    @Test
    public void garageRefreshPullsAndPushesVehicles() throws Exception {
        long now = System.currentTimeMillis();
        // The seeded vehicle is stamped two minutes in the past under a new id, v_remote.
        api.sync("u1", "v_remote", copy(vehicle, "v_remote", now - 120000));
        AppSingletons.sleep(5);
        VehicleEntry second = db.createVehicle();

        // Drawer position 1 is the garage list; its refresh must both upload the new local vehicle
        // and download v_remote.
        startOn(1).onRefresh();
        assertNotNull(awaitOnServer("/users/u1/vehicles/" + second.getInternalUniqueId()));
        await(() -> db.getVehicleEntryFromId("v_remote") != null);
        assertNotNull(db.getVehicleEntryFromId("v_remote"));
    }

    @Test
    public void friendsRefreshPullsAndPushesFriends() throws Exception {
        long old = System.currentTimeMillis() - 120000;
        // Seeds a friend on the server with timestamps two minutes old. A local friend is then
        // created that exists only on the device.
        api.sync("u1", "friend_remote", new FriendEntry("u1", "u1", old, old, 1, "bob@example.com", "friend_remote"));
        FriendEntry local = db.createFriend(user, 1, "cy@example.com", "u3");

        startOn(2).onRefresh();
        assertNotNull(awaitOnServer("/users/u1/friends/" + local.getInternalUniqueId()));
        await(() -> db.getFriendEntryFromId("friend_remote") != null);
        assertNotNull(db.getFriendEntryFromId("friend_remote"));
    }

    @Test
    public void eventsRefreshPullsTheVehiclesEntries() throws Exception {
        long old = System.currentTimeMillis() - 120000;
        // This expense exists only on the server, filed under the current vehicle with cost 1250.
        // The refresh must bring it into the local store.
        GenericExpenseEntry remote = new GenericExpenseEntry("u2", vehicle.getInternalUniqueId(), old, old, 1250, 0, 0, old, "", 0, "");
        api.sync("u1", vehicle.getInternalUniqueId(), remote.getInternalUniqueId(), remote);

        startOn(0).onRefresh();
        await(() -> db.getGenericExpenseEntryFromId(remote.getInternalUniqueId()) != null);
        assertEquals(1250, db.getGenericExpenseEntryFromId(remote.getInternalUniqueId()).getCost());
    }

    @Test
    public void backgroundTasksSyncUserVehiclesFriendsEventsAndGps() throws Exception {
        FriendEntry friend = db.createFriend(user, 1, "cy@example.com", "u3");
        GenericExpenseEntry expense = db.createGenericExpense(vehicle, user);
        byte[] gps = "1000, gps, 1700000000000, 52.5, 13.4, 34.0, 5.0\n".getBytes("UTF-8");
        TripEntry trip = recordedTrip(gps);
        long old = System.currentTimeMillis() - 120000;
        GenericExpenseEntry remote = new GenericExpenseEntry("u2", vehicle.getInternalUniqueId(), old, old, 900, 0, 0, old, "", 0, "");
        api.sync("u1", vehicle.getInternalUniqueId(), remote.getInternalUniqueId(), remote);

        // A single task covers the user, vehicles, friends, events and GPS data.
        new BackendSyncAllEntriesTask(context).execute();
        String tripPath = vehiclePath + "/trips/" + trip.getInternalUniqueId();
        // Only the trip file is waited for; the other checks run right after, expecting the same
        // task to have finished them by then.
        await(() -> server.getFile(tripPath) != null);
        assertNotNull(server.get("/users/u1"));
        assertNotNull(server.get(vehiclePath));
        assertNotNull(server.get("/users/u1/friends/" + friend.getInternalUniqueId()));
        assertNotNull(server.get(vehiclePath + "/expenses/" + expense.getInternalUniqueId()));
        assertNotNull(server.get(tripPath));
        assertArrayEquals(gps, server.getFile(tripPath));
        assertEquals(900, db.getGenericExpenseEntryFromId(remote.getInternalUniqueId()).getCost());
    }

    @Test
    public void aRecentBackendEntryHoldsBackOnlyItself() throws Exception {
        api.sync("u1", vehicle.getInternalUniqueId(), vehicle);
        AppSingletons.sleep(5);
        VehicleEntry second = db.createVehicle();

        // The vehicle already seeded on the server must not stop the batch. The second vehicle is
        // still uploaded and the call returns true.
        assertTrue(new BackendSyncUtils(context).putVehicleEntries(db.getUserEntry()));
        assertNotNull(server.get("/users/u1/vehicles/" + second.getInternalUniqueId()));
    }

    @Test
    public void theNewerCopyWinsOnBothSides() throws Exception {
        // The server copy is stamped 1000 ms later than the local one and carries a different
        // plate.
        VehicleEntry newer = copy(vehicle, vehicle.getInternalUniqueId(), vehicle.getInternalTimestampUpdated() + 1000);
        newer.setLicensePlate("NEW-1");
        api.sync("u1", vehicle.getInternalUniqueId(), newer);

        // Pushing the older local copy must leave NEW-1 on the server and also bring NEW-1 into
        // the local store.
        assertTrue(new BackendSyncUtils(context).putVehicleEntry(db.getUserEntry(), vehicle));
        assertEquals("NEW-1", json(server.get(vehiclePath)).get("licensePlate").getAsString());
        assertEquals("NEW-1", db.getVehicleEntryFromId(vehicle.getInternalUniqueId()).getLicensePlate());
    }

    @Test
    public void aBatchWaitsAMinuteAfterItsLastSuccess() throws Exception {
        assertTrue(new BackendSyncUtils(context).putVehicleEntries(db.getUserEntry()));
        AppSingletons.sleep(5);
        VehicleEntry second = db.createVehicle();

        // A second batch right after a successful one returns false and sends nothing.
        assertFalse(new BackendSyncUtils(context).putVehicleEntries(db.getUserEntry()));
        assertNull(server.get("/users/u1/vehicles/" + second.getInternalUniqueId()));
        // Moving the stored last put time 60000 ms back makes the next batch run again.
        PreferencesUtils.setLong(context, R.string.latest_vehicles_put_time_key, System.currentTimeMillis() - 60000);
        assertTrue(new BackendSyncUtils(context).putVehicleEntries(db.getUserEntry()));
        assertNotNull(server.get("/users/u1/vehicles/" + second.getInternalUniqueId()));
    }

    @Test
    public void aTripJustStartedKeepsItsGpsForTheUploadAfterItStops() throws Exception {
        TripEntry trip = db.createTrip(vehicle, user);
        CurrentEntryUtils.setCurrentTripRecordingId(context, trip.getInternalUniqueId());
        // While this trip is set as the current recording, its GPS data is not uploaded and the
        // call returns false.
        assertFalse(new BackendSyncUtils(context).putGpsDataEntries(db.getUserEntry(), vehicle));

        // Clearing the current recording id with an empty string allows the upload.
        CurrentEntryUtils.setCurrentTripRecordingId(context, "");
        byte[] gps = "1000, gps, 1700000000000, 52.5, 13.4, 34.0, 5.0\n".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(trip.getGpsRecordingId())) {
            out.write(gps);
        }
        assertTrue(new BackendSyncUtils(context).putGpsDataEntries(db.getUserEntry(), vehicle));
        assertArrayEquals(gps, server.getFile(vehiclePath + "/trips/" + trip.getInternalUniqueId()));
    }

    @Test
    public void wifiOnlySyncSkipsWithoutWifiAndSaysSo() throws Exception {
        user = db.getUserEntry();
        user.setSyncCondition(context.getString(R.string.wifi_only));
        db.update(user);
        String trip = GSON.toJson(recordedTrip(new byte[] {1, 2, 3}));
        ShadowConnectivityManager network = shadowOf(context.getSystemService(ConnectivityManager.class));
        // Wi-Fi is reported as disconnected while the user allows sync on Wi-Fi only.
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        assertEquals("Only syncing on Wi-Fi", new BackendSyncSingleGpsEntryTask(context).execute(trip).get());
        // Under the same condition the user push returns false and the server stays empty.
        assertFalse(new BackendSyncUtils(context).putUserEntry(db.getUserEntry()));
        assertNull(server.get("/users/u1"));

        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(new BackendSyncUtils(context).putUserEntry(db.getUserEntry()));
        assertNotNull(server.get("/users/u1"));

        // With no active network at all, the task returns a different message from the Wi-Fi case.
        network.setActiveNetworkInfo(null);
        assertEquals("No network access", new BackendSyncSingleGpsEntryTask(context).execute(trip).get());
    }
}
