/*
 * Carries a list of User results that nothing in the class sets, so getResults returns null unless
 * the list is filled from outside.
 */
package me.dorleria.android.dashio.core;

import java.util.List;

public class UsersWrapper {
  private List<User> results;

  public List<User> getResults() {
    return results;
  }
}
