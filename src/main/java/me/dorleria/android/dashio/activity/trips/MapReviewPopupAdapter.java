/*
 * Builds the info popup for markers on the trip map. getInfoWindow returns null, so the map keeps
 * its default frame and asks getInfoContents for the body. Each call reloads the current trip from
 * the database using the id MapReviewActivity stored, inflates map_review_popup and fills in
 * title, location, time and odometer. It uses arrival data when the marker title equals the
 * arrival_location string and departure data for any other title.
 */
package me.dorleria.android.dashio.activity.trips;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.UnitUtils;

class MapReviewPopupAdapter implements GoogleMap.InfoWindowAdapter {

    LayoutInflater inflater=null;
    private Context mContext;

    /**
     * The context for resources and database lookups comes from the inflater.
     */
    MapReviewPopupAdapter(LayoutInflater inflater) {
        this.inflater=inflater;
        this.mContext=inflater.getContext();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return(null);
    }

    @Override
    public View getInfoContents(Marker marker) {

        UnitUtils unitUtils = new UnitUtils(mContext);
        DatabaseUtils databaseUtils = DatabaseUtils.getInstance(mContext);
        // Looked up again for each popup, so it shows what the database holds when the marker is
        // tapped.
        TripEntry tripEntry = databaseUtils.getTripEntryFromId(CurrentEntryUtils.getCurrentTripId(mContext));

        TextView tv;
        SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM yyyy");
        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");

        // Inflated without a parent, because the map places the returned view itself.
        View popup=inflater.inflate(R.layout.map_review_popup, null);

        tv=(TextView)popup.findViewById(R.id.title);
        tv.setText(marker.getTitle());

        Date date = new Date();

        // The title match ignores case; the departure marker and event markers both fall into the
        // else branch.
        if (marker.getTitle().equalsIgnoreCase(mContext.getResources().getString(R.string.arrival_location))) {
            tv=(TextView)popup.findViewById(R.id.location);
            tv.setText(tripEntry.getArrivalLocation());

            date.setTime(tripEntry.getEventTimestampEnd());
            tv=(TextView)popup.findViewById(R.id.time);
            // The date pattern "d MMM yyyy" is followed by a 24-hour "HH:mm" time, separated by
            // one space.
            tv.setText(String.format("%s", String.format("%s %s", dateFormatter.format(date), timeFormatter.format(date))));

            tv=(TextView)popup.findViewById(R.id.odometer);
            // The converted value is divided by 1000 and printed with one decimal, so a converted
            // 12345 shows as 12.3 after the odometer label.
            tv.setText(String.format("%s %.1f", mContext.getResources().getString(R.string.odometer), (double) unitUtils.convertFromMeters(tripEntry.getArrivalOdometer())/1000.0));
        }
        else {
            tv=(TextView)popup.findViewById(R.id.location);
            tv.setText(tripEntry.getDepartureLocation());

            date.setTime(tripEntry.getEventTimestampStart());
            tv=(TextView)popup.findViewById(R.id.time);
            tv.setText(String.format("%s", String.format("%s %s", dateFormatter.format(date), timeFormatter.format(date))));

            tv=(TextView)popup.findViewById(R.id.odometer);
            tv.setText(String.format("%s %.1f", mContext.getResources().getString(R.string.odometer), (double) unitUtils.convertFromMeters(tripEntry.getDepartureOdometer())/1000.0));
        }

        return(popup);
    }
}
