/*
 * Drives MainActivity under Robolectric through its first-run screens and checks which screen it
 * starts on each resume, based on the stored user, vehicle and preferences. Each test seeds state
 * either by walking the screens or with readyUser. It then alternates next, which reads the
 * started intent and opens that screen while MainActivity stops, with back, which tears the screen
 * down and restarts MainActivity so it routes again. The store and preferences are shared across
 * tests, so resetStore clears them through AppSingletons.reset after each one.
 */
package me.dorleria.android.dashio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.widget.EditText;

import me.dorleria.android.dashio.AppSingletons;
import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.preferences.EditPreferencesPreHoneycombActivity;
import me.dorleria.android.dashio.activity.swipeview.IntroActivity;
import me.dorleria.android.dashio.activity.welcome.HelloActivity;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.fragments.EventsListFragment;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.PreferencesUtils;
import me.dorleria.android.dashio.utils.UnitUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * MainActivity's first run and the routing it repeats on every resume, under the app's own
 * BootstrapApplication.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * The test asserts that MainActivity keeps this same object as its appContext.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Used by vehicleCount and the assertions to read what the screens stored.
     */
    private final DatabaseUtils db = DatabaseUtils.getInstance(context);

    @After
    public void resetStore() throws Exception {
        // Runs after every test, because each test writes users, vehicles and preference keys into
        // shared state.
        AppSingletons.reset();
    }

    /** A user past the first run: a vehicle, units, intro seen, settings current, EULA accepted. */
    static void readyUser(Context context) {
        // Used by other tests too, such as NavigationTest, to start MainActivity straight on its
        // lists.
        DatabaseUtils db = DatabaseUtils.getInstance(context);
        // The id "u1" is what the logout test later uses to look up the erased vehicles.
        db.createUser("ann@example.com", "u1");
        db.createVehicle();
        new UnitUtils(context).setDefaultUserUnits();
        // A value of 0 for the intro and settings-version keys marks them done. The tests reroute
        // MainActivity by writing -1 to the intro key or 3 to the settings version.
        PreferencesUtils.setInt(context, R.string.show_swipe_view_intro_key, 0);
        PreferencesUtils.setInt(context, R.string.settings_version_key, 0);
        PreferencesUtils.setBoolean(context, R.string.eula_accepted_key, true);
    }

    /** Checks the screen MainActivity started and opens it, MainActivity going to the background. */
    private static ActivityController<? extends Activity> next(ActivityController<MainActivity> main,
            Class<? extends Activity> expected) {
        // Takes the intent MainActivity started. The assertion throws if it started none, since
        // getNextStartedActivity then returns null.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // MainActivity must be paused and stopped here, as a covered activity would be, so that
        // back can restart it.
        main.pause().stop();
        // The screen is built from the captured intent, so it sees whatever MainActivity put in
        // it.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** The screen finished: it is torn down and MainActivity comes back. */
    private static void back(ActivityController<? extends Activity> screen,
            ActivityController<MainActivity> main) {
        // The screen must already have finished itself, by a button click or a back press, before
        // it is torn down.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // Restart and resume make MainActivity route again. Idling the main looper then runs the
        // work it posted during resume.
        main.restart().resume();
        ShadowLooper.idleMainLooper();
    }

    private int vehicleCount() {
        // The second argument selects entries by state. Here 0 lists only live vehicles, while
        // DatabaseUtilsTest reads deleted ones with 6000.
        return db.getVehicleEntriesFromOwner(db.getUserEntry().getInternalUniqueId(), 0).size();
    }

    @Test
    public void firstRunGoesThroughHelloIntroAndPreferencesToTheEvents() {
        // With an empty store, the first routing goes to HelloActivity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(context, main.get().appContext);
        assertNotNull(main.get().serviceProvider);

        ActivityController<? extends Activity> screen = next(main, HelloActivity.class);
        ((EditText) screen.get().findViewById(R.id.email_edit_text)).setText("ann@example.com");
        // Clicking with an email entered creates the user and finishes HelloActivity.
        screen.get().findViewById(R.id.email_button).performClick();
        back(screen, main);

        // After HelloActivity, the user already owns one default vehicle, with plate "DASHIO" and
        // the R.string.other make.
        VehicleEntry vehicle = db.getVehicleEntriesFromOwner(
                db.getUserEntry().getInternalUniqueId(), 0).get(0);
        assertEquals("DASHIO", vehicle.getLicensePlate());
        assertEquals(context.getString(R.string.other), vehicle.getMake());
        screen = next(main, IntroActivity.class);
        screen.get().findViewById(R.id.intro_done_button).performClick();
        back(screen, main);

        screen = next(main, EditPreferencesPreHoneycombActivity.class);
        // A back press is enough to finish the preferences screen.
        screen.get().onBackPressed();
        back(screen, main);

        // Once the intro and preferences are done, routing stops and the container holds the
        // events list.
        assertTrue(main.get().getFragmentManager().findFragmentById(R.id.container)
                instanceof EventsListFragment);
        // A further pause and resume starts nothing and adds no second vehicle.
        main.pause().resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertEquals(1, vehicleCount());
    }

    @Test
    public void logoutErasesTheUserAndStartsANewTaskWhoseMainActivityRoutesAsOnAFreshInstall() {
        readyUser(context);
        EditPreferencesPreHoneycombActivity settings =
                Robolectric.buildActivity(EditPreferencesPreHoneycombActivity.class).setup().get();
        Preference logout = settings.findPreference("logout");
        // The listener is called directly, without a UI click.
        logout.getOnPreferenceClickListener().onPreferenceClick(logout);
        // Logout erases both the user and the vehicles owned by "u1".
        assertNull(db.getUserEntry());
        assertEquals(0, db.getVehicleEntriesFromOwner("u1", 0).size());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(HelloActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        // The second is the MainActivity root, carrying FLAG_ACTIVITY_CLEAR_TASK.
        Intent root = shadowOf(settings).getNextStartedActivity();  // started first, beneath
        assertEquals(MainActivity.class.getName(), root.getComponent().getClassName());
        assertTrue((root.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Back on HelloActivity reveals the new task's MainActivity, which opens it again.
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        // MainActivity is built from that root intent, as the bottom of the new task. It routes to
        // HelloActivity again because the user is gone.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, root).setup();
        screen = next(main, HelloActivity.class);
        ((EditText) screen.get().findViewById(R.id.email_edit_text)).setText("bob@example.com");
        screen.get().findViewById(R.id.email_button).performClick();
        back(screen, main);

        // The new user replaces the erased one and gets exactly one fresh vehicle.
        assertEquals("bob@example.com", db.getUserEntry().getEmail());
        assertEquals(1, vehicleCount());
        // The intro is shown again, even though readyUser had marked it seen before logout.
        next(main, IntroActivity.class);
    }

    @Test
    public void aVehicleIsNotAddedAgainWhileTheIntroIsUnseen() {
        readyUser(context);
        // -1 marks the intro as unseen while the user and vehicle stay in place.
        PreferencesUtils.setInt(context, R.string.show_swipe_view_intro_key, -1);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        next(main, IntroActivity.class);
        // Routing to the intro must not create a second vehicle for a user who already has one.
        assertEquals(1, vehicleCount());
    }

    @Test
    public void anOlderSettingsVersionOpensThePreferencesAgain() {
        readyUser(context);
        // A settings version of 3 makes MainActivity open the preferences again, where readyUser's
        // 0 does not.
        PreferencesUtils.setInt(context, R.string.settings_version_key, 3);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        next(main, EditPreferencesPreHoneycombActivity.class);
    }

    @Test
    public void aLaterResumeRefreshesTheShownListOnceAfterAnUpdate() {
        readyUser(context);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The looper is idled first, so the flag is set only after the work posted during setup
        // has run.
        ShadowLooper.idleMainLooper();
        PreferencesUtils.setBoolean(context, R.string.event_updated_key, true);

        main.pause().resume();

        // The default passed is true, so reading false proves the resume wrote the flag back as
        // false.
        assertFalse(PreferencesUtils.getBoolean(context, R.string.event_updated_key, true));
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }
}
