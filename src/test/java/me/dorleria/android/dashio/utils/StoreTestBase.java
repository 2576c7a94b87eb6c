package me.dorleria.android.dashio.utils;

import android.content.Context;
import android.os.SystemClock;

import java.lang.reflect.Field;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.jsondatabase.DatabaseHelper;
import me.dorleria.android.dashio.jsondatabase.JSONDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs under the app's own BootstrapApplication. The store's singletons outlive a test's
 * application and data directory, so they are dropped after each test.
 */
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
        DatabaseHelper helper = (DatabaseHelper) reset(DatabaseHelper.class, "sInstance");
        reset(JSONDatabase.class, "sInstance");
        reset(DatabaseUtils.class, "sInstance");
        helper.close();
    }

    private static Object reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }

    /** Entry ids hold their creation time, so entries of one type need distinct times. */
    protected static void tick() {
        SystemClock.sleep(5);
    }

    void setUnits(int distance, int volume, int consumption) {
        user.setDistanceUnit(context.getString(distance));
        user.setVolumeUnit(context.getString(volume));
        user.setFuelConsumptionUnit(context.getString(consumption));
        user.setCurrencyUnit("EUR");
        user = db.update(user);
    }

    void setKilometerLiter() {
        setUnits(R.string.kilometer, R.string.liter, R.string.volume_per_distance);
    }
}
