package me.dorleria.android.dashio.activity.trips;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import me.dorleria.android.dashio.R;

/**
 * Info window contents for the driving event markers of MapReviewActivity. An event marker
 * carries only its title, so the popup shows the title and leaves the other fields empty.
 */
class DrivingEventPopupAdapter implements GoogleMap.InfoWindowAdapter {

    LayoutInflater inflater=null;

    DrivingEventPopupAdapter(LayoutInflater inflater) {
        this.inflater=inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default window frame and fills it from getInfoContents.
        return(null);
    }

    @Override
    public View getInfoContents(Marker marker) {
        View popup=inflater.inflate(R.layout.map_review_popup, null);

        TextView tv=(TextView)popup.findViewById(R.id.title);
        tv.setText(marker.getTitle());

        return(popup);
    }
}
