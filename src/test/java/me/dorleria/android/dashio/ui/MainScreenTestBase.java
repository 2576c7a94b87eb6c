/*
 * Base class for MainActivity screen tests. Before each test it stores a user with units set,
 * preferences marking the intro, settings and EULA done, and one current vehicle, and it turns the
 * network off. Subclasses call startMainAndOpen to launch MainActivity and pick a drawer row. They
 * then read the shown list through container, texts and waitFor, and read started intents through
 * next. The main and mainController fields stay null until startMainAndOpen runs, and resetStore
 * clears the shared store after each test.
 */
package me.dorleria.android.dashio.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.dorleria.android.dashio.AppSingletons;
import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts the app past its first run: a user with units, the intro and EULA done and one vehicle,
 * as the first-run screens leave them, so MainActivity routes to its lists.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MainScreenTestBase {
    protected Context context;
    protected DatabaseUtils db;
    protected UserEntry user;
    protected VehicleEntry vehicle;
    protected ActivityController<MainActivity> mainController;
    protected MainActivity main;

    @Before
    public void setUpFirstRunDone() {
        // Fields are filled in the @Before method rather than at declaration, so subclasses see
        // them set before their own test code runs.
        context = RuntimeEnvironment.getApplication();
        db = DatabaseUtils.getInstance(context);
        user = db.createUser("ann@example.com", "u1");
        user.setDistanceUnit(context.getString(R.string.kilometer));
        user.setVolumeUnit(context.getString(R.string.liter));
        user.setFuelConsumptionUnit(context.getString(R.string.volume_per_distance));
        user.setCurrencyUnit("EUR");
        user.setFirstDayOfWeek(context.getString(R.string.monday));
        user.setSyncCondition(context.getString(R.string.wifi_or_mobile));
        user.setAllowDriveMonitoring(context.getString(R.string.disabled));
        // The entry returned by update replaces the field, so subclasses hold what update
        // returned.
        user = db.update(user);
        PreferencesUtils.setInt(context, R.string.show_swipe_view_intro_key, 0);
        PreferencesUtils.setInt(context, R.string.settings_version_key, 0);
        PreferencesUtils.setBoolean(context, R.string.eula_accepted_key, true);
        vehicle = addVehicle("ABC123", "Volvo", 2010);
        // Marks this vehicle as current by its internal id, the one the lists show events for.
        CurrentEntryUtils.setCurrentVehicleId(context, vehicle.getInternalUniqueId());
        // The network is off by default; a test calls setNetwork(true) when it needs a connection.
        setNetwork(false);
    }

    /** Without network the lists skip their uploads to the backend. */
    protected void setNetwork(boolean connected) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True installs a connected Wi-Fi NetworkInfo. False leaves no active network, which the
        // lists read as offline.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    @After
    public void resetStore() throws Exception {
        AppSingletons.reset();
    }

    protected VehicleEntry addVehicle(String plate, String make, int year) {
        VehicleEntry v = db.createVehicle();
        v.setLicensePlate(plate);
        v.setMake(make);
        v.setYear(year);
        AppSingletons.sleep(5);
        return db.update(v);
    }

    /** Launches the manifest's launcher activity and opens drawer item position. */
    protected void startMainAndOpen(int position) {
        // getLaunchIntentForPackage resolves the launcher entry through the package manager, so
        // MainActivity starts with the same intent a home-screen launch gives it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        mainController = Robolectric.buildActivity(MainActivity.class, launch).setup();
        main = mainController.get();
        ListView drawer = (ListView) main.getFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView();
        // The row view is the drawer's child at the same index. That matches the adapter position
        // only while the list is unscrolled and the row is laid out.
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        // Applies the fragment change at once, so container() already holds the chosen list.
        main.getFragmentManager().executePendingTransactions();
    }

    /** Runs the main looper until the condition holds (background loads post back to it). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Allows up to 500 rounds of a 10 ms sleep plus a main-looper idle, about 5 s in total,
        // before the final assertion fails.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            AppSingletons.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** The visible texts under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add nothing. Buttons and edit fields are TextView subclasses, so their
        // texts count as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // The walk is depth first, so a parent's text comes before its children's texts.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    protected View container() {
        return main.findViewById(R.id.container);
    }

    protected static Intent next(Activity activity) {
        // Returns null when nothing was started. Each call consumes one intent.
        return shadowOf(activity).getNextStartedActivity();
    }
}
