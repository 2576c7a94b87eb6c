/*
 * Loads a list of items of type E through loader id 0 and shows them in a ListView, with a header
 * and footer wrapper around the adapter that each subclass supplies. onCreateView gets
 * DatabaseUtils and builds the action-bar vehicle dropdown. onViewCreated then wires the list, the
 * floating button, the empty view and the swipe layout, and onResume starts the loader. Each
 * refresh restarts the loader, and onLoadFinished copies the result into both the items field and
 * the adapter before switching between list and empty view. The items field is shared state: loads
 * replace it, a vehicle change empties it, and setListShown reads it to decide which view is
 * visible.
 */
package me.dorleria.android.dashio.gui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.devspark.robototextview.widget.RobotoTextView;
import com.github.kevinsawicki.wishlist.Toaster;
import com.github.kevinsawicki.wishlist.ViewUtils;
import com.melnykov.fab.FloatingActionButton;

import java.util.Collections;
import java.util.List;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.preferences.EditPreferencesPreHoneycombActivity;
import me.dorleria.android.dashio.adapter.VehicleMenuAdapter;
import me.dorleria.android.dashio.datamodel.FriendEntry;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.ui.HeaderFooterListAdapter;
import me.dorleria.android.dashio.ui.MainActivity;
import me.dorleria.android.dashio.ui.ThrowableLoader;
import me.dorleria.android.dashio.ui.view.CustomSwipeRefreshLayout;
import me.dorleria.android.dashio.utils.AnalyticsUtils;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;

/**
 * Subclasses provide the per-item adapter through createAdapter(List) and the loader through
 * onCreateLoader, and may override configureList, onListItemClick and getErrorMessage to adjust
 * behaviour.
 */
public abstract class DashioItemListFragment<E>
        extends Fragment
        implements LoaderManager.LoaderCallbacks<List<E>>,
        ActionBar.OnNavigationListener,
        View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String LOG_TAG = "devuser: " + DashioItemListFragment.class.getSimpleName();

    /**
     * Bundle key that forceRefresh sets in the loader arguments and that isForceRefresh reads
     * back.
     */
    private static final String FORCE_REFRESH = "forceRefresh";

    /**
     * Records the last shown state applied by setListShown. onDestroyView resets it, so a new view
     * hierarchy starts from the not-shown state.
     */
    protected boolean listShown;

    protected CustomSwipeRefreshLayout swipeLayout;

    protected FloatingActionButton floatingActionButton;

    protected LinearLayout emptyView;

    /**
     * Starts as an immutable empty list. onLoadFinished replaces it with each successful result,
     * and onNavigationItemSelected resets it to empty.
     */
    protected List<E> items = Collections.emptyList();

    protected ListView listView;

    private VehicleMenuAdapter vehicleMenuAdapter;

    protected DatabaseUtils databaseUtils;

    /**
     * Returns false for a null bundle or a missing key, so only arguments built by forceRefresh
     * yield true.
     */
    protected static boolean isForceRefresh(Bundle arguments) {
        return arguments != null && arguments.getBoolean(FORCE_REFRESH, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When items are still held from an earlier load, the list is shown at once without
        // animation instead of waiting for the loader.
        if (!items.isEmpty()) {
            setListShown(true, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses an existing loader with id 0 and its last result if there is one, and
        // otherwise calls onCreateLoader. refresh uses the same id with restartLoader.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must be assigned before setupVehicleMenu runs, because that method reads databaseUtils
        // straight away.
        databaseUtils = DatabaseUtils.getInstance(getActivity());

        View view = inflater.inflate(R.layout.dashio_item_list, null);
        // Runs on each view creation and rebuilds the vehicle dropdown from the database. It needs
        // the fragment to be attached, since it calls getActivity() without a null check.
        setupVehicleMenu();

        return view;
    }

    @Override
    public void onDestroyView() {
        // The view references are cleared so that setEmptyText, setListAdapter and getListAdapter
        // see null and skip work until the next onViewCreated.
        listShown = false;
        emptyView = null;
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // A swipe gesture takes the same path as the refresh menu item, minus the analytics event
        // logged by goToForceRefresh.
        forceRefresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.listView);
        // Forwards clicks to the overridable onListItemClick hook. The parent is this ListView, so
        // the cast holds, and positions count any header rows that subclasses add.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DashioItemListFragment.this.onListItemClick((ListView) parent, view, position, id);
            }
        });

        floatingActionButton = (FloatingActionButton) view.findViewById(R.id.button_floating_action);
        // Ties the button to this list's scrolling. Clicks go to onClick, which does nothing
        // unless a subclass overrides it.
        floatingActionButton.attachToListView(listView);
        floatingActionButton.setOnClickListener(this);

        // View shown when the list is empty
        emptyView = (LinearLayout) view.findViewById(R.id.emptyView);
        // Must come after the emptyView lookup, because setEmptyText does nothing while emptyView
        // is null.
        setEmptyText(getString(R.string.nothing_found));

        // Runs after listView is assigned, because configureList and createAdapter reach the list
        // through getListView.
        configureList(getActivity(), getListView());

        swipeLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.yellow_200, R.color.light_green_100,
                R.color.yellow_200, R.color.yellow_500);
        swipeLayout.setViews(view, R.id.listView, R.id.list_header_image);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Installs the wrapping adapter built from the current items. Overrides should call super
     * first so that getListAdapter returns a wrapper before headers are added.
     */
    protected void configureList(Activity activity, ListView listView) {
        listView.setAdapter(createAdapter());
    }


    /**
     * Create action bar menu
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework never invokes onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu optionsMenu, MenuInflater inflater) {
        inflater.inflate(R.menu.bootstrap, optionsMenu);
    }

    public void goToInvite() {
        // Builds a plain-text ACTION_SEND intent whose subject and body include the app name and
        // URL and are signed with the stored user's first name, then opens it through a chooser.
        AnalyticsUtils.logEvent(getClass().getSimpleName(), "goToInvite()");
        DatabaseUtils databaseUtils = DatabaseUtils.getInstance(getActivity());
        UserEntry userEntry = databaseUtils.getUserEntry();
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format("Try %s for Android", getResources().getString(R.string.app_name)));
        intent.putExtra(android.content.Intent.EXTRA_TEXT, String.format("Hi!\n\nI recommend %s for Android, have a look at %s\n\nCheers,\n%s",
                getResources().getString(R.string.app_name),
                getResources().getString(R.string.app_url),
                userEntry.getFirstName()));
        intent = Intent.createChooser(intent, "Invite using");
        // The flag is set on the chooser intent returned by createChooser, not on the inner send
        // intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void goToRateApp() {
        AnalyticsUtils.logEvent(getClass().getSimpleName(), "goToRateApp()");
        startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getString(R.string.package_name))));

    }

    public void goToSettings() {
        AnalyticsUtils.logEvent(getClass().getSimpleName(), "goToSettings()");
        startActivity(new Intent(getActivity(), EditPreferencesPreHoneycombActivity.class));
    }

    public void goToForceRefresh() {
        AnalyticsUtils.logEvent(getClass().getSimpleName(), "goToForceRefresh()");
        forceRefresh();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returns false while detached, so the selection counts as not handled.
        if (!isUsable()) {
            return false;
        }
        boolean handled;
        // Each of the four known ids runs its action and reports the item as handled. Any other id
        // goes to the superclass.
        switch (item.getItemId()) {
            case R.id.settings:
                goToSettings();
                handled = true;
                break;
            case R.id.id_refresh:
                goToForceRefresh();
                handled = true;
                break;
            case R.id.rate:
                goToRateApp();
                handled = true;
                break;
            case R.id.invite:
                goToInvite();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Log out user by deleting the stored user entry and sending them back to
     * {@link me.dorleria.android.dashio.ui.MainActivity}
     */
    private void logout() {
        // Deletes the stored user entry first and then opens MainActivity. The current activity is
        // left running.
        UserEntry userEntry = databaseUtils.getUserEntry();
        databaseUtils.delete(userEntry);
        Intent welcome = new Intent(getActivity(), MainActivity.class);
        startActivity(welcome);
    }

    /**
     * Puts FORCE_REFRESH=true into a new bundle that becomes the args of onCreateLoader, where
     * isForceRefresh can read it.
     */
    protected void forceRefresh() {
        AnalyticsUtils.logEvent(getClass().getSimpleName(), "forceRefresh()");
        Bundle options = new Bundle();
        options.putBoolean(FORCE_REFRESH, true);
        refresh(options);
    }

    public void refresh() {
        refresh(null);
    }

    /**
     * Does nothing while detached. Otherwise the spinner starts here and stops in onLoadFinished,
     * and restartLoader drops the old loader and creates a new one with these options.
     */
    private void refresh(Bundle options) {
        if (isUsable()) {
            swipeLayout.setRefreshing(true);
            getLoaderManager().restartLoader(0, options, this);
        }
    }

    /**
     * Builds the adapter for single items over the given list. The wrapper from createAdapter()
     * places it inside a HeaderFooterListAdapter.
     */
    protected abstract ArrayAdapter<E> createAdapter(List<E> items);

    /**
     * Returns the string resource shown when a load fails. Subclasses may choose a message based
     * on the exception.
     */
    protected int getErrorMessage(Exception exception) {
        return R.string.error_loading;
    }

    @Override
    public void onLoadFinished(Loader<List<E>> loader, List<E> items) {
        // The spinner stops on both success and failure.
        swipeLayout.setRefreshing(false);
        // A failed load leaves items and the adapter unchanged, so the previous contents stay
        // visible under the error toast.
        Exception exception = getException(loader);
        if (exception != null) {
            showError(getErrorMessage(exception));
            showList();
        } else {
            // Set adapter
            this.items = items;
            ((ArrayAdapter<E>) getListAdapter().getWrappedAdapter()).clear();
            ((ArrayAdapter<E>) getListAdapter().getWrappedAdapter()).addAll(items);
            // Clearing the wrapped adapter and then adding all results keeps it in step with
            // items. showList then picks the list or the empty view by whether the new items are
            // empty.
            showList();
        }
    }

    /**
     * Wraps the subclass adapter so that header and footer rows can be added. getListAdapter casts
     * back to exactly this type.
     */
    protected HeaderFooterListAdapter<ArrayAdapter<E>> createAdapter() {
        ArrayAdapter<E> adapter = createAdapter(items);
        return new HeaderFooterListAdapter<ArrayAdapter<E>>(getListView(), adapter);
    }

    protected void showList() {
        // Animates only while the fragment is resumed. A result that arrives at another time
        // switches the views without any fade.
        setListShown(true, isResumed());
    }

    @Override
    public void onLoaderReset(Loader<List<E>> loader) {
        // Intentionally left blank
    }

    protected void showError(final int message) {
        Toaster.showLong(getActivity(), message);
    }

    protected Exception getException(Loader<List<E>> loader) {
        // Returns null for loaders that are not a ThrowableLoader. clearException hands back the
        // stored exception, so each failure is reported once.
        return loader instanceof ThrowableLoader ? ((ThrowableLoader<List<E>>) loader)
                .clearException() : null;
    }

    protected void refreshWithProgress() {
        // Emptying items makes setListShown treat the list as empty. If the list was shown, it
        // fades out and the empty view appears before the reload restarts the loader.
        items.clear();
        setListShown(false);
        refresh();
    }

    /**
     * Get this fragment's list view
     *
     * @return list view
     */
    public ListView getListView() {
        return listView;
    }


    /**
     * Get list adapter wrapping adapter
     */
    @SuppressWarnings("unchecked")
    protected HeaderFooterListAdapter<ArrayAdapter<E>> getListAdapter() {
        // Returns null before onViewCreated and after onDestroyView. The cast relies on
        // configureList having installed the wrapper from createAdapter().
        return listView != null ? (HeaderFooterListAdapter<ArrayAdapter<E>>) listView.getAdapter() : null;
    }

    /**
     * Set given adapter as list adapter
     */
    protected DashioItemListFragment<E> setListAdapter(final ListAdapter adapter) {
        // Ignored while there is no view, but still returns this so calls can be chained.
        if (listView != null) {
            listView.setAdapter(adapter);
        }
        return this;
    }

    /**
     * Called when a list item is clicked
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Intentionally left blank
    }

    /**
     * When animate is false, any running animation is cleared instead, so the view snaps to its
     * state. Returning this lets fadeIn and fadeOut chain with show and hide.
     */
    private DashioItemListFragment<E> fadeIn(final View view, final boolean animate) {
        if (view != null) {
            if (animate) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_in));
            } else {
                view.clearAnimation();
            }
        }
        return this;
    }

    private DashioItemListFragment<E> fadeOut(final View view, final boolean animate) {
        if (view != null) {
            if (!animate) {
                view.clearAnimation();
            } else {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_out));
            }
        }
        return this;
    }

    private DashioItemListFragment<E> show(final View view) {
        // Second argument false makes the view visible, and true in hide marks it gone.
        ViewUtils.setGone(view, false);
        return this;
    }

    private DashioItemListFragment<E> hide(final View view) {
        ViewUtils.setGone(view, true);
        return this;
    }

    public DashioItemListFragment<E> setListShown(final boolean shown) {
        return setListShown(shown, true);
    }

    /**
     * Set the list to be shown
     */
    public DashioItemListFragment<E> setListShown(final boolean shown, final boolean animate) {
        // Does nothing while detached.
        if (!isUsable()) {
            return this;
        }
        // When the state does not change, only a shown list is re-checked, with no fade. For
        // example, if shown is true and items are now empty, the list is hidden and the empty view
        // is shown.
        if (shown == listShown) {
            if (shown) {
                if (items.isEmpty()) {
                    hide(listView).show(emptyView);
                } else {
                    hide(emptyView).show(listView);
                }
            }
            return this;
        }
        // On a change of state, items alone decide which view fades in. For example, with three
        // items the empty view fades out and the list fades in; with none it is the other way
        // round.
        listShown = shown;
        if (!items.isEmpty()) {
            fadeOut(emptyView, animate).hide(emptyView);
            fadeIn(listView, animate).show(listView);
        } else {
            fadeOut(listView, animate).hide(listView);
            fadeIn(emptyView, animate).show(emptyView);
        }
        return this;
    }

    protected DashioItemListFragment<E> setEmptyText(String text) {
        if (emptyView != null) {
            // Expects a RobotoTextView with id empty_info_text inside the empty view layout.
            RobotoTextView emptyTextView = (RobotoTextView) emptyView.findViewById(R.id.empty_info_text);
            emptyTextView.setText(text);
        }
        return this;
    }

    protected DashioItemListFragment<E> setEmptyText(int resId) {
        if (emptyView != null) {
            RobotoTextView emptyTextView = (RobotoTextView) emptyView.findViewById(R.id.empty_info_text);
            // Same as the String variant, but the text comes from a string resource id.
            emptyTextView.setText(resId);
        }
        return this;
    }

    /**
     * Is the Fragment currently being used?
     *
     * @return true if attached to Activity, false otherwise
     */
    protected boolean isUsable() {
        return getActivity() != null;
    }

    public void setupVehicleMenu() {
        // List mode is set before the adapter is built. It is set again further down once the
        // number of vehicles is known.
        getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        Context context = getActivity().getActionBar().getThemedContext();
        vehicleMenuAdapter = new VehicleMenuAdapter(context);

        // Source
        UserEntry userEntry = databaseUtils.getUserEntry();
        // The stored current id is read before any vehicle is created below, so a vehicle created
        // here is not found by the lookup that follows.
        String currentVehicleId = CurrentEntryUtils.getCurrentVehicleId(context);
        List<VehicleEntry> allVehicles = databaseUtils.getVehicleEntriesFromOwner(
                userEntry.getInternalUniqueId(), 0);

        // If the user has no vehicles yet, create one and make it current
        if (allVehicles.size() == 0) {
            // Create a new car
            VehicleEntry vehicleEntry = databaseUtils.createVehicle();
            // The placeholder vehicle's plate is the app name in upper case and its make is the
            // "other" string. The entry returned by update supplies the id that becomes current.
            vehicleEntry.setLicensePlate(getResources().getString(R.string.app_name).toUpperCase());
            vehicleEntry.setMake(getResources().getString(R.string.other));
            vehicleEntry = databaseUtils.update(vehicleEntry);
            CurrentEntryUtils.setCurrentVehicleId(context, vehicleEntry.getInternalUniqueId());
        }

        // Get current vehicle
        VehicleEntry currentVehicleEntry = databaseUtils.getVehicleEntryFromId(currentVehicleId);
        // When no vehicle matches the stored id, the owner's list is queried again and its first
        // entry becomes current. That entry is added to the menu without any permission check.
        if (currentVehicleEntry == null) {
            // No current vehicle set, pick whatever
            currentVehicleEntry = databaseUtils.getVehicleEntriesFromOwner(
                    userEntry.getInternalUniqueId(), 0).iterator().next();
            CurrentEntryUtils.setCurrentVehicleId(context, currentVehicleEntry.getInternalUniqueId());
            vehicleMenuAdapter.add(currentVehicleEntry);
        } else {
            // Make sure we still have permission for the current vehicle
            int permission = databaseUtils.getVehiclePermission(
                    currentVehicleEntry, userEntry);
            // An existing current vehicle goes first in the menu, but only while the user is its
            // owner or co-owner.
            if (permission == FriendEntry.CONNECTION_TYPE_OWNER || permission == FriendEntry.CONNECTION_TYPE_COOWNER) {
                // Only list vehicles with a sufficient permission level
                vehicleMenuAdapter.add(currentVehicleEntry);
            }
        }

        // Adds every other vehicle after the current one, in query order, with the same owner or
        // co-owner filter. For example, vehicles A, B and C with B current give the menu order B,
        // A, C.
        for (VehicleEntry v : allVehicles) {
            if (!v.getInternalUniqueId().equals(currentVehicleEntry.getInternalUniqueId())) {
                int permission = databaseUtils.getVehiclePermission(v, userEntry);
                if (permission == FriendEntry.CONNECTION_TYPE_OWNER || permission == FriendEntry.CONNECTION_TYPE_COOWNER) {
                    // Only list vehicles with a sufficient permission level
                    vehicleMenuAdapter.add(v);
                }
            }
        }

        // Set mode
        if (allVehicles.size() > 1) {
            // Mode follows the size of the unfiltered query result, not the adapter. With two or
            // more vehicles the dropdown is shown, and with one or none the standard bar is used.
            getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        } else {
            getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }

        // Set up the dropdown list navigation in the action bar.
        getActivity().getActionBar().setListNavigationCallbacks(
                vehicleMenuAdapter,
                this);
    }

    @Override
    public boolean onNavigationItemSelected(int position, long itemId) {
        // User has selected a new vehicle
        VehicleEntry item = vehicleMenuAdapter.getItem(position);
        // position indexes vehicleMenuAdapter, so the menu order built in setupVehicleMenu sets
        // which vehicle becomes current.
        Context context = getActivity().getActionBar().getThemedContext();
        CurrentEntryUtils.setCurrentVehicleId(context, item.getInternalUniqueId());

        // Reset the items so the list reloads for the selected vehicle
        this.items = Collections.emptyList();
        // items is emptied first so the view state does not rely on the old vehicle's list.
        // refresh restarts the loader without the force flag, and returning true marks the event
        // as handled.
        refresh();

        return true;
    }
}
