/*
 * Supplies VehicleEntry items to a spinner. The closed spinner and its open dropdown both go
 * through bindView and differ only in the platform layout passed in, so a vehicle reads the same
 * in either place.
 */
package me.dorleria.android.dashio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import me.dorleria.android.dashio.datamodel.VehicleEntry;

/**
 * Vehicles of the action bar dropdown, each shown as "plate make".
 */
public class VehicleMenuAdapter extends ArrayAdapter<VehicleEntry> {

    /**
     * @param context the action bar's themed context, so the rows match the bar
     */
    public VehicleMenuAdapter(Context context) {
        // Both view overrides inflate their own layout, so this resource is not what builds the
        // rows.
        super(context, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * A recycled view is reused as is and only its text changes. For plate AB-123 and make Opel
     * the row reads "AB-123 Opel", and a null make would show as "null".
     */
    private View bindView(int position, View convertView, ViewGroup parent, int layout) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        VehicleEntry vehicleEntry = getItem(position);
        view.setText(String.format("%s %s", vehicleEntry.getLicensePlate(), vehicleEntry.getMake()));
        return view;
    }
}
