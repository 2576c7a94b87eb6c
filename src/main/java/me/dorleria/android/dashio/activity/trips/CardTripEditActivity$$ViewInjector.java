/*
 * Binds each view field of CardTripEditActivity to the view with the matching layout id. Each view
 * is looked up through the finder in the given source and cast to the field's declared type. The
 * assignments are independent of one another. They run when CardTripEditActivity's setContentView
 * override calls Views.inject, so the fields are set right after the layout is inflated.
 */
package me.dorleria.android.dashio.activity.trips;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Views;

import com.daimajia.numberprogressbar.NumberProgressBar;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import me.dorleria.android.dashio.R;

public class CardTripEditActivity$$ViewInjector {
  /**
   * source is what the finder searches, and target receives the views. If a view in the layout has
   * a different type from its field, the cast throws ClassCastException, so the layout's view
   * types must match the field types.
   */
  public static void inject(Views.Finder finder, CardTripEditActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.tripTypeView);
    target.tripTypeView = (RelativeLayout) view;
    view = finder.findById(source, R.id.departureDateView);
    target.departureDateView = (RelativeLayout) view;
    view = finder.findById(source, R.id.arrivalDateView);
    target.arrivalDateView = (RelativeLayout) view;
    view = finder.findById(source, R.id.arrivalLocationView);
    target.arrivalLocationView = (RelativeLayout) view;
    view = finder.findById(source, R.id.arrivalTimeView);
    target.arrivalTimeView = (RelativeLayout) view;
    view = finder.findById(source, R.id.arrivalOdometerView);
    target.arrivalOdometerView = (RelativeLayout) view;
    view = finder.findById(source, R.id.departureLocationView);
    target.departureLocationView = (RelativeLayout) view;
    view = finder.findById(source, R.id.departureTimeView);
    target.departureTimeView = (RelativeLayout) view;
    view = finder.findById(source, R.id.departureOdometerView);
    target.departureOdometerView = (RelativeLayout) view;
    view = finder.findById(source, R.id.notesView);
    target.notesView = (RelativeLayout) view;
    view = finder.findById(source, R.id.distanceView);
    target.distanceView = (RelativeLayout) view;
    view = finder.findById(source, R.id.durationView);
    target.durationView = (RelativeLayout) view;
    view = finder.findById(source, R.id.averageSpeedView);
    target.averageSpeedView = (RelativeLayout) view;
    // The layout id progressBar fills the field progressBarView, the only field whose name differs
    // from its id.
    view = finder.findById(source, R.id.progressBar);
    target.progressBarView = (SmoothProgressBar) view;
    // tripSummaryView is a LinearLayout and totalSmoothnessValueBar is a NumberProgressBar; every
    // other field except progressBarView is a RelativeLayout.
    view = finder.findById(source, R.id.tripSummaryView);
    target.tripSummaryView = (LinearLayout) view;
    view = finder.findById(source, R.id.mapView);
    target.mapView = (RelativeLayout) view;
    view = finder.findById(source, R.id.averageMovingSpeedView);
    target.averageMovingSpeedView = (RelativeLayout) view;
    view = finder.findById(source, R.id.topSpeedView);
    target.topSpeedView = (RelativeLayout) view;
    view = finder.findById(source, R.id.peakAccelerationView);
    target.peakAccelerationView = (RelativeLayout) view;
    view = finder.findById(source, R.id.peakDecelerationView);
    target.peakDecelerationView = (RelativeLayout) view;
    view = finder.findById(source, R.id.totalSmoothnessValueView);
    target.totalSmoothnessValueView = (RelativeLayout) view;
    view = finder.findById(source, R.id.accelerationSmoothnessValueView);
    target.accelerationSmoothnessValueView = (RelativeLayout) view;
    view = finder.findById(source, R.id.curveSmoothnessValueView);
    target.curveSmoothnessValueView = (RelativeLayout) view;
    view = finder.findById(source, R.id.totalSmoothnessValueBar);
    target.totalSmoothnessValueBar = (NumberProgressBar) view;
  }
}
