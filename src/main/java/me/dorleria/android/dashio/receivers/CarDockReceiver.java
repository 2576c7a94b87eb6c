package me.dorleria.android.dashio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import me.dorleria.android.dashio.BootstrapApplication;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.utils.TripUtils2;

/**
 * this class monitors the DOCK connection state.
 */
public class CarDockReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "hanx: "+CarDockReceiver.class.getSimpleName();

    public CarDockReceiver() {
    }

    /**
     * registerReceiver with a null receiver registers nothing and only returns the last sticky
     * dock intent. A missing dock extra gives -1, which is not UNDOCKED, so it counts as
     * docked.
     */
    public boolean isInCarDock(Context context) {

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_DOCK_EVENT);
        Intent currentIntent = context.registerReceiver(null, ifilter);

        int currentDockState = currentIntent.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);

        if (currentDockState != Intent.EXTRA_DOCK_STATE_UNDOCKED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Context appContext = BootstrapApplication.getInstance();
        if (appContext == null) {
            throw new RuntimeException("Context NULL");
        }

        // This only starts monitoring; undocking never stops it here.
        if (isInCarDock(appContext)) {
            TripUtils2.startDriveMonitoring(appContext, false, IntentConstants.ACTION_NONE);
        }

    }
}
