/*
 * Lists the user's vehicles under a randomly chosen header. A click opens the vehicle editor to
 * add a vehicle, and tapping a row opens it to edit that vehicle. The loader reads owned vehicles
 * from the local database, first syncing them from the backend on a forced refresh, and each
 * finished load starts a background upload of the stored user's vehicles. The editor is launched
 * with request code 1 for adds and edits alike.
 */
package me.dorleria.android.dashio.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.OperationCanceledException;
import android.view.View;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.garage.VehicleEditActivity;
import me.dorleria.android.dashio.adapter.VehicleListAdapter;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.gui.DashioItemListFragment;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.ui.ThrowableLoader;
import me.dorleria.android.dashio.util.SafeAsyncTask;
import me.dorleria.android.dashio.utils.AnalyticsUtils;
import me.dorleria.android.dashio.utils.BackendSyncUtils;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;

public class GarageListFragment extends DashioItemListFragment<VehicleEntry> implements View.OnClickListener {
    /** Log tag. */
    private static final String LOG_TAG = "dashio: " + GarageListFragment.class.getSimpleName();
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        
        super.onActivityCreated(savedInstanceState);
        setEmptyText(R.string.no_vehicles);
    }
    
    @Override
    public void setupVehicleMenu() {
        
        // Standard mode removes any list or tab navigation from the action bar while vehicles are
        // shown.
        getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }
    
    public void addVehicle() {
        
        AnalyticsUtils.logEvent(getClass().getSimpleName(), "addVehicle()");
        
        Intent intent = new Intent(getActivity(), VehicleEditActivity.class);
        // The action extra asks the editor for a new vehicle; no uniqueId is sent, since there is
        // no vehicle yet.
        intent.putExtra("action", IntentConstants.ACTION_NEW);
        startActivityForResult(intent, 1);
    }
    
    @Override
    public void onClick(final View view) {
        
        // Every click this fragment receives adds a vehicle; the clicked view is not inspected.
        addVehicle();
    }

    /**
     * A vehicle row opens VehicleEditActivity on that vehicle (action 708); the header row holds
     * no vehicle and is ignored.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Object item = l.getItemAtPosition(position);
        if (item instanceof VehicleEntry) {
            Intent intent = new Intent(getActivity(), VehicleEditActivity.class);
            intent.putExtra("action", IntentConstants.ACTION_EDIT);
            // The editor is told which vehicle to edit by its internal unique id, not by the list
            // position.
            intent.putExtra("uniqueId", ((VehicleEntry) item).getInternalUniqueId());
            startActivityForResult(intent, 1);
        }
    }
    
    @Override
    public Loader<List<VehicleEntry>> onCreateLoader(int id, final Bundle args) {
        
        // Captures the list reference held when the loader is created; a cancelled load returns it
        // unchanged.
        final List<VehicleEntry> initialItems = items;
        return new ThrowableLoader<List<VehicleEntry>>(getActivity(), items) {
            
            @Override
            public List<VehicleEntry> loadData() throws Exception {
                
                List<VehicleEntry> latest = null;
                try {
                    
                    // First get local entries
                    if (getActivity() != null) {
                        DatabaseUtils databaseUtils = DatabaseUtils.getInstance(getActivity());
                        
                        // The current vehicle id only gates this block; the vehicles read are all
                        // of the owner's vehicles, not just the current one.
                        String currentVehicleId = CurrentEntryUtils.getCurrentVehicleId(getActivity());
                        VehicleEntry currentVehicleEntry = databaseUtils.getVehicleEntryFromId(currentVehicleId);
                        UserEntry myUserEntry = databaseUtils.getUserEntry();
                        // The owner's vehicles are read, and a forced refresh runs, only when the
                        // current vehicle id resolves to a stored vehicle and a user is stored.
                        if (currentVehicleEntry != null && myUserEntry != null) {
                            latest = databaseUtils.getVehicleEntriesFromOwner(myUserEntry.getInternalUniqueId(), 0);
                            if (isForceRefresh(args)) {
                                BackendSyncUtils backendSyncUtils = new BackendSyncUtils(getActivity());
                                // The return value of this sync is ignored, and the vehicles are
                                // read again from the local database right after it.
                                backendSyncUtils.getVehicleEntries(myUserEntry);
                                
                                // Reget these entries now from local db
                                latest = databaseUtils.getVehicleEntriesFromOwner(myUserEntry.getInternalUniqueId(), 0);
                            }
                        }
                        
                    }
                    
                    // Then get local entries
                    if (getActivity() != null) {
                        // This second read runs on every attached load and replaces whatever the
                        // first block set, so the returned list is always this read, taken after
                        // any forced sync above has finished.
                        DatabaseUtils databaseUtils = DatabaseUtils.getInstance(getActivity());
                        UserEntry myUserEntry = databaseUtils.getUserEntry();
                        // Without a stored user there are no owned vehicles: the list falls back
                        // to empty below.
                        latest = myUserEntry == null ? null : databaseUtils.getVehicleEntriesFromOwner(myUserEntry.getInternalUniqueId(), 0);
                    }
                    
                    // Fall back to an empty list
                    if (latest == null) {
                        // Collections.emptyList() is immutable, so whatever receives the result
                        // must not add to it.
                        latest = Collections.emptyList();
                    }
                } catch (OperationCanceledException e) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // Cancellation closes the hosting activity and falls back to the captured
                        // list.
                        activity.finish();
                    }
                    latest = initialItems;
                }
                
                return latest;
            }
        };
    }
    
    @Override
    public void onLoadFinished(Loader<List<VehicleEntry>> loader, List<VehicleEntry> items) {
        
        // The parent handles the loaded items first; the upload below then starts on every
        // finished load, even when the list is empty.
        super.onLoadFinished(loader, items);
        
        Runnable putEntries = new Runnable() {
            
            @Override
            public void run() {
                // The Runnable runs directly on the calling thread and only starts this task; the
                // database read and the upload are done in call().
                new SafeAsyncTask<Boolean>() {
                    
                    @Override
                    public Boolean call() throws Exception {
                        DatabaseUtils databaseUtils = DatabaseUtils.getInstance(getActivity());
                        BackendSyncUtils backendSyncUtils = new BackendSyncUtils(getActivity());
                        // The user entry is read inside the task, and the Boolean from the upload
                        // becomes the task's result.
                        return backendSyncUtils.putVehicleEntries(databaseUtils.getUserEntry());
                    }
                    
                    @Override
                    protected void onException(final Exception e) throws RuntimeException {
                        
                        super.onException(e);
                        if (e instanceof android.accounts.OperationCanceledException) {
                        }
                    }
                }.execute();
            }
        };
        
        putEntries.run();
    }
    
    /**
     * Returns a value from min to max inclusive: nextInt(n) gives 0 to n-1, so randInt(0, 2) draws
     * nextInt(3) and adds 0, giving 0, 1 or 2. If max is less than min, the bound is zero or
     * negative and nextInt throws IllegalArgumentException.
     */
    public static int randInt(int min, int max) {
        
        // A new Random is created on each call.
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }
    
    @Override
    protected void configureList(Activity activity, ListView listView) {
        
        super.configureList(activity, listView);
        listView.setFastScrollEnabled(true);
        listView.setDividerHeight(0);
        
        // Pick one of the header layouts at random
        int number = randInt(0, 2);
        if (number == 0) {
            getListAdapter().addHeader(activity.getLayoutInflater().inflate(R.layout.garage_list_header, null));
        } else if (number == 1) {
            getListAdapter().addHeader(activity.getLayoutInflater().inflate(R.layout.garage_list_header1, null));
        } else if (number == 2) {
            getListAdapter().addHeader(activity.getLayoutInflater().inflate(R.layout.garage_list_header2, null));
        }
    }
    
    @Override
    protected VehicleListAdapter createAdapter(List<VehicleEntry> items) {
        
        return new VehicleListAdapter(getActivity(), 0);
    }
}
