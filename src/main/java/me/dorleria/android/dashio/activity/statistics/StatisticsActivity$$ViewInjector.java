/*
 * Looks up the view with id progressBarSummary in the given source through the finder, casts it to
 * SmoothProgressBar and stores it in the activity's progressBarView field.
 */
package me.dorleria.android.dashio.activity.statistics;

import android.view.View;

import butterknife.Views;

/** A tool to inject view references from {@link butterknife.InjectView} annotations. */
public class StatisticsActivity$$ViewInjector {
  public static void inject(final Views.Finder finder, final me.dorleria.android.dashio.activity.statistics.StatisticsActivity target, Object source) {
    View view;
    view = finder.findById(source, me.dorleria.android.dashio.R.id.progressBarSummary);
    target.progressBarView = (fr.castorflex.android.smoothprogressbar.SmoothProgressBar) view;
  }
}
