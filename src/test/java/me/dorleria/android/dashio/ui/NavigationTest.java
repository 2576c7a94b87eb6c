/*
 * Opens MainActivity for a user prepared by FirstRunTest.readyUser, then drives its navigation
 * drawer and options menu. Each test checks the fragment placed in the container, the intents
 * started and the messages logged under the UserVoice tag. start builds the activity and idles the
 * looper, and must run first because it sets main. tap clicks a drawer row by position and returns
 * the container's fragment; click triggers a menu item and returns the intent it started, or null.
 */
package me.dorleria.android.dashio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import me.dorleria.android.dashio.AppSingletons;
import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.preferences.EditPreferencesPreHoneycombActivity;
import me.dorleria.android.dashio.fragments.EventsListFragment;
import me.dorleria.android.dashio.fragments.ExtrasListFragment;
import me.dorleria.android.dashio.fragments.FriendsListFragment;
import me.dorleria.android.dashio.fragments.GarageListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The navigation list and the list options menu of MainActivity, for a user past the first run.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void openMainScreen() {
        // This sets up the store only; each test calls start itself.
        FirstRunTest.readyUser(context);
    }

    @After
    public void resetStore() throws Exception {
        AppSingletons.reset();
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private Fragment tap(int position) {
        ListView list = (ListView) main.getFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView();
        // The row view is null; the position alone selects the row.
        list.performItemClick(null, position, position);
        // Idling applies the posted fragment change before the container is read.
        ShadowLooper.idleMainLooper();
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Whether the UserVoice stand-in logged a tracked event or a launch starting so. */
    private static boolean userVoiceLogged(String start) {
        // Matches by prefix over every message logged under the tag.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("UserVoice")) {
            if (log.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    private Intent click(int item) {
        shadowOf(main).clickMenuItem(item);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerRowsPutTheirListInTheContainer() {
        start();

        // Rows 1 to 3 show the garage, friends and extras lists, and row 0 returns to the events.
        assertTrue(tap(1) instanceof GarageListFragment);
        assertTrue(userVoiceLogged("event: [MainActivity] navigateToGarage()"));
        assertTrue(tap(2) instanceof FriendsListFragment);
        assertTrue(tap(3) instanceof ExtrasListFragment);
        assertTrue(tap(0) instanceof EventsListFragment);
    }

    @Test
    public void supportOpensUserVoiceWithNetworkElseShowsASnackbar() {
        start();
        // Row 4 is support. With Robolectric's default active network, it logs a line starting
        // with "portal".
        tap(4);
        assertTrue(userVoiceLogged("portal"));

        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Without a network, row 4 leaves the events list in place and shows the snackbar text
        // instead.
        assertTrue(tap(4) instanceof EventsListFragment);
        assertEquals("Network access required", ((TextView) main.findViewById(
                com.williammora.snackbar.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void listMenuOpensSettingsRefreshesRatesAndInvites() {
        start();

        assertEquals(EditPreferencesPreHoneycombActivity.class.getName(),
                click(R.id.settings).getComponent().getClassName());
        // Refresh starts no activity but sets the swipe container refreshing.
        assertNull(click(R.id.id_refresh));
        assertTrue(((SwipeRefreshLayout) main.findViewById(R.id.swipe_container)).isRefreshing());
        assertEquals("market://details?id=me.dorleria.android.dashio",
                click(R.id.rate).getDataString());
        // Invite returns a chooser whose wrapped intent carries the app URL in its text.
        Intent invite = click(R.id.invite);
        assertEquals(Intent.ACTION_CHOOSER, invite.getAction());
        assertTrue(((Intent) invite.getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT).contains(context.getString(R.string.app_url)));
    }

    @Test
    @Config(qualifiers = "large")
    public void onTabletsTheListMenuItemsReachTheList() {
        start();

        assertEquals(EditPreferencesPreHoneycombActivity.class.getName(),
                click(R.id.settings).getComponent().getClassName());
    }
}
