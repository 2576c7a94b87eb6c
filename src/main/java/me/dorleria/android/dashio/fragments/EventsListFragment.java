/*
 * Shows the events of the current vehicle: trips, fill-ups and expenses. A loader reads them from
 * the local database, pulls from the backend first when a forced refresh is asked for, and after
 * each load pushes the vehicle and its events back to the backend on a background task. A click
 * routed to this listener opens AddEventDialogFragment next to the floating action button. From
 * there the user starts or stops a GPS trip recording, or opens a blank trip, fill-up or expense
 * edit screen. Tapping a row reads its hidden id and type views and opens the matching edit
 * screen.
 */
package me.dorleria.android.dashio.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.OperationCanceledException;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.williammora.snackbar.Snackbar;

import java.util.Collections;
import java.util.List;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.expenses.CardExpenseEditActivity;
import me.dorleria.android.dashio.activity.fillups.CardFillupEditActivity;
import me.dorleria.android.dashio.activity.trips.CardTripEditActivity;
import me.dorleria.android.dashio.adapter.EventsListAdapter;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.gui.DashioItemListFragment;
import me.dorleria.android.dashio.jsondatabase.JSONEntity;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.service.sensors.ShakeDetectActivity;
import me.dorleria.android.dashio.ui.ThrowableLoader;
import me.dorleria.android.dashio.util.SafeAsyncTask;
import me.dorleria.android.dashio.utils.AnalyticsUtils;
import me.dorleria.android.dashio.utils.BackendSyncUtils;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.NavigatorUtils;
import me.dorleria.android.dashio.utils.NetworkUtils;
import me.dorleria.android.dashio.utils.PowerUtils;
import me.dorleria.android.dashio.utils.TripUtils2;

@SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
public class EventsListFragment extends DashioItemListFragment<JSONEntity>
        implements
        View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String LOG_TAG = "dashio: " +
            EventsListFragment.class.getSimpleName();

    private ShakeDetectActivity shakeDetectActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        setEmptyText(R.string.no_events);

        // Drive monitoring starts here only when the device is charging, with false as the second
        // argument; the dialog below calls the same method with true.
        if (PowerUtils.isCharging(this.getActivity())) {
            TripUtils2.startDriveMonitoring(this.getActivity(),
                    false, IntentConstants.ACTIVITY_GOOGLE_NAVIGATOR);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Closes any add-event dialog still showing under the "dialog" tag when the fragment
        // resumes, for example after returning from an edit screen it opened.
        dismissDialog();
    }

    public void dismissDialog() {

        // The "dialog" tag is the one performClick shows under. The cast assumes any fragment with
        // that tag is a DialogFragment; if there is none, nothing happens.
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");

        if (prev != null) {
            DialogFragment df = (DialogFragment) prev;
            df.dismiss();
        }
    }

    private void performClick() {

        View view = getActivity().findViewById(R.id.button_floating_action);
        int[] location = new int[2];
        // getLocationOnScreen fills the array with the button's top-left corner in screen pixels,
        // [x, y]. These values go into the dialog's arguments and are used by setDialogPosition.
        view.getLocationOnScreen(location);
        int xPos = location[0];
        int yPos = location[1];

        DialogFragment newFragment = AddEventDialogFragment.newInstance(xPos, yPos);
        newFragment.show(getFragmentManager(), "dialog");
    }

    // Floating menu of event actions placed near the floating action button. Its views and click
    // handlers are built in onCreateDialog, sized in onStart and placed by setDialogPosition.
    // Tearing down its view stops drive monitoring.
    public static class AddEventDialogFragment extends DialogFragment {

        /**
         * The button position taken from the arguments; setDialogPosition treats the pair (-1, -1)
         * as "no position" and leaves the window where it is.
         */
        private int xPos, yPos;

        public AddEventDialogFragment() {
            // Empty constructor required for DialogFragment
        }

        public static AddEventDialogFragment newInstance(int xPos, int yPos) {
            AddEventDialogFragment frag = new AddEventDialogFragment();
            // The coordinates go in the arguments Bundle rather than fields, because the framework
            // rebuilds the fragment with the empty constructor and restores only its arguments.
            Bundle args = new Bundle();
            args.putInt("xPos", xPos);
            args.putInt("yPos", yPos);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public void onDestroyView() {

            super.onDestroyView();

            // Every dismiss in the click handlers below ends up here, so closing the dialog by any
            // route stops drive monitoring.
            TripUtils2.stopDriveMonitoring(this.getActivity());
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // onCreateDialog runs before onCreateView in the DialogFragment lifecycle, so xPos and
            // yPos are set by the time setDialogPosition reads them.
            xPos = getArguments().getInt("xPos");
            yPos = getArguments().getInt("yPos");

            View view = getActivity().getLayoutInflater().inflate(R.layout.add_event_dialog, null);
            Button buttonAutomaticTrip = (Button) view
                    .findViewById(R.id.button_add_automatic_trip);
            final Activity activity = this.getActivity();


            // Monitoring is started before isRecording is checked. If a recording is already
            // active, the trip button gets the stop drawable, so the same button toggles between
            // start and stop.
            TripUtils2.startDriveMonitoring(activity, true, IntentConstants.ACTIVITY_GOOGLE_NAVIGATOR);
            if (TripUtils2.isRecording(activity)) {

                buttonAutomaticTrip.setBackgroundResource(R.drawable.list_stop_button);
            }

            buttonAutomaticTrip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When not recording, nothing is started unless GPS is enabled. A failed
                    // Google Maps launch only logs an analytics event and shows a snackbar;
                    // startTrip still runs. When GPS is off, the tap only closes the dialog.
                    if (!TripUtils2.isRecording(activity)) {

                        if (TripUtils2.isGpsEnabled(activity)) {

                            if (!NavigatorUtils.launchGoogleMaps(activity)) {

                                AnalyticsUtils.logEvent(AddEventDialogFragment.this.
                                                getActivity().getClass().getSimpleName(),
                                        "Google_Maps_missing");

                                Snackbar.with(activity).text("Google Maps missing").
                                        show(activity);
                            }

                            TripUtils2.startTrip(activity);
                        }

                    }
                    else {

                        // An edit screen opens only when stopTrip returns true. The trip is looked
                        // up by the current trip id, and the result is used without a null check,
                        // so that id must point to a stored trip.
                        if (TripUtils2.stopTrip(activity)) {
                            DatabaseUtils databaseUtils = DatabaseUtils
                                    .getInstance(AddEventDialogFragment.this.getActivity());
                            TripEntry tripEntry = databaseUtils.getTripEntryFromId(
                                    CurrentEntryUtils.getCurrentTripId(
                                            AddEventDialogFragment.this.getActivity()));

                            Intent intent = new Intent(AddEventDialogFragment.this
                                    .getActivity(), CardTripEditActivity.class);
                            // The intent is started through the activity rather than the fragment,
                            // so no result comes back to this dialog, which is dismissed right
                            // after.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("action", IntentConstants.ACTION_EDIT);
                            intent.putExtra("uniqueId", tripEntry
                                    .getInternalUniqueId());
                            AddEventDialogFragment.this.getActivity().startActivity(intent);
                        }
                    }

                    // Runs on both branches, so the dialog always closes after a tap on the trip
                    // button.
                    AddEventDialogFragment.this.dismiss();
                }
            });

            // This row and the add_trip row below both open CardTripEditActivity with ACTION_NEW;
            // they differ only in the analytics label they log.
            LinearLayout linearLayoutAutomaticTrip = (LinearLayout) view
                    .findViewById(R.id.add_automatic_trip);
            linearLayoutAutomaticTrip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtils.logEvent(AddEventDialogFragment.this
                            .getActivity().getClass().getSimpleName(), "addTrip()");
                    Intent intent = new Intent(AddEventDialogFragment.this.getActivity(),
                            CardTripEditActivity.class);
                    intent.putExtra("action", IntentConstants.ACTION_NEW);

                    // Request code 1 is used for every new-event launch in this dialog, and the
                    // dialog dismisses itself right after starting the activity.
                    startActivityForResult(intent, 1);

                    AddEventDialogFragment.this.dismiss();
                }
            });

            LinearLayout linearLayoutTrip = (LinearLayout) view.findViewById(R.id.add_trip);
            linearLayoutTrip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtils.logEvent(AddEventDialogFragment.this
                            .getActivity().getClass().getSimpleName(), "addManualTrip()");
                    Intent intent = new Intent(AddEventDialogFragment.this.getActivity(),
                            CardTripEditActivity.class);
                    intent.putExtra("action", IntentConstants.ACTION_NEW);

                    startActivityForResult(intent, 1);

                    AddEventDialogFragment.this.dismiss();
                }
            });

            LinearLayout linearLayoutFillup = (LinearLayout) view.findViewById(R.id.add_fillup);
            linearLayoutFillup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtils.logEvent(AddEventDialogFragment.this
                            .getActivity().getClass().getSimpleName(), "addFillupExpense()");

                    Intent intent = new Intent(AddEventDialogFragment.this.getActivity(),
                            CardFillupEditActivity.class);
                    intent.putExtra("action", IntentConstants.ACTION_NEW);

                    startActivityForResult(intent, 1);

                    AddEventDialogFragment.this.dismiss();
                }
            });

            LinearLayout linearLayoutExpense = (LinearLayout) view
                    .findViewById(R.id.add_expense);
            linearLayoutExpense.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtils.logEvent(AddEventDialogFragment.this
                            .getActivity().getClass().getSimpleName(), "addGenericExpense()");
                    Intent intent = new Intent(AddEventDialogFragment.this.getActivity(),
                            CardExpenseEditActivity.class);
                    intent.putExtra("action", IntentConstants.ACTION_NEW);

                    startActivityForResult(intent, 1);

                    AddEventDialogFragment.this.dismiss();
                }
            });

            // Fades in the root of the inflated layout over 500 ms.
            YoYo.with(Techniques.FadeIn).duration(500).playOn(view.getRootView());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(view);

            Dialog dialog = builder.create();

            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogAnimation);
            // Setting windowAnimations on the created dialog's attributes makes it open and close
            // with the DialogAnimation style; onStart sets the same style again on the window.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            Window window = getDialog().getWindow();
            window.setWindowAnimations(R.style.DialogAnimation);
            WindowManager.LayoutParams params = window.getAttributes();
            // A dim amount of 0.9 darkens almost all of the screen behind the dialog. The
            // transparent background leaves only the layout's own drawing visible.
            params.dimAmount = 0.9f;
            window.setAttributes(params);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // The size is fixed at 200 by 320 dp whatever the content. On a screen with density
            // 2.0 that is 400 by 640 pixels.
            int width = dpToPx(200);
            int height = dpToPx(320);
            window.setLayout(width, height);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // The window is placed before the base view is built; by this point getDialog()
            // already returns the dialog made in onCreateDialog.
            setDialogPosition();
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // Places the dialog relative to the floating action button position
        private void setDialogPosition() {

            // Gravity TOP|LEFT makes params.x and params.y offsets from the screen's top-left
            // corner. The shift of 100 dp is half the 200 dp width set in onStart, so the dialog
            // centres on the button's left edge and sits 10 dp above its top. At density 2.0 with
            // the button at (600, 1000), x = 400 and y = 980.
            if (!(xPos == -1 && yPos == -1)) {

                Window window = getDialog().getWindow();
                window.setGravity(Gravity.TOP | Gravity.LEFT);
                WindowManager.LayoutParams params = window.getAttributes();
                params.x = xPos - dpToPx(100);
                params.y = yPos - dpToPx(10);
                window.setAttributes(params);
            }
        }

        /**
         * Uses the activity's display metrics, so it must be called while the fragment is
         * attached. The cast truncates: 100 dp at density 2.625 gives 262.5, which becomes 262.
         */
        public int dpToPx(float valueInDp) {
            DisplayMetrics metrics = getActivity().getResources()
                    .getDisplayMetrics();
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp,
                    metrics);
        }
    }

    @Override
    public void onClick(View view) {
        // Any click routed to this listener opens the add-event dialog, whichever view was
        // clicked.
        performClick();
    }

    @Override
    public Loader<List<JSONEntity>> onCreateLoader(int id, Bundle args) {

        // Captures the list the fragment held when the loader was created; this list is returned
        // if the load is cancelled.
        final List<JSONEntity> initialItems = items;

        return new ThrowableLoader<List<JSONEntity>>(getActivity(), items) {

            @Override
            public List<JSONEntity> loadData() throws Exception {
                // latest stays null when the fragment is detached or the current vehicle id
                // matches no stored vehicle, and the null check below turns that into an empty
                // list.
                List<JSONEntity> latest = null;
                try {
                    if (getActivity() != null) {
                        DatabaseUtils databaseUtils = DatabaseUtils
                                .getInstance(EventsListFragment.this.getActivity());
                        String vehicleId = CurrentEntryUtils.getCurrentVehicleId(
                                EventsListFragment.this.getActivity());
                        VehicleEntry vehicleEntry = databaseUtils.getVehicleEntryFromId(vehicleId);
                        UserEntry userEntry = databaseUtils.getUserEntry();
                        if (vehicleEntry != null) {
                            // On a forced refresh, this first local read is discarded. Event
                            // entries are fetched from the backend, then the sorted local entities
                            // are read again, so the list shows what the sync stored.
                            latest = databaseUtils.getSortedEntitiesFromOwner(
                                    vehicleEntry.getInternalUniqueId());
                            if (isForceRefresh(args)) {
                                BackendSyncUtils backendSyncUtils = new BackendSyncUtils(
                                        EventsListFragment.this.getActivity());
                                backendSyncUtils.getEventEntries(userEntry, vehicleEntry);
                                latest = databaseUtils.getSortedEntitiesFromOwner(
                                        vehicleEntry.getInternalUniqueId());
                            }
                        }
                    }
                    // Makes sure the loader never delivers null, even when no vehicle is selected.
                    if (latest == null) {
                        latest = Collections.emptyList();
                    }
                }
                catch (OperationCanceledException e) {
                    // If the load is cancelled, the hosting activity is closed when still
                    // attached, and the earlier list is returned so the loader has a result.
                    Activity activity = EventsListFragment.this.getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                    return initialItems;
                }
                return latest;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<JSONEntity>> loader, List<JSONEntity> items) {
        super.onLoadFinished(loader, items);
        // run() is called directly on the calling thread, so the Runnable is only a wrapper; the
        // network work runs in the SafeAsyncTask.
        Runnable putEntries = new Runnable() {
            @Override
            public void run() {
                new SafeAsyncTask<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        DatabaseUtils databaseUtils =
                                DatabaseUtils.getInstance(EventsListFragment.this.getActivity
                                        ());
                        BackendSyncUtils backendSyncUtils =
                                new BackendSyncUtils(EventsListFragment.this.getActivity());
                        String vehicleId = CurrentEntryUtils.getCurrentVehicleId(
                                EventsListFragment.this.getActivity());
                        VehicleEntry vehicleEntry = databaseUtils.getVehicleEntryFromId(vehicleId);
                        // With no conditional network access the task returns false without
                        // uploading, and onSuccess then shows "Network unavailable".
                        if (!new NetworkUtils(
                                EventsListFragment.this.getActivity()).hasConditionalNetworkAccess()) {
                            return false;
                        }
                        else {
                            // Upload results are not checked
                            if (!backendSyncUtils.putVehicleEntry(
                                    databaseUtils.getUserEntry(), vehicleEntry)) {
                            }
                            // Event entries are pushed whatever putVehicleEntry returned, and true
                            // is reported once both calls return without throwing.
                            backendSyncUtils.putEventEntries(
                                    databaseUtils.getUserEntry(), vehicleEntry);
                            return true;
                        }
                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException {
                        super.onException(e);
                        if (e instanceof android.accounts.OperationCanceledException) {
                        }
                    }

                    @Override
                    protected void onSuccess(Boolean success) throws Exception {
                        super.onSuccess(success);
                        // The snackbar shows only for a false result; exceptions go to onException
                        // and show nothing here.
                        if (!success) {
                            Snackbar.with(getActivity().getBaseContext())
                                    .text("Network unavailable")
                                    .show(getActivity());
                        }
                    }
                }.execute();
            }
        };

        putEntries.run();
    }

    @Override
    protected void configureList(Activity activity, ListView listView) {

        super.configureList(activity, listView);

        // Fast scroll is on and dividers are removed. The header row is inflated with no parent
        // and added to the adapter, so it is the first row of the list.
        listView.setFastScrollEnabled(true);
        listView.setDividerHeight(0);
        getListAdapter().addHeader(activity.getLayoutInflater().inflate(
                R.layout.events_list_header, null));

        listView.setOnItemClickListener(this);
    }

    @Override
    protected EventsListAdapter createAdapter(List<JSONEntity> items) {
        return new EventsListAdapter(getActivity(), 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row is identified by its hidden itemId and itemType views, not by its position. Rows
        // without an itemId view, such as the header, are ignored.
        TextView itemId = (TextView) view.findViewById(R.id.itemId);

        if (itemId != null) {

            TextView itemType = (TextView) view.findViewById(R.id.itemType);
            String itemTypeString = itemType.getText().toString();
            Intent intent = null;
            int mode = IntentConstants.ACTION_EDIT;
            String uniqueId = itemId.getText().toString();

            // The type is matched without regard to case against "trip", "fillup" and "expense".
            // Any other type leaves intent null, and nothing is launched.
            if (itemTypeString.equalsIgnoreCase(
                    "trip")) {
                intent = new Intent(getActivity(), CardTripEditActivity.class);
                intent.putExtra("action", mode);
                intent.putExtra("uniqueId", uniqueId);
            }
            else if (itemTypeString.equalsIgnoreCase(
                    "fillup")) {
                AnalyticsUtils.logEvent(this.getClass().getSimpleName(),
                        "addFillup()");
                intent = new Intent(getActivity(), CardFillupEditActivity.class);
                intent.putExtra("action", mode);
                intent.putExtra("uniqueId", uniqueId);
            }
            else if (itemTypeString.equalsIgnoreCase(
                    "expense")) {
                AnalyticsUtils.logEvent(this.getClass().getSimpleName(),
                        "addExpense()");
                intent = new Intent(getActivity(), CardExpenseEditActivity.class);
                intent.putExtra("action", mode);
                intent.putExtra("uniqueId", uniqueId);
            }

            if (intent != null) {
                // Edit screens are started with ACTION_EDIT as their request code, unlike the
                // dialog's new-event launches, which use 1.
                startActivityForResult(intent, IntentConstants.ACTION_EDIT);
            }
        }
    }
}
