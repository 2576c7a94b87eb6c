package com.google.android.gms.maps.model;

/**
 * Stand-in: part of the {@link com.google.android.gms.maps.GoogleMap} stand-in: a marker on a map,
 * made from {@link MarkerOptions}.
 */
public final class Marker {

    private final LatLng position;
    private final String title;

    /**
     * Made by the map when the options are added to it.
     */
    public Marker(MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position");
        }
        this.position = options.position;
        this.title = options.title;
    }

    public String getTitle() {
        return title;
    }
}
