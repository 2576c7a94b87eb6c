package me.dorleria.android.dashio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.PreferencesUtils;
import me.dorleria.android.dashio.utils.UnitUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The store as the app leaves it after the first run: a user with km, litre, l/100 km and EUR
 * units, one vehicle, the intro seen, current settings and the EULA accepted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PastFirstRunBase {
    protected final Context context = RuntimeEnvironment.getApplication();
    protected DatabaseUtils db;
    protected UserEntry user;
    protected VehicleEntry vehicle;

    @Before
    public void pastFirstRun() {
        db = DatabaseUtils.getInstance(context);
        user = db.createUser("ann@example.com", "u1");
        PreferencesUtils.setString(context, R.string.distance_unit_key, context.getString(R.string.kilometer));
        PreferencesUtils.setString(context, R.string.volume_unit_key, context.getString(R.string.liter));
        PreferencesUtils.setString(context, R.string.fuel_consumption_unit_key,
                context.getString(R.string.volume_per_distance));
        PreferencesUtils.setString(context, R.string.currency_unit_key, "EUR");
        new UnitUtils(context).setDefaultUserUnits();
        user = db.getUserEntry();
        vehicle = db.createVehicle();
        CurrentEntryUtils.setCurrentVehicleId(context, vehicle.getInternalUniqueId());
        PreferencesUtils.setInt(context, R.string.settings_version_key, 0);
        PreferencesUtils.setInt(context, R.string.show_swipe_view_intro_key, 0);
        PreferencesUtils.setBoolean(context, R.string.eula_accepted_key, true);
    }

    @After
    public void resetStore() throws Exception {
        AppSingletons.reset();
    }

    /** Lets the screens' background tasks finish and their results reach the main thread. */
    protected static void settle() {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The store keeps an update only if it is stamped later than the stored copy: wait a little. */
    protected static void tick() {
        AppSingletons.sleep(5);
    }

    /** Opens the card screen with the given action extra (709 new, 708 with uniqueId). */
    protected <T extends Activity> T openCard(Class<T> type, int action, String uniqueId) {
        Intent intent = new Intent(context, type).putExtra("action", action);
        if (uniqueId != null) {
            intent.putExtra("uniqueId", uniqueId);
        }
        T card = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return card;
    }

    /** Taps the card and opens the wizard it starts, with the card's own intent. */
    protected <T extends Activity> T tapToWizard(Activity card, int cardId, Class<T> wizardType) {
        card.findViewById(cardId).performClick();
        Intent started = shadowOf(card).peekNextStartedActivityForResult().intent;
        assertEquals(wizardType.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(wizardType, started).setup().get();
    }

    /** Hands the finished wizard's result code and extras back to the card that started it. */
    protected static void returnToCard(Activity card, Activity wizard) {
        ShadowActivity.IntentForResult request = shadowOf(card).getNextStartedActivityForResult();
        shadowOf(card).receiveResult(request.intent, shadowOf(wizard).getResultCode(),
                shadowOf(wizard).getResultIntent());
        settle();
    }

    /** Sets a digit wheel the way a user turn does, calling the wheel's change listener. */
    protected static void turnWheel(Activity wizard, int wheelId, int digit) {
        NumberPicker wheel = (NumberPicker) wizard.findViewById(wheelId);
        int old = wheel.getValue();
        wheel.setValue(digit);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, digit);
    }

    protected static String cardTitle(Activity card, int cardId) {
        return ((TextView) card.findViewById(cardId).findViewById(R.id.cardTitleField)).getText().toString();
    }

    protected static String cardInfo(Activity card, int cardId) {
        return ((TextView) card.findViewById(cardId).findViewById(R.id.cardInfoField)).getText().toString();
    }

    protected static boolean shown(Activity card, int cardId) {
        return card.findViewById(cardId).getVisibility() == View.VISIBLE;
    }
}
