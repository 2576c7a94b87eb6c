/*
 * Decides whether the device may use the network for syncing by combining Android connectivity
 * state with the user's sync setting. hasConditionalNetworkAccess needs an active connection from
 * hasNetworkAccess. It then accepts any connection type when the user's condition matches the
 * wifi_or_mobile string resource, and otherwise requires hasWifiAccess. The context lives in a
 * static field set by the constructor, so the most recently built instance's context is used by
 * all.
 */
package me.dorleria.android.dashio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.UserEntry;

public final class NetworkUtils {

    private static final String LOG_TAG = "hanx: " + NetworkUtils.class.getSimpleName();

    private static Context mContext;

    public NetworkUtils(Context context) {
        mContext = context;
    }

    public boolean hasConditionalNetworkAccess() {
        boolean conditionalNetworkAccess = false;

        if (hasNetworkAccess()) {
            DatabaseUtils databaseUtils = DatabaseUtils.getInstance(mContext);
            UserEntry userEntry = databaseUtils.getUserEntry();

            // The match ignores case, and any other stored condition falls through to the Wi-Fi
            // check.
            if (userEntry.getSyncCondition().equalsIgnoreCase(
                    mContext.getResources().getString(R.string.wifi_or_mobile))) {
                conditionalNetworkAccess = true;
            } else if (hasWifiAccess()) {
                conditionalNetworkAccess = true;
            }
        }

        return conditionalNetworkAccess;
    }

    public boolean hasNetworkAccess() {
        ConnectivityManager connMgr = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which is why null is
        // checked before isConnected.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    public boolean hasWifiAccess() {
        ConnectivityManager connMgr = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Queries the Wi-Fi network specifically, so this returns false while only a mobile
        // connection is up.
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return(networkInfo != null && networkInfo.isConnected());
    }
}
