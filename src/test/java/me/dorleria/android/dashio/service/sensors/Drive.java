package me.dorleria.android.dashio.service.sensors;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Test input for the driving jobs: GPS fixes a second apart, fed through the shadow
 * LocationManager while the clock advances, and the service the app asked to start.
 */
public final class Drive {

    private Drive() {
    }

    /** Turns GPS on and grants the location permission. */
    public static LocationManager gpsOn(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    /** A valid fix number i (one second apart, heading north-east) at the given speed. */
    public static Location fix(int i, float speed) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setTime(1500000000000L + i * 1000L);
        loc.setLatitude(48.1 + i * 0.0001);
        loc.setLongitude(11.5);
        loc.setAltitude(520);
        loc.setSpeed(speed);
        loc.setBearing(10);
        loc.setAccuracy(5);
        return loc;
    }

    /** Delivers the fixes one second apart. */
    public static void feed(LocationManager lm, Location... fixes) {
        for (Location loc : fixes) {
            shadowOf(lm).simulateLocation(loc);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Creates and starts the next service the app asked to start; it must be of the given class. */
    public static <T extends android.app.Service> ServiceController<T> startNext(Application app, Class<T> cls) {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected a start of " + cls.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }
}
