package me.dorleria.android.dashio.core;

/**
 * Event signalling that the timer is stopped.
 */
public class StopTimerEvent {
  /**
   * Default constructor.
   */
  public StopTimerEvent() {
  }
}
