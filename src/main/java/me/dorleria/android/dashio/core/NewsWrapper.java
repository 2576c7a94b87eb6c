/*
 * Carries a list of News results that nothing in the class sets, so getResults returns null unless
 * the list is filled from outside.
 */
package me.dorleria.android.dashio.core;

import java.util.List;

public class NewsWrapper {
  private List<News> results;

  public List<News> getResults() {
    return results;
  }
}
