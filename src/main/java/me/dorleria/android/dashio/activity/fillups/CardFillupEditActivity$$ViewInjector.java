/*
 * Binds the fill-up edit screen's eleven card containers: for each view id it looks the view up in
 * source through the given finder and stores it, cast to RelativeLayout, in the field of the same
 * name on the target activity.
 */
package me.dorleria.android.dashio.activity.fillups;

import android.view.View;

import butterknife.Views;

public class CardFillupEditActivity$$ViewInjector {
  /**
   * Reached through butterknife's Views.inject, which the activity calls from its setContentView
   * override, so the layout must already be set; a view of another type under any of these ids
   * makes its cast throw ClassCastException.
   */
  public static void inject(Views.Finder finder, final me.dorleria.android.dashio.activity.fillups.CardFillupEditActivity target, Object source) {
    View view;
    view = finder.findById(source, me.dorleria.android.dashio.R.id.expenseDateView);
    target.expenseDateView = (android.widget.RelativeLayout) view;
    view = finder.findById(source, me.dorleria.android.dashio.R.id.expenseTimeView);
    target.expenseTimeView = (android.widget.RelativeLayout) view;
    view = finder.findById(source, me.dorleria.android.dashio.R.id.costView);
    target.costView = (android.widget.RelativeLayout) view;
    view = finder.findById(source, me.dorleria.android.dashio.R.id.volumeView);
    target.volumeView = (android.widget.RelativeLayout) view;
    view = finder.findById(source, me.dorleria.android.dashio.R.id.odometerView);
    target.odometerView = (android.widget.RelativeLayout) view;
    view = finder.findById(source, me.dorleria.android.dashio.R.id.completeFillupView);
    target.completeFillupView = (android.widget.RelativeLayout) view;
    view = finder.findById(source, me.dorleria.android.dashio.R.id.missedFillupView);
    target.missedFillupView = (android.widget.RelativeLayout) view;
    view = finder.findById(source, me.dorleria.android.dashio.R.id.vendorView);
    target.vendorView = (android.widget.RelativeLayout) view;
    view = finder.findById(source, me.dorleria.android.dashio.R.id.notesView);
    target.notesView = (android.widget.RelativeLayout) view;
    view = finder.findById(source, me.dorleria.android.dashio.R.id.priceView);
    target.priceView = (android.widget.RelativeLayout) view;
    view = finder.findById(source, me.dorleria.android.dashio.R.id.fuelConsumptionView);
    target.fuelConsumptionView = (android.widget.RelativeLayout) view;
  }
}
