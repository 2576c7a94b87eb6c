/*
 * Reacts to power connection broadcasts by reading the current charging state rather than the
 * intent action. Charging starts drive monitoring and anything else stops it, so a connect or a
 * disconnect broadcast leads to the same decision.
 */
package me.dorleria.android.dashio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.dorleria.android.dashio.BootstrapApplication;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.utils.PowerUtils;
import me.dorleria.android.dashio.utils.TripUtils2;

/**
 * this class monitors the POWER connection state.
 */
public class PowerConnectedChangeReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "hanx: "+PowerConnectedChangeReceiver.class.getSimpleName();

    public PowerConnectedChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The application instance is used because monitoring outlives this short broadcast. A
        // missing instance throws instead of continuing.
        Context appContext = BootstrapApplication.getInstance();
        if (appContext == null) {
            throw new RuntimeException("Context NULL");
        }

        // The intent is never inspected, so a late or repeated broadcast still acts on the state
        // at this moment.
        if (PowerUtils.isCharging(appContext)) {
            TripUtils2.startDriveMonitoring(appContext, false, IntentConstants.ACTION_NONE);
        } else {
            TripUtils2.stopDriveMonitoring(appContext);
        }

    }
}
