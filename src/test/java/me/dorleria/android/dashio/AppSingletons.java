package me.dorleria.android.dashio;

import java.lang.reflect.Field;

import me.dorleria.android.dashio.jsondatabase.DatabaseHelper;
import me.dorleria.android.dashio.jsondatabase.JSONDatabase;
import me.dorleria.android.dashio.service.sensors.DashioSensorProvider;
import me.dorleria.android.dashio.utils.DatabaseUtils;

/**
 * The store's singletons outlive a test's application and data directory (Robolectric keeps the
 * classes loaded between tests), so tests drop them after each run.
 */
public final class AppSingletons {

    private AppSingletons() {
    }

    public static void reset() throws Exception {
        DatabaseHelper helper = (DatabaseHelper) reset(DatabaseHelper.class, "sInstance");
        reset(JSONDatabase.class, "sInstance");
        reset(DatabaseUtils.class, "sInstance");
        if (helper != null) {
            helper.close();
        }
        // a recording left open by a test would keep its listener and file into the next
        DashioSensorProvider.getInstance().stop();
    }

    private static Object reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }
}
