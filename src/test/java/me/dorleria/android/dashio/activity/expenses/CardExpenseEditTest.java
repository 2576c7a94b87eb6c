/*
 * Drives the expense card through a whole entry under Robolectric. It opens a new expense with
 * action 709, sets cost, odometer and notes through their wizard screens, accepts, and checks the
 * stored values. It then reopens the same entry with action 708 and discards it. Each wizard is
 * accepted and its result handed back with returnToCard before the next card row is tapped.
 */
package me.dorleria.android.dashio.activity.expenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import me.dorleria.android.dashio.PastFirstRunBase;
import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.wizard.WizardDecimalTextExpenseEditActivity;
import me.dorleria.android.dashio.activity.wizard.WizardNotesTripEditActivity;
import me.dorleria.android.dashio.activity.wizard.WizardOdometerExpenseEditActivity;
import me.dorleria.android.dashio.datamodel.GenericExpenseEntry;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;

import org.junit.Test;

public class CardExpenseEditTest extends PastFirstRunBase {

    @Test
    public void newExpenseTakesCostOdometerAndNotesAndDiscardDeletesIt() {
        CardExpenseEditActivity card = openCard(CardExpenseEditActivity.class, 709, null);
        // Opening with 709 makes the new entry the current expense, so its id is taken here for
        // the lookups after accept and after discard.
        String id = CurrentEntryUtils.getCurrentGenericExpenseId(context);
        assertEquals(context.getString(R.string.date), cardTitle(card, R.id.expenseDateView));

        WizardDecimalTextExpenseEditActivity cost = tapToWizard(card, R.id.costView,
                WizardDecimalTextExpenseEditActivity.class);
        ((EditText) cost.findViewById(R.id.edit_text)).setText("120.50");
        shadowOf(cost).clickMenuItem(R.id.menu_navigation_accept);
        returnToCard(card, cost);
        WizardOdometerExpenseEditActivity odometer = tapToWizard(card, R.id.odometerView,
                WizardOdometerExpenseEditActivity.class);
        // One step of the thousands wheel sets 1000 km, which the card shows as 1000.0 km and the
        // store holds as 1000000, in thousandths.
        turnWheel(odometer, R.id.number_1000, 1);
        shadowOf(odometer).clickMenuItem(R.id.menu_navigation_accept);
        returnToCard(card, odometer);
        WizardNotesTripEditActivity notes = tapToWizard(card, R.id.notesView, WizardNotesTripEditActivity.class);
        ((AutoCompleteTextView) notes.findViewById(R.id.autoCompleteTextView1)).setText("Winter tyres");
        shadowOf(notes).clickMenuItem(R.id.menu_navigation_accept);
        returnToCard(card, notes);
        // The card formats the cost with the currency code and two decimals before anything is
        // saved.
        assertEquals("EUR 120.50", cardInfo(card, R.id.costView));

        shadowOf(card).clickMenuItem(R.id.menu_navigation_accept);
        GenericExpenseEntry stored = db.getGenericExpenseEntryFromId(id);
        // The typed 120.50 is stored in hundredths: 120.50 × 100 = 12050.
        assertEquals(12050, stored.getCost());
        assertEquals(1000000, stored.getOdometer());
        assertEquals("Winter tyres", stored.getNotes());

        card = openCard(CardExpenseEditActivity.class, 708, id);
        assertEquals("1000.0 km", cardInfo(card, R.id.odometerView));
        // Discard removes the stored row, so the lookup by the same id then finds nothing.
        shadowOf(card).clickMenuItem(R.id.menu_content_discard);
        assertNull(db.getGenericExpenseEntryFromId(id));
    }
}
