/*
 * Opens the decimal fill-up editor titled "Cost" with "12.00" prefilled, types a value and taps
 * the accept menu item. Each test then checks whether the activity finished and which result it
 * set.
 */
package me.dorleria.android.dashio.activity.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import me.dorleria.android.dashio.AppSingletons;
import me.dorleria.android.dashio.BootstrapApplication;
import me.dorleria.android.dashio.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WizardDecimalTextEditActivityTest {

    @After
    public void resetStore() throws Exception {
        // Resets the shared singletons so that state from one test does not carry into the next.
        AppSingletons.reset();
    }

    private WizardDecimalTextFillupEditActivity acceptTyped(String typed) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WizardDecimalTextFillupEditActivity.class);
        intent.putExtra("title_bar_string", "Cost");
        intent.putExtra("text_string", "12.00");
        WizardDecimalTextFillupEditActivity activity = Robolectric.buildActivity(WizardDecimalTextFillupEditActivity.class, intent)
                .setup().get();
        ((EditText) activity.findViewById(R.id.edit_text)).setText(typed);
        shadowOf(activity).clickMenuItem(R.id.menu_navigation_accept);
        return activity;
    }

    @Test
    public void acceptReturnsTheAmountInHundredths() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BootstrapApplication);
        WizardDecimalTextFillupEditActivity activity = acceptTyped("45.99");
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(703, shadow.getResultCode());
        // Typing "45.99" returns "4599": the amount in hundredths, with the decimal point removed.
        assertEquals("4599", shadow.getResultIntent().getStringExtra("text_string"));
    }

    @Test
    public void emptyInputIsRefusedAndTheEditorStaysOpen() {
        WizardDecimalTextFillupEditActivity activity = acceptTyped("");
        assertFalse(activity.isFinishing());
        // A result code of 0 is the activity's default, so no result was set for the empty input.
        assertEquals(0, shadowOf(activity).getResultCode());
    }
}
