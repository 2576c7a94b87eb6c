/*
 * Serializable holder of view and people counts whose setters return this so calls chain: new
 * ViewSummary().setViews(10).setPeople(3) holds 10 views and 3 people.
 */
package me.dorleria.android.dashio.core;

import java.io.Serializable;

public class ViewSummary implements Serializable{
  private static final long serialVersionUID = 1916316095553659715L;
  private long views;
  private long people;

  public long getPeople() {
    return people;
  }

  public ViewSummary setPeople(long people) {
    this.people = people;
    return this;
  }

  public long getViews() {
    return views;
  }

  public ViewSummary setViews(long views) {
    this.views = views;
    return this;
  }
}
