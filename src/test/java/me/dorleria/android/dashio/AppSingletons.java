package me.dorleria.android.dashio;

import android.os.AsyncTask;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import me.dorleria.android.dashio.jsondatabase.DatabaseHelper;
import me.dorleria.android.dashio.jsondatabase.JSONDatabase;
import me.dorleria.android.dashio.util.SafeAsyncTask;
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
        // background work a test started must not write into the next test's store
        // (SafeAsyncTask's pool, and AsyncTask's, which runs the lists' loaders)
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) get(SafeAsyncTask.class, "DEFAULT_EXECUTOR");
        ThreadPoolExecutor loaders = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // (queued tasks too: a task that starts after the reset would write into the next store)
        for (int i = 0; i < 1000 && pending(tasks) + pending(loaders) > 0; i++) {
            Thread.sleep(10);
        }
        // activities a test left resumed stay in the application's static listener lists
        for (String name : new String[] {"vehicleListeners", "feedListener", "drivingEventListeners",
                "tripInfoEventListeners"}) {
            ((List<?>) get(BootstrapApplication.class, name)).clear();
        }
        DatabaseHelper helper = (DatabaseHelper) reset(DatabaseHelper.class, "sInstance");
        reset(JSONDatabase.class, "sInstance");
        reset(DatabaseUtils.class, "sInstance");
        if (helper != null) {
            helper.close();
        }
        // a recording left open by a test would keep its listener and file into the next
        DashioSensorProvider.getInstance().stop();
    }

    /**
     * Waits in real time: Robolectric's SystemClock.sleep only moves its own clock, while entry
     * ids and update stamps, and the app's background threads, run on the real one.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long pending(ThreadPoolExecutor executor) {
        return executor.getTaskCount() - executor.getCompletedTaskCount();
    }

    private static Object reset(Class<?> type, String name) throws Exception {
        Object old = field(type, name).get(null);
        field(type, name).set(null, null);
        return old;
    }

    private static Object get(Class<?> type, String name) throws Exception {
        return field(type, name).get(null);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
