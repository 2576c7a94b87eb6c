package me.dorleria.android.dashio.misc;

/**
 * A callback for changes of the vehicle list and of the selected vehicle
 */
public interface VehicleListener {

    /**
     * List changes and selection changes arrive through separate callbacks.
     */
    void onVehicleListChanged();

    void onVehicleSelectionChanged();

}
