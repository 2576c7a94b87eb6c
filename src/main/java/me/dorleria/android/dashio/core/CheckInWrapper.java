/*
 * Carries a list of CheckIn results that nothing in the class sets, so getResults returns null
 * unless the list is filled from outside.
 */
package me.dorleria.android.dashio.core;

import java.util.List;

public class CheckInWrapper {
  private List<CheckIn> results;

  public List<CheckIn> getResults() {
    return results;
  }
}
