package me.dorleria.android.dashio.gui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

import me.dorleria.android.dashio.BootstrapApplication;
import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.utils.UnitUtils;

public class GarageListAdapter extends SingleTypeAdapter<VehicleEntry> {

    /**
     * Shared static instance. SimpleDateFormat is not thread-safe, so use it from one thread only.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMMM dd");

    /**
     * Create list adapter with given layout inflater and items
     *
     * @param inflater inflater to create View objects from layout resources
     * @param items    items to display in list
     */
    public GarageListAdapter(final LayoutInflater inflater, final List<VehicleEntry> items) {
        super(inflater, R.layout.garage_list_item);
        setItems(items);
    }

    /**
     * Create list adapter with given layout inflater and null items
     *
     * @param inflater inflater to create View objects from layout resources
     */
    public GarageListAdapter(final LayoutInflater inflater) {
        // Starts with null items.
        this(inflater, null);
    }

    @Override
    public long getItemId(final int position) {
        final String id = getItem(position).getInternalUniqueId();
        // The id is the hash of the internal id, so two different ids can collide. A null or empty
        // id falls back to super.getItemId.
        return !TextUtils.isEmpty(id) ? id.hashCode() : super.getItemId(position);
    }

    @Override
    protected int[] getChildViewIds() {
        // This order fixes the indices used by setText and getView: 0 title, 1 plate line, 2
        // odometer.
        return new int[]{R.id.title, R.id.vehicle_license_plate, R.id.odometer};
    }


    @Override
    protected void update(int position, VehicleEntry vehicleEntry) {
        // Resources come from the application context rather than from a row view.
        Context context = BootstrapApplication.getInstance();
        UnitUtils unitUtils = new UnitUtils(context);

        setText(0, context.getResources().getString(R.string.vehicle));
        // Example: plate "AB12", year 2010 and make "Other" give "AB12 2010 Other".
        setText(1, String.format("%s %d %s",
                vehicleEntry.getLicensePlate(),
                vehicleEntry.getYear(),
                vehicleEntry.getMake()));
        // If roundFromMeters returns 12345, this shows 12.3 followed by the short unit. The
        // default locale may render the decimal separator as a comma.
        setText(2,
                String.format("%.1f %s",
                        unitUtils.roundFromMeters(vehicleEntry.getOdometer()) / 1000.0,
                        unitUtils.getDistanceUnitShort()));

        getView(0, TextView.class).setTextColor(context.getResources().getColor(R.color.thisapp_yellow));

    }
}
