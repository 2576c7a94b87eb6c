/*
 * Starts drive monitoring when any Bluetooth ACL link comes up. Monitoring stops when a link drops
 * or a disconnect is requested, and other actions are ignored. The device in the intent is never
 * checked, so any paired device triggers it.
 */
package me.dorleria.android.dashio.receivers;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.dorleria.android.dashio.BootstrapApplication;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.utils.TripUtils2;

/**
 * this class monitors the BLUETOOTH connection state.
 */
public class BluetoothConnectionChangeReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "hanx: "+CarDockReceiver.class.getSimpleName();

    public BluetoothConnectionChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The application instance is used instead of the broadcast context. A missing instance
        // fails with a RuntimeException rather than handing null to TripUtils2.
        Context appContext = BootstrapApplication.getInstance();
        if (appContext == null) {
            throw new RuntimeException("Context NULL");
        }

        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
            TripUtils2.startDriveMonitoring(appContext, false, IntentConstants.ACTION_NONE);
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
            TripUtils2.stopDriveMonitoring(appContext);
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(intent.getAction())) {
            TripUtils2.stopDriveMonitoring(appContext);
        }

    }
}
