/*
 * Binds the progress bar for the trip map screen: the finder looks up the view with the
 * progressBar id in the source and stores it, cast, in the activity's progressBarView field.
 */
package me.dorleria.android.dashio.activity.trips;

import android.view.View;

import butterknife.Views;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import me.dorleria.android.dashio.R;

public class MapReviewActivity$$ViewInjector {
    public static void inject(Views.Finder finder, final me.dorleria.android.dashio.activity.trips.MapReviewActivity target, Object source) {
        View view;
        view = finder.findById(source, R.id.progressBar);
        target.progressBarView = (fr.castorflex.android.smoothprogressbar.SmoothProgressBar) view;
    }
}
