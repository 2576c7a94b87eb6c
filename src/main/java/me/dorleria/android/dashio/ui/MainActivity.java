/*
 * Main screen that routes the user through setup and then shows list fragments in one container.
 * onCreate picks a phone or tablet layout, wires the drawer on phones and updates the stored
 * user's version and timestamp. It also zeroes the stored put times and starts a background upload
 * of the user. Each onResume calls checkUserAndRoute, which opens the hello, intro or preferences
 * screen if needed, or else shows or refreshes the list. Otto navigation events swap the
 * container's fragment, and lastKnownFragment records which one is shown so the same one is not
 * added twice.
 */
package me.dorleria.android.dashio.ui;

import android.accounts.OperationCanceledException;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import butterknife.Views;

import com.facebook.AppEventsLogger;
import com.quavavia.dashiosensor.TripInfoSignal;
import com.squareup.otto.Subscribe;
import com.uservoice.uservoicesdk.UserVoice;
import com.williammora.snackbar.Snackbar;

import java.util.List;

import javax.inject.Inject;

import me.dorleria.android.dashio.BootstrapApplication;
import me.dorleria.android.dashio.BootstrapServiceProvider;
import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.preferences.EditPreferencesPreHoneycombActivity;
import me.dorleria.android.dashio.activity.swipeview.IntroActivity;
import me.dorleria.android.dashio.activity.welcome.HelloActivity;
import me.dorleria.android.dashio.core.BootstrapService;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.events.JSONEntityCreatedEvent;
import me.dorleria.android.dashio.events.JSONEntityUpdatedEvent;
import me.dorleria.android.dashio.events.NavItemSelectedEvent;
import me.dorleria.android.dashio.events.TripEvent;
import me.dorleria.android.dashio.fragments.EventsListFragment;
import me.dorleria.android.dashio.fragments.ExtrasListFragment;
import me.dorleria.android.dashio.fragments.FriendsListFragment;
import me.dorleria.android.dashio.fragments.GarageListFragment;
import me.dorleria.android.dashio.gui.DashioItemListFragment;
import me.dorleria.android.dashio.misc.FeedListener;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.misc.VehicleListener;
import me.dorleria.android.dashio.util.SafeAsyncTask;
import me.dorleria.android.dashio.util.UIUtils;
import me.dorleria.android.dashio.utils.AnalyticsUtils;
import me.dorleria.android.dashio.utils.AppRater;
import me.dorleria.android.dashio.utils.BackendSyncUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.EulaUtils;
import me.dorleria.android.dashio.utils.FileUtils;
import me.dorleria.android.dashio.utils.NetworkUtils;
import me.dorleria.android.dashio.utils.PreferencesUtils;
import me.dorleria.android.dashio.utils.UnitUtils;

public class MainActivity extends BootstrapFragmentActivity implements VehicleListener, FeedListener {

    private static final String LOG_TAG = "hanx: " + MainActivity.class.getSimpleName();

    /**
     * These values double as the item positions in NavItemSelectedEvent, as
     * onNavigationItemSelected shows; -1 means no fragment has been shown since onCreate.
     */
    private static final int FRAGMENT_UNKNOWN = -1;
    private static final int FRAGMENT_EVENTS = 0;
    private static final int FRAGMENT_GARAGE = 1;
    private static final int FRAGMENT_FRIENDS = 2;
    private static final int FRAGMENT_EXTRAS = 3;
    private static final int FRAGMENT_SUPPORT = 4;

    /**
     * Filled by MainActivity$$InjectAdapter.injectMembers.
     */
    @Inject protected BootstrapServiceProvider serviceProvider;
    @Inject protected Context appContext;

    private DatabaseUtils databaseUtils;

    private NavigationDrawerFragment navigationDrawerFragment;
    private CharSequence title;
    private CharSequence drawerTitle;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Set once checkUserAndRoute finds a stored user, or once checkAuth succeeds; while it is
     * false every navigateTo method does nothing.
     */
    private boolean userHasAuthenticated = false;

    /**
     * Compared in each navigateTo method so a tap on the entry already shown does not replace the
     * fragment again.
     */
    private int lastKnownFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Windows requests before setContentView
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // Bootstrap
        super.onCreate(savedInstanceState);

        // Network state only changes which analytics event name is logged; startup goes on the
        // same way either way.
        NetworkUtils networkUtils = new NetworkUtils(this);
        if (!networkUtils.hasNetworkAccess()) {
            AnalyticsUtils.logEvent(getClass().getSimpleName(), "onCreate() NO NETWORK");
        } else {
            AnalyticsUtils.logEvent(getClass().getSimpleName(), "onCreate()");
        }

        // The tablet layout is used without a drawer, so drawerLayout, drawerToggle and
        // navigationDrawerFragment stay null there; every later use of them is guarded by
        // !isTablet().
        if (isTablet()) {
            setContentView(R.layout.main_activity_tablet);
        } else {
            setContentView(R.layout.main_activity);
        }

        // Reset on each create so that the first checkUserAndRoute after it calls
        // navigateToEvents.
        lastKnownFragment = FRAGMENT_UNKNOWN;
        Views.inject(this);

        drawerTitle = "";
        title = "";

        if (!isTablet()) {
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

            // On close or open the toggle switches the action bar between title and drawerTitle
            // (both "" here) and invalidates the options menu so it is rebuilt for the new state.
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

                @Override
                public void onDrawerClosed(View view) {
                    getActionBar().setTitle(title);
                    invalidateOptionsMenu();
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    getActionBar().setTitle(drawerTitle);
                    invalidateOptionsMenu();
                }
            };

            drawerLayout.setDrawerListener(drawerToggle);

            navigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager()
                    .findFragmentById(R.id.navigation_drawer);

            // The drawer fragment is given the same drawer_layout view the toggle listens to.
            navigationDrawerFragment.setUp(R.id.navigation_drawer,
                    (DrawerLayout) findViewById(R.id.drawer_layout));

        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        getActionBar().setTitle(getString(R.string.default_empty));

        databaseUtils = DatabaseUtils.getInstance(this);

        AppRater.appLaunched(this);

        EulaUtils eulaUtils = new EulaUtils(this);
        eulaUtils.showEulaRequireAcceptance();

        // No user row means a first run: this block is skipped and onResume sends the user to
        // HelloActivity.
        UserEntry user = databaseUtils.getUserEntry();

        if (user != null) {
            // Stays -2 if the package lookup fails; the check below only raises the stored code.
            // Example: stored 12, installed 14 gives 14, while a failed lookup keeps -2 and
            // changes nothing unless the stored code is below -2.
            int versionCode = -2;
            try { PackageInfo pInfo;
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) { }

            if (versionCode > user.getAndroidAppVersionCode()) {
                user.setAndroidAppVersionCode(versionCode);
            }

            // The timestamp is refreshed and the row written on every launch, even when the
            // version code is unchanged.
            user.setInternalTimestampUpdated(System.currentTimeMillis());
            databaseUtils.update(user);

            // Nine last-put times are reset to 0 on each launch that has a user, so code reading
            // these keys sees 0 after every restart.
            PreferencesUtils.setLong(this, R.string.latest_user_put_time_key, 0);
            PreferencesUtils.setLong(this, R.string.latest_setting_put_time_key, 0);
            PreferencesUtils.setLong(this, R.string.latest_friends_put_time_key, 0);
            PreferencesUtils.setLong(this, R.string.latest_vehicles_put_time_key, 0);
            PreferencesUtils.setLong(this, R.string.latest_trips_put_time_key, 0);
            PreferencesUtils.setLong(this, R.string.latest_fillups_put_time_key, 0);
            PreferencesUtils.setLong(this, R.string.latest_expenses_put_time_key, 0);
            PreferencesUtils.setLong(this, R.string.latest_events_put_time_key, 0);
            PreferencesUtils.setLong(this, R.string.latest_gps_put_time_key, 0);

            // Runs on the calling thread and only starts the task; call() runs in the background
            // and reads the user again from the database, so it uploads the row as updated above.
            Runnable putUserEntryRunnable = new Runnable() {
                @Override
                public void run() {
                    new SafeAsyncTask<Boolean>() {

                        @Override
                        public Boolean call() throws Exception {
                            // Uses the injected application Context, not the activity.
                            DatabaseUtils databaseUtils = DatabaseUtils.getInstance(appContext);
                            BackendSyncUtils backendSyncUtils = new BackendSyncUtils(appContext);
                            UserEntry me = databaseUtils.getUserEntry();
                            return backendSyncUtils.putUserEntry(me);
                        }

                        @Override
                        protected void onException(Exception e) throws RuntimeException {
                            super.onException(e);
                            if (e instanceof OperationCanceledException) {
                            }
                        }
                    }.execute();
                }
            };

            // Called directly rather than posted, so the upload starts while onCreate is still
            // running.
            putUserEntryRunnable.run();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsUtils.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsUtils.endSession(this);
    }

    /**
     * Routing runs on every resume, so coming back from the hello, intro or preferences screen
     * checks the state again. The listeners are added here and removed in onPause, so they are
     * only registered while the activity is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.checkUserAndRoute();
        BootstrapApplication.addVehicleListener(this);
        BootstrapApplication.addFeedUpdatedListener(this);
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BootstrapApplication.removeVehicleListener(this);
        BootstrapApplication.removeFeedUpdatedListener(this);
        AppEventsLogger.deactivateApp(this);
    }

    private boolean isTablet() {
        return UIUtils.isTablet(this);
    }

    /**
     * After the state is restored, syncState makes the drawer indicator match whether the drawer
     * is open; it is phone only because drawerToggle is null on tablets.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!isTablet()) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isTablet()) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    private void initScreen() {
        if (userHasAuthenticated) {
        }
    }

    /**
     * Clears the stored pending activity action, then trims the cache and the exported files on
     * two separate threads so file work stays off the main thread. The threads are not joined and
     * are started on each resume that reaches the normal screen.
     */
    private void sanityCheck() {
        PreferencesUtils.setInt(this, R.string.activity_action, IntentConstants.ACTION_NONE);
        Thread trimCacheThread = new Thread() {
            @Override
            public void run() {
                FileUtils.trimCache(appContext);
            }
        };
        trimCacheThread.start();
        Thread trimExportedFilesThread = new Thread() {
            @Override
            public void run() {
                FileUtils.trimExportedFiles(appContext);
            }
        };
        trimExportedFilesThread.start();
    }

    /**
     * Picks the first screen that applies, in order: HelloActivity with no user, then
     * IntroActivity, then the preferences screen, then the list. Example: a user with vehicles,
     * the intro pref 0 and current units gets the events list on the first resume; on later
     * resumes the current list is refreshed when an event update was flagged.
     */
    private void checkUserAndRoute() {
        UserEntry user = databaseUtils.getUserEntry();

        if (user == null) {
            Intent helloIntent = new Intent(this, HelloActivity.class);
            helloIntent.putExtra(HelloActivity.TYPE_KEY, HelloActivity.Type.FOREGROUND.name());
            startActivity(helloIntent);

        } else {
            AnalyticsUtils.setAnonymousUserId(this);
            // Must be set before navigateToEvents below, which does nothing while it is false.
            userHasAuthenticated = true;

            List<VehicleEntry> vehicleEntries = databaseUtils
                    .getVehicleEntriesFromOwner(user.getInternalUniqueId(), 0);

            // The intro opens when there are no vehicles or when the pref is not exactly 0. A
            // missing pref reads as -1, so the intro keeps opening until something stores 0 there.
            if (vehicleEntries.size() == 0
                    || PreferencesUtils.getInt(this, R.string.show_swipe_view_intro_key, -1) != 0) {

                if (vehicleEntries.size() == 0) {
                    // A default vehicle (plate from the upper-cased app name, make "other") is
                    // saved, so the owner has a vehicle when the next resume checks the count.
                    VehicleEntry vehicleTemp = databaseUtils.createVehicle();
                    vehicleTemp.setLicensePlate(getResources().getString(R.string.app_name).toUpperCase());
                    vehicleTemp.setMake(getResources().getString(R.string.other));
                    databaseUtils.update(vehicleTemp);
                }

                Intent intent = new Intent(this, IntroActivity.class);
                startActivity(intent);

            } else {

                sanityCheck();

                UnitUtils unitUtils = new UnitUtils(this);
                // Setup continues on the preferences screen when no units are stored or the
                // settings version is behind.
                if (!unitUtils.doesUserHaveUnits() || !unitUtils.doesUserHaveLatestSettingsVersion()) {
                    Intent preferencesIntent = new Intent(this, EditPreferencesPreHoneycombActivity.class);
                    startActivity(preferencesIntent);

                } else {
                    if (lastKnownFragment == FRAGMENT_UNKNOWN) {
                        navigateToEvents();

                    } else if (PreferencesUtils.getBoolean(this, R.string.event_updated_key, true)) {

                        // Refresh the current list fragment after an event update
                        FragmentManager fragmentManager = getFragmentManager();
                        Fragment currentFragment = fragmentManager.findFragmentById(R.id.container);
                        // Only list fragments are refreshed, and the flag is cleared only in that
                        // case; another fragment type leaves the flag set for a later resume.
                        if (DashioItemListFragment.class.isAssignableFrom(currentFragment.getClass())) {
                            DashioItemListFragment dashioItemListFragment =
                                    (DashioItemListFragment) fragmentManager.findFragmentById(R.id.container);
                            dashioItemListFragment.refresh();
                            // Rebuilds the fragment's vehicle menu after the refresh.
                            dashioItemListFragment.setupVehicleMenu();
                            PreferencesUtils.setBoolean(this, R.string.event_updated_key, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets the service in the background. If the user cancels, the activity finishes. On success
     * the flag is set whatever Boolean call() returned, and initScreen is called.
     */
    private void checkAuth() {
        new SafeAsyncTask<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                BootstrapService svc = serviceProvider.getService(MainActivity.this);
                return svc != null;
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (e instanceof OperationCanceledException) {
                    // User cancelled the authentication process (back button, etc).
                    // Since auth could not take place, lets finish this activity.
                    finish();
                }
            }

            @Override
            protected void onSuccess(Boolean hasAuthenticated) throws Exception {
                super.onSuccess(hasAuthenticated);
                userHasAuthenticated = true;
                initScreen();
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        // When the phone's toggle consumes the item, the method returns true without calling
        // super. Home also returns true; other items fall through to super and the fragments.
        if (!isTablet() && drawerToggle.onOptionsItemSelected(item)) {
            // Do nothing, drawerToggle.onOptionsItemSelected is taking care of it.
        } else {
            // Home returns true without calling super, so the fragments never see it.
            switch (item.getItemId()) {
                case android.R.id.home:
                    break;

                default:
                    retVal = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return retVal;
    }

    /**
     * replace removes whatever is in the container, and commit schedules the change rather than
     * running it at once; recording FRAGMENT_GARAGE stops a second tap from rebuilding it.
     */
    private void navigateToGarage() {
        AnalyticsUtils.logEvent(getClass().getSimpleName(), "navigateToGarage()");
        if (userHasAuthenticated && lastKnownFragment != FRAGMENT_GARAGE) {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, new GarageListFragment())
                    .commit();
            lastKnownFragment = FRAGMENT_GARAGE;
        }
    }

    /**
     * Support does not touch the container or lastKnownFragment. Without network access it only
     * shows a snackbar; otherwise it opens the UserVoice screen.
     */
    private void navigateToSupport() {
        AnalyticsUtils.logEvent(getClass().getSimpleName(), "navigateToSupport()");
        if (userHasAuthenticated) {
            NetworkUtils networkUtils = new NetworkUtils(this);
            if (!networkUtils.hasNetworkAccess()) {
                Snackbar
                        .with(this)
                        .text(String.format("Network access required"))
                        .show(this);
            } else {
                UserVoice.launchUserVoice(this);
            }
        }
    }

    private void navigateToFriends() {
        AnalyticsUtils.logEvent(getClass().getSimpleName(), "navigateToFriends()");
        if (userHasAuthenticated && lastKnownFragment != FRAGMENT_FRIENDS) {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, new FriendsListFragment())
                    .commit();
            lastKnownFragment = FRAGMENT_FRIENDS;
        }
    }

    private void navigateToExtras() {
        AnalyticsUtils.logEvent(getClass().getSimpleName(), "navigateToExtras()");
        if (userHasAuthenticated && lastKnownFragment != FRAGMENT_EXTRAS) {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, new ExtrasListFragment())
                    .commit();
            lastKnownFragment = FRAGMENT_EXTRAS;
        }
    }

    private void navigateToEvents() {
        AnalyticsUtils.logEvent(getClass().getSimpleName(), "navigateToEvents()");
        if (userHasAuthenticated && lastKnownFragment != FRAGMENT_EVENTS) {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, new EventsListFragment())
                    .commit();
            lastKnownFragment = FRAGMENT_EVENTS;
        }
    }

    // Otto
    @Subscribe
    public void onNavigationItemSelected(NavItemSelectedEvent event) {
        switch (event.getItemPosition()) {
            case FRAGMENT_EVENTS:
                this.navigateToEvents();
                break;

            case FRAGMENT_GARAGE:
                this.navigateToGarage();
                break;

            case FRAGMENT_FRIENDS:
                this.navigateToFriends();
                break;

            case FRAGMENT_EXTRAS:
                this.navigateToExtras();
                break;

            case FRAGMENT_SUPPORT:
                this.navigateToSupport();
                break;

            default:
                break;
        }
    }

    // Otto
    @Subscribe
    public void onJSONEntityUpdatedEvent(JSONEntityUpdatedEvent event) {

    }

    // Otto
    @Subscribe
    public void onJSONEntityCreatedEvent(JSONEntityCreatedEvent event) {

    }

    // Otto
    @Subscribe
    public void onTripInfoEvent(TripInfoSignal tripInfoSignal) {

    }


    // Otto
    @Subscribe
    public void onTripEvent(TripEvent tripEvent) {

    }


    @Override
    public void onFeedUpdated() {

    }

    @Override
    public void onVehicleSelectionChanged() {

    }

    @Override
    public void onVehicleListChanged() {

    }
}
