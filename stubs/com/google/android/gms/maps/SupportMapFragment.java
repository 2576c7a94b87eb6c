package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in: part of the {@link GoogleMap} stand-in: a support-library fragment holding a map. Its
 * view is a plain View; the map exists once the view is created (as for a fragment in a layout).
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        map = new GoogleMap(view);
        return view;
    }

    /**
     * Returns the map, or null while the fragment has no view yet.
     */
    public final GoogleMap getMap() {
        return map;
    }
}
