package me.dorleria.android.dashio.core;

/**
 * Event signalling that the timer is paused.
 */
public class PauseTimerEvent {
  /**
   * Default constructor.
   */
  public PauseTimerEvent() {
  }
}
