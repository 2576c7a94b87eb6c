/*
 * Lists the stored user's vehicles through GarageListAdapter, with a labels header row above them.
 * Its loader reads the vehicles from DatabaseUtils and returns an empty list when detached or when
 * the query yields null. Tapping a row opens GarageActivity with the vehicle's id as an extra
 * keyed by the vehicle string resource. onCreate injects the LogoutService, which getLogoutService
 * exposes.
 */
package me.dorleria.android.dashio.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import me.dorleria.android.dashio.Injector;
import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.authenticator.LogoutService;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.ui.ThrowableLoader;
import me.dorleria.android.dashio.utils.DatabaseUtils;

/**
 * 车辆列表展示页
 */

public class GarageFragment extends CardItemListFragment<VehicleEntry> {

    @Inject
    protected LogoutService logoutService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // logoutService stays null until this call. Injection runs after super.onCreate and before
        // any view is built.
        Injector.inject(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Replaces the "nothing found" text set in onViewCreated, because onActivityCreated runs
        // after it.
        setEmptyText(R.string.no_vehicles);
    }

    @Override
    protected void configureList(Activity activity, ListView listView) {
        super.configureList(activity, listView);
        listView.setFastScrollEnabled(true);
        listView.setDividerHeight(0);

        // Insert the header
        getListAdapter().addHeader(activity.getLayoutInflater().inflate(
                R.layout.garage_list_item_labels, null));
    }

    @Override
    protected LogoutService getLogoutService() {
        return logoutService;
    }

    @Override
    public Loader<List<VehicleEntry>> onCreateLoader(int id, Bundle args) {
        return new ThrowableLoader<List<VehicleEntry>>(getActivity(), items) {
            @Override
            public List<VehicleEntry> loadData() throws Exception {
                // Ignores args, so a forced and a plain refresh load the same data. The owner
                // query is called with 0 as its second argument.
                List<VehicleEntry> latest = null;
                if (getActivity() != null) {
                    DatabaseUtils databaseUtils = DatabaseUtils.getInstance(getActivity());
                    UserEntry userEntry = databaseUtils.getUserEntry();
                    latest = databaseUtils.getVehicleEntriesFromOwner(userEntry.getInternalUniqueId(), 0);
                }
                if (latest != null) {
                    return latest;
                } else {
                    return Collections.emptyList();
                }
            }
        };
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Resolves the row through the list's adapter, whose positions include the header row
        // added in configureList.
        VehicleEntry vehicleEntry = (VehicleEntry) l.getItemAtPosition(position);
        startActivity(new Intent(getActivity(), GarageActivity.class).putExtra(getString(R.string.vehicle), vehicleEntry.getInternalUniqueId()));
    }

    @Override
    public void onLoadFinished(Loader<List<VehicleEntry>> loader, List<VehicleEntry> items) {
        super.onLoadFinished(loader, items);
    }

    @Override
    protected int getErrorMessage(Exception exception) {
        // Always returns the same message as the base class, whatever the exception.
        return R.string.error_loading;
    }

    @Override
    protected SingleTypeAdapter<VehicleEntry> createAdapter(List<VehicleEntry> items) {
        return new GarageListAdapter(getActivity().getLayoutInflater(), items);
    }
}
