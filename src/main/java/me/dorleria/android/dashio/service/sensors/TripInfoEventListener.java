/*
 * Callback interface handing a TripInfoSignal to implementers of onTripInfoEvent.
 */
package me.dorleria.android.dashio.service.sensors;

import com.quavavia.dashiosensor.TripInfoSignal;

public interface TripInfoEventListener {
    public void onTripInfoEvent(TripInfoSignal tripInfoEvent);
}
