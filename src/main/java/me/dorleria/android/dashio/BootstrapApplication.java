/*
 * Keeps one application-wide reference to itself and acts as a static event hub for vehicle, feed,
 * driving-event and trip-info notifications. Callers register with the add methods, and any code
 * can call a fire method, which walks the matching list and invokes each listener synchronously on
 * the calling thread, in registration order. The lists are static, so all instances share them and
 * they outlive any single instance. onCreate stores the singleton, then initializes the injector
 * with the root module and then analytics.
 */
package me.dorleria.android.dashio;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;

import com.quavavia.dashiosensor.DrivingEvent;
import com.quavavia.dashiosensor.TripInfoSignal;

import java.util.LinkedList;
import java.util.List;

import me.dorleria.android.dashio.misc.FeedListener;
import me.dorleria.android.dashio.misc.VehicleListener;
import me.dorleria.android.dashio.service.sensors.DrivingEventListener;
import me.dorleria.android.dashio.service.sensors.TripInfoEventListener;
import me.dorleria.android.dashio.utils.AnalyticsUtils;

/**
 * Android Bootstrap application.
 * <p>
 * Initializes the injector.
 */
public class BootstrapApplication extends Application {

    /* The singleton */
    private static BootstrapApplication instance;

    /**
     * Lists allow duplicates: a listener added twice is called twice per fire, and one remove call
     * drops only its first occurrence.
     */
    private static List<VehicleListener> vehicleListeners = new LinkedList<VehicleListener>();
    private static List<FeedListener> feedListener = new LinkedList<FeedListener>();
    private static List<DrivingEventListener> drivingEventListeners = new LinkedList<DrivingEventListener>();
    private static List<TripInfoEventListener> tripInfoEventListeners = new LinkedList<TripInfoEventListener>();

    public static void addVehicleListener(VehicleListener listener) {
        vehicleListeners.add(listener);
    }

    public static void removeVehicleListener(VehicleListener listener) {
        vehicleListeners.remove(listener);
    }

    /**
     * Vehicle listeners get two distinct callbacks from this same list: this one for selection
     * changes, and fireVehiclesUpdated for list changes.
     */
    public static void fireVehicleSelected() {
        for (VehicleListener listener : vehicleListeners) {
            listener.onVehicleSelectionChanged();
        }
    }

    public static void fireFeedUpdated() {
        for (FeedListener listener : feedListener) {
            listener.onFeedUpdated();
        }
    }

    public static void addFeedUpdatedListener(FeedListener listener) {
        feedListener.add(listener);
    }

    public static void removeFeedUpdatedListener(FeedListener listener) {
        feedListener.remove(listener);
    }

    public static void fireVehiclesUpdated() {
        for (VehicleListener listener : vehicleListeners) {
            listener.onVehicleListChanged();
        }
    }

    public static void addDrivingEventListener(DrivingEventListener listener) {
        drivingEventListeners.add(listener);
    }

    public static void removeDrivingEventListener(DrivingEventListener listener) {
        drivingEventListeners.remove(listener);
    }

    public static void fireDrivingEvent(DrivingEvent drivingEvent) {
        for (DrivingEventListener listener : drivingEventListeners) {
            listener.onDrivingEvent(drivingEvent);
        }
    }

    public static void addTripInfoEventListener(TripInfoEventListener listener) {
        tripInfoEventListeners.add(listener);
    }

    public static void removeTripInfoEventListener(TripInfoEventListener listener) {
        tripInfoEventListeners.remove(listener);
    }

    public static void fireTripInfoEvent(TripInfoSignal tripInfoSignal) {
        for (TripInfoEventListener listener : tripInfoEventListeners) {
            listener.onTripInfoEvent(tripInfoSignal);
        }
    }

    public BootstrapApplication() {
    }

    /**
     * Attaches the given context directly without running onCreate, so an instance built this way
     * does not set the singleton or initialize the injector.
     */
    public BootstrapApplication(Context context) {
        attachBaseContext(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before initialization, so getInstance returns this instance even if injector or
        // analytics setup throws.
        instance = this;

        Injector.init(getRootModule(), this);

        AnalyticsUtils.init(this);
    }

    private Object getRootModule() {
        return new RootModule();
    }

    public BootstrapApplication(Instrumentation instrumentation) {
        attachBaseContext(instrumentation.getTargetContext());
    }

    /**
     * Returns null until onCreate has run on some instance.
     */
    public static BootstrapApplication getInstance() {
        return instance;
    }
}
