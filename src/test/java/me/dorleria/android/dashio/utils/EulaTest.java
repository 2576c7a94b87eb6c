/*
 * Robolectric tests of the EULA dialog. Starting MainActivity shows it, and accepting stores
 * eula_accepted_key, so a second start shows no further dialog. Cancelling finishes the activity
 * and stops DriveMonitoringService without storing acceptance. Opening the dialog from the 'eula'
 * preference shows it without recording acceptance. Each test finds the dialog through shownEula
 * before clicking its buttons.
 */
package me.dorleria.android.dashio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;

import me.dorleria.android.dashio.AppSingletons;
import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.preferences.EditPreferencesPreHoneycombActivity;
import me.dorleria.android.dashio.service.sensors.DriveMonitoringService;
import me.dorleria.android.dashio.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The EULA: required at the start of MainActivity until accepted, and readable from the preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class EulaTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetStore() throws Exception {
        AppSingletons.reset();
    }

    /**
     * Fails the test unless the most recent AlertDialog is showing and has the EULA title, so the
     * button clicks that follow act on the EULA and not on some other dialog.
     */
    private static AlertDialog shownEula() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.eula_title),
                shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void theStartShowsTheEulaUntilItIsAccepted() {
        Robolectric.buildActivity(MainActivity.class).setup();
        shownEula().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the click posted to the main looper before the assertions read their
        // effects.
        ShadowLooper.idleMainLooper();

        assertTrue(PreferencesUtils.getBoolean(context, R.string.eula_accepted_key, false));
        Robolectric.buildActivity(MainActivity.class).setup();
        // The shown-dialog list still holds the EULA from the first start, so a size of 1 means
        // the second start showed no dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void cancelStopsDriveMonitoringAndClosesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shownEula().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(main.isFinishing());
        // getNextStoppedService returns the next intent given to stopService; its component shows
        // that cancelling stopped DriveMonitoringService.
        assertEquals(DriveMonitoringService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()
                        .getComponent().getClassName());
        assertFalse(PreferencesUtils.getBoolean(context, R.string.eula_accepted_key, false));
    }

    @Test
    public void thePreferencesShowTheEulaWithoutAskingForAcceptance() {
        DatabaseUtils.getInstance(context).createUser("ann@example.com", "u1");
        EditPreferencesPreHoneycombActivity prefs =
                Robolectric.buildActivity(EditPreferencesPreHoneycombActivity.class).setup().get();
        Preference eula = prefs.findPreference("eula");

        // Calls the click listener of the 'eula' preference directly, as a tap on that entry
        // would.
        eula.getOnPreferenceClickListener().onPreferenceClick(eula);

        shownEula().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Here the positive button only closes the dialog, and the flag is still false.
        assertFalse(PreferencesUtils.getBoolean(context, R.string.eula_accepted_key, false));
    }
}
