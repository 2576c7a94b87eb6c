package me.dorleria.android.dashio.core;

/**
 * Event signalling that the timer is resumed.
 */
public class ResumeTimerEvent {
  /**
   * Default constructor.
   */
  public ResumeTimerEvent() {
  }
}
