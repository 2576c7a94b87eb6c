package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: the Google Maps API with SupportMapFragment.getMap() is not served by any package
 * registry (only later AndroidX-era versions are). The map keeps its markers, polylines, camera
 * (target and zoom) and info window adapter, but renders nothing: its view is a plain View.
 * Camera moves take effect at once; an animated move then reports that it finished.
 */
public final class GoogleMap {

    private static final float MAX_ZOOM = 21.0f;
    private static final int TILE_SIZE = 256;

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private LatLng cameraTarget = new LatLng(0.0, 0.0);
    private float cameraZoom = 2.0f;
    private InfoWindowAdapter infoWindowAdapter;
    private boolean myLocationEnabled;

    GoogleMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * The markers added so far, in the order added.
     */
    public List<Marker> getMarkers() {
        return markers;
    }

    /**
     * The lines added so far, in the order added.
     */
    public List<Polyline> getPolylines() {
        return polylines;
    }

    /**
     * Sets the adapter that makes the info windows of all markers of this map.
     */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            fit(update.bounds, update.padding);
        } else {
            cameraTarget = update.target;
            cameraZoom = Math.max(0.0f, Math.min(MAX_ZOOM, update.zoom));
        }
    }

    /**
     * Moves the camera like {@link #moveCamera(CameraUpdate)} (nothing is drawn, so the move is not
     * spread over the duration) and then calls the callback's onFinish, if there is a callback.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * Web Mercator fit: at zoom z the world is 256 * 2^z pixels wide.
     */
    private void fit(LatLngBounds bounds, int padding) {
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;
        double south = mercatorY(sw.latitude);
        double north = mercatorY(ne.latitude);
        cameraTarget = new LatLng(Math.toDegrees(Math.atan(Math.sinh((south + north) / 2.0))),
                (sw.longitude + ne.longitude) / 2.0);

        int width = Math.max(1, view.getWidth() - 2 * padding);
        int height = Math.max(1, view.getHeight() - 2 * padding);
        double lngFraction = (ne.longitude - sw.longitude) / 360.0;
        double latFraction = (north - south) / (2.0 * Math.PI);
        double zoom = MAX_ZOOM;
        if (lngFraction > 0.0) {
            zoom = Math.min(zoom, log2(width / (TILE_SIZE * lngFraction)));
        }
        if (latFraction > 0.0) {
            zoom = Math.min(zoom, log2(height / (TILE_SIZE * latFraction)));
        }
        cameraZoom = (float) Math.max(0.0, zoom);
    }

    private static double mercatorY(double latitude) {
        double radians = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
        return Math.log(Math.tan(Math.PI / 4.0 + radians / 2.0));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }

    /**
     * Makes the info window shown for a marker: getInfoWindow returns the whole window, or null
     * for the default frame filled with what getInfoContents returns.
     */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /**
     * Told when an animated camera move ends.
     */
    public interface CancelableCallback {
        void onFinish();
    }
}
