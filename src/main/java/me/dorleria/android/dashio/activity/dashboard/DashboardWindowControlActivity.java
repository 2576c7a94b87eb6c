/*
 * Runs when the dashboard notification is tapped. It stops the current trip and, if a trip was
 * running, opens the trip editor on it. It then finishes at once, so it never sets a layout.
 */
package me.dorleria.android.dashio.activity.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import me.dorleria.android.dashio.activity.trips.CardTripEditActivity;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.TripUtils2;

public class DashboardWindowControlActivity extends Activity {
    private static final String LOG_TAG = "devlog: " + DashboardWindowControlActivity.class.getSimpleName();

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // The editor opens only when stopTrip reports that a trip was running; otherwise the
        // activity just finishes.
        boolean activeTripWasStopped = TripUtils2.stopTrip( this );
        if( activeTripWasStopped ) {
            DatabaseUtils databaseUtils = DatabaseUtils.getInstance( this );
            TripEntry tripEntry = databaseUtils.getTripEntryFromId( CurrentEntryUtils.getCurrentTripId( this ) );

            // create and startup a trip edit activity
            Intent incomingIntent = new Intent( this, CardTripEditActivity.class );
            incomingIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            incomingIntent.putExtra( "action", IntentConstants.ACTION_EDIT );
            // The editor finds the trip by its internal unique id, taken from the entry whose id
            // is the current trip id.
            incomingIntent.putExtra( "uniqueId", tripEntry.getInternalUniqueId() );
            startActivity( incomingIntent );
        }

        finish();
    }
}
