/*
 * Base class for tests against the app's store. Before each test it takes the DatabaseUtils
 * instance for the Robolectric application and creates a user and a vehicle there, leaving all
 * four in protected fields for subclasses. setUnits stores the user's unit choices, and
 * setKilometerLiter is the kilometer, liter and volume-per-distance preset.
 */
package me.dorleria.android.dashio.utils;

import android.content.Context;

import me.dorleria.android.dashio.AppSingletons;
import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs under the app's own BootstrapApplication; the store's singletons are dropped after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTestBase {
    protected Context context;
    protected DatabaseUtils db;
    protected UserEntry user;
    protected VehicleEntry vehicle;

    @Before
    public void setUpStore() {
        context = RuntimeEnvironment.getApplication();
        db = DatabaseUtils.getInstance(context);
        user = db.createUser("ann@example.com", "u1");
        vehicle = db.createVehicle();
    }

    @After
    public void resetStore() throws Exception {
        AppSingletons.reset();
    }

    /** Entry ids hold their creation time, so entries of one type need distinct times. */
    protected static void tick() {
        AppSingletons.sleep(5);
    }

    void setUnits(int distance, int volume, int consumption) {
        // Units are stored as the text of their string resources, and setUnits always sets the
        // currency to EUR.
        user.setDistanceUnit(context.getString(distance));
        user.setVolumeUnit(context.getString(volume));
        user.setFuelConsumptionUnit(context.getString(consumption));
        user.setCurrencyUnit("EUR");
        // Keeps what update returns, so later reads of user see the stored entry.
        user = db.update(user);
    }

    void setKilometerLiter() {
        setUnits(R.string.kilometer, R.string.liter, R.string.volume_per_distance);
    }
}
