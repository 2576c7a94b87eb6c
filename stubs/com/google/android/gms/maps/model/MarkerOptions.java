package com.google.android.gms.maps.model;

/**
 * Stand-in: part of the {@link com.google.android.gms.maps.GoogleMap} stand-in: the position and
 * title of a marker to add to a map.
 */
public final class MarkerOptions {

    LatLng position;
    String title;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
