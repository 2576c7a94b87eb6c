/*
 * Callback interface handing a DrivingEvent to implementers of onDrivingEvent.
 */
package me.dorleria.android.dashio.service.sensors;

import com.quavavia.dashiosensor.DrivingEvent;

public interface DrivingEventListener {
    public void onDrivingEvent(DrivingEvent driveEvent);
}
