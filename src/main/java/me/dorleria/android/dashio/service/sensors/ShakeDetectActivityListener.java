/*
 * Abstract callback whose subclasses supply what shakeDetected() does.
 */
package me.dorleria.android.dashio.service.sensors;

public abstract class ShakeDetectActivityListener {
    public abstract void shakeDetected();
}
