/*
 * Builds garage list rows for VehicleEntry items. A recycled view is reused, or garage_list_item
 * is inflated, and then the title, plate line and odometer line are filled from the item at the
 * position. A UnitUtils built from the activity on each bind supplies the distance conversion and
 * the short unit label.
 */
package me.dorleria.android.dashio.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.utils.UnitUtils;

/**
 * Garage rows: the "Vehicle" label, "plate year make" and the odometer in the user's distance
 * unit, as gui.GarageListAdapter shows them.
 */
public class VehicleListAdapter extends ArrayAdapter<VehicleEntry> {

    private final Activity activity;

    public VehicleListAdapter(Activity activity, int resource) {
        super(activity, resource);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.garage_list_item, parent, false);
        }
        // The plate line uses "%s %d %s", so plate AB-123, year 2012 and make Opel read "AB-123
        // 2012 Opel". The odometer line is the rounded value divided by 1000.0 with one decimal,
        // so 12345 shows as 12.3 (decimal mark per default locale), followed by the unit label.
        VehicleEntry vehicleEntry = getItem(position);
        UnitUtils unitUtils = new UnitUtils(activity);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.vehicle);
        title.setTextColor(activity.getResources().getColor(R.color.thisapp_yellow));
        ((TextView) view.findViewById(R.id.vehicle_license_plate)).setText(String.format("%s %d %s",
                vehicleEntry.getLicensePlate(),
                vehicleEntry.getYear(),
                vehicleEntry.getMake()));
        ((TextView) view.findViewById(R.id.odometer)).setText(String.format("%.1f %s",
                unitUtils.roundFromMeters(vehicleEntry.getOdometer()) / 1000.0,
                unitUtils.getDistanceUnitShort()));
        return view;
    }
}
