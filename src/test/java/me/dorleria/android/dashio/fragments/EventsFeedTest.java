/*
 * Covers the events list on the main screen. One test checks that the current vehicle's entries
 * appear newest first below a header row, and that tapping one starts the matching card editor.
 * The other starts from an empty feed and walks through the add dialog, a manual refresh, and the
 * vehicle dropdown that appears once a second vehicle has events. start() waits for loading before
 * the list is read. types() reduces the adapter to a space-separated string of entry types, so
 * order and content fit in one assert.
 */
package me.dorleria.android.dashio.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import me.dorleria.android.dashio.PastFirstRunBase;
import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.fillups.CardFillupEditActivity;
import me.dorleria.android.dashio.activity.trips.CardTripEditActivity;
import me.dorleria.android.dashio.datamodel.FillupExpenseEntry;
import me.dorleria.android.dashio.datamodel.GenericExpenseEntry;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.jsondatabase.JSONEntity;
import me.dorleria.android.dashio.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EventsFeedTest extends PastFirstRunBase {

    /**
     * One hour in milliseconds: 3600 × 1000 = 3,600,000.
     */
    private static final long HOUR = 3600 * 1000L;

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    private static EventsListFragment feed(MainActivity main) {
        return (EventsListFragment) main.getFragmentManager().findFragmentById(R.id.container);
    }

    private static String types(ListView list) {
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof JSONEntity) {  // the header row holds none
                types.append(((JSONEntity) list.getAdapter().getItem(i)).getType()).append(' ');
            }
        }
        // Trimming drops the trailing space; a list with only the header gives "".
        return types.toString().trim();
    }

    @Test
    public void feedListsTheVehiclesEventsNewestFirstAndATapOpensTheCardForEditing() {
        long now = System.currentTimeMillis();
        TripEntry trip = db.createTrip(vehicle, user);
        FillupExpenseEntry fillup = db.createFillupExpense(vehicle, user);
        GenericExpenseEntry expense = db.createGenericExpense(vehicle, user);
        tick();
        // The trip starts 3 h ago, the expense 2 h ago and the fill-up 1 h ago. Newest first
        // therefore gives "fillup expense trip".
        trip.setEventTimestampStart(now - 3 * HOUR);
        db.update(trip);
        fillup.setEventTimestampStart(now - HOUR);
        // 4599 is in hundredths, i.e. 45.99.
        fillup.setCost(4599);
        db.update(fillup);
        expense.setEventTimestampStart(now - 2 * HOUR);
        db.update(expense);
        db.createFillupExpense(db.createVehicle(), user);  // another car's: not in this feed

        MainActivity main = start();
        ListView list = (ListView) main.findViewById(R.id.listView);
        assertEquals("fillup expense trip", types(list));

        int row = 1;  // the fill-up, below the header
        // The child index is the adapter position minus the first visible position, which stays
        // correct if the list is scrolled.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(CardFillupEditActivity.class.getName(), edit.getComponent().getClassName());
        // A tap on an existing entry sends action 708 plus the entry's id.
        assertEquals(708, edit.getIntExtra("action", 0));
        assertEquals(fillup.getInternalUniqueId(), edit.getStringExtra("uniqueId"));
    }

    @Test
    public void emptyFeedShowsNoEventsThenAddDialogRefreshAndVehicleDropdownWork() {
        MainActivity main = start();
        EventsListFragment feed = feed(main);
        ListView list = (ListView) main.findViewById(R.id.listView);
        assertEquals(context.getString(R.string.no_events),
                ((TextView) main.findViewById(R.id.empty_info_text)).getText().toString());
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, main.getActionBar().getNavigationMode());

        main.findViewById(R.id.button_floating_action).performClick();
        // Running the pending transactions makes the dialog fragment findable by its "dialog" tag
        // at once.
        main.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("dialog");
        dialog.getDialog().findViewById(R.id.add_trip).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(CardTripEditActivity.class.getName(), add.getComponent().getClassName());
        // Adding from the dialog sends 709 rather than the 708 used for editing an existing entry.
        assertEquals(709, add.getIntExtra("action", 0));

        db.createGenericExpense(vehicle, user);
        // A refresh must pick up the expense created after the screen started.
        feed.onRefresh();
        settle();
        assertEquals("expense", types(list));

        VehicleEntry second = db.createVehicle();
        db.createFillupExpense(second, user);
        // With a second vehicle that has events, rebuilding the menu switches the action bar to
        // list navigation.
        feed.setupVehicleMenu();
        settle();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, main.getActionBar().getNavigationMode());
        // Position 1 selects the second vehicle, whose only event is the fill-up.
        feed.onNavigationItemSelected(1, 0);
        settle();
        assertEquals("fillup", types(list));
    }
}
