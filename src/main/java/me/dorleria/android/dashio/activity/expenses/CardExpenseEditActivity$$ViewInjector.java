package me.dorleria.android.dashio.activity.expenses;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Views;

import me.dorleria.android.dashio.R;

/**
 * Views.inject finds this class through the $$ViewInjector suffix on the activity's name. It
 * assigns the activity's protected fields directly, which works because both classes share a
 * package.
 */
public class CardExpenseEditActivity$$ViewInjector
{
    public static void inject(Views.Finder finder, CardExpenseEditActivity target, Object source)
    {
        // expenseDateView field of target class, field type RelativeLayout, finder findById
        View dateView = finder.findById(source, R.id.expenseDateView);

        // Each cast assumes the layout's view with this id is a RelativeLayout. Any other view
        // type throws ClassCastException.
        target.expenseDateView = (RelativeLayout) dateView;

        // expenseTimeView field of target class, field type RelativeLayout, finder findById
        View timeView = finder.findById(source, R.id.expenseTimeView);

        target.expenseTimeView = (RelativeLayout) timeView;

        // costView field of target class, field type RelativeLayout, finder findById
        View costView = finder.findById(source, R.id.costView);

        target.costView = (RelativeLayout) costView;

        // odometerView field of target class, field type RelativeLayout, finder findById
        View odometerView = finder.findById(source, R.id.odometerView);

        target.odometerView = (RelativeLayout) odometerView;

        // vendorView field of target class, field type RelativeLayout, finder findById
        View vendorView = finder.findById(source, R.id.vendorView);

        target.vendorView = (RelativeLayout) vendorView;

        // notesView field of target class, field type RelativeLayout, finder findById
        View notesView = finder.findById(source, R.id.notesView);

        target.notesView = (RelativeLayout) notesView;
    }
}
