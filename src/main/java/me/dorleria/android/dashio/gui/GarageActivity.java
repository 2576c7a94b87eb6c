/*
 * Looks up a vehicle through DatabaseUtils by the id passed in the launching intent. If one is
 * found, it fills garage_list_item with the title, the plate line and the odometer line and uses
 * the plate as the screen title.
 */
package me.dorleria.android.dashio.gui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.UnitUtils;

/**
 * Shows one vehicle, given by its internal id under the extra key getString(R.string.vehicle),
 * in the row form of GarageListAdapter. An unknown id finishes the screen.
 */
public class GarageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra yields a null id, which is passed to the lookup as is.
        String vehicleId = getIntent().getStringExtra(getString(R.string.vehicle));
        VehicleEntry vehicleEntry = DatabaseUtils.getInstance(this).getVehicleEntryFromId(vehicleId);
        if (vehicleEntry == null) {
            finish();
            // finish() does not stop onCreate, so the return is what keeps the view code below
            // from running with a null vehicle.
            return;
        }

        setContentView(R.layout.garage_list_item);
        setTitle(vehicleEntry.getLicensePlate());
        UnitUtils unitUtils = new UnitUtils(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.vehicle);
        ((TextView) findViewById(R.id.vehicle_license_plate)).setText(String.format("%s %d %s",
                vehicleEntry.getLicensePlate(),
                vehicleEntry.getYear(),
                vehicleEntry.getMake()));
        ((TextView) findViewById(R.id.odometer)).setText(String.format("%.1f %s",
                unitUtils.roundFromMeters(vehicleEntry.getOdometer()) / 1000.0,
                unitUtils.getDistanceUnitShort()));
    }
}
