/*
 * Opens the pre-Honeycomb settings activity for a freshly created user and vehicle. It checks that
 * each list preference summarises the unit the locale gives and that a changed value reaches the
 * user entry and the shared preferences. It also checks that an edit made to the user while the
 * screen is paused shows on resume. The controller is kept so a test can pause and resume the same
 * activity, and the licences entry and the up button are checked too.
 */
package me.dorleria.android.dashio.activity.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;

import me.dorleria.android.dashio.AppSingletons;
import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screen as MainActivity opens it for a user without units, in a British locale.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class PreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseUtils db = DatabaseUtils.getInstance(context);
    private ActivityController<EditPreferencesPreHoneycombActivity> controller;
    private EditPreferencesPreHoneycombActivity prefs;

    @Before
    public void openPreferences() {
        db.createUser("ann@example.com", "u1");
        db.createVehicle();
        // setup runs create, start and resume, so the preferences have been read from the stored
        // user before any test step.
        controller = Robolectric.buildActivity(EditPreferencesPreHoneycombActivity.class).setup();
        prefs = controller.get();
    }

    @After
    public void resetStore() throws Exception {
        AppSingletons.reset();
    }

    private void click(String key) {
        Preference preference = prefs.findPreference(key);
        // Calls the listener the preference registered, without going through the list view.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    private String summary(int key) {
        // Preferences are looked up by the key string that the resource holds.
        return prefs.findPreference(context.getString(key)).getSummary().toString();
    }

    @Test
    public void theListsShowTheLocaleUnitsAndAChangeIsWrittenToTheUser() {
        // GBP, miles, imperial gallons and distance per volume all follow from the en-GB
        // qualifier, since the user stores no units.
        assertEquals("GBP", summary(R.string.currency_unit_key));
        assertEquals(context.getString(R.string.mile), summary(R.string.distance_unit_key));
        assertEquals(context.getString(R.string.gallon_imperial), summary(R.string.volume_unit_key));
        assertEquals(context.getString(R.string.distance_per_volume),
                summary(R.string.fuel_consumption_unit_key));
        assertEquals(context.getString(R.string.locale_default), summary(R.string.first_day_of_week_key));
        assertEquals(context.getString(R.string.wifi_or_mobile), summary(R.string.synchronization_key));
        assertEquals(context.getString(R.string.enabled), summary(R.string.active_drive_monitoring_key));

        String kilometer = context.getString(R.string.kilometer);
        ((ListPreference) prefs.findPreference(context.getString(R.string.distance_unit_key)))
                .setValue(kilometer);

        // One setValue reaches three places: the stored user, the shared preferences and the
        // summary.
        assertEquals(kilometer, db.getUserEntry().getDistanceUnit());
        assertEquals(kilometer, PreferencesUtils.getString(context, R.string.distance_unit_key, ""));
        assertEquals(kilometer, summary(R.string.distance_unit_key));
    }

    @Test
    public void aUserChangeMadeWhilePausedIsKeptOnResume() {
        // The store is changed while the activity is paused, after a short sleep, so resume has to
        // reload the user rather than keep the value it read at start.
        controller.pause();
        UserEntry changed = db.getUserEntry();
        String kilometer = context.getString(R.string.kilometer);
        changed.setDistanceUnit(kilometer);
        AppSingletons.sleep(5);
        db.update(changed);

        controller.resume();

        assertEquals(kilometer, db.getUserEntry().getDistanceUnit());
        assertEquals(kilometer, summary(R.string.distance_unit_key));
    }

    @Test
    public void openSourceLicencesOpenTheLicensesDialog() {
        click("opensourcelicenses");

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void upStoresTheSettingsVersion() {
        // The key is seeded with 3 first; after up it must hold SETTINGS_VERSION, and -1 as the
        // read fallback keeps a missing key from passing.
        PreferencesUtils.setInt(context, R.string.settings_version_key, 3);

        // android.R.id.home is the up button, and the handler must report it as handled.
        assertTrue(prefs.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));

        assertEquals(EditPreferencesPreHoneycombActivity.SETTINGS_VERSION,
                PreferencesUtils.getInt(context, R.string.settings_version_key, -1));
    }
}
