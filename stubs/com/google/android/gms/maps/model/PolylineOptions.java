package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in: part of the {@link com.google.android.gms.maps.GoogleMap} stand-in: the points, width,
 * color and geodesic flag of a line to add to a map.
 */
public final class PolylineOptions {

    final List<LatLng> points = new ArrayList<LatLng>();
    float width = 10.0f;
    int color = 0xff000000;
    boolean geodesic;

    public PolylineOptions() {
    }

    public PolylineOptions add(LatLng... points) {
        Collections.addAll(this.points, points);
        return this;
    }

    /**
     * @param width width in screen pixels
     */
    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    /**
     * @param color ARGB color
     */
    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }
}
