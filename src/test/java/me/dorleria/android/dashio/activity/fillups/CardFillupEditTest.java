/*
 * Drives the fill-up card under Robolectric. A new fill-up opened with action 709 takes cost,
 * volume, odometer and vendor through wizard screens, plus an answer to the missed-fill-up dialog.
 * After accept, the test checks the stored entry, the vehicle's odometer, and the consumption
 * shown when the entry is reopened with 708. fullFillup seeds stored fill-ups, and typeAmount runs
 * one decimal wizard, handing its result back only when the wizard finished.
 */
package me.dorleria.android.dashio.activity.fillups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import me.dorleria.android.dashio.PastFirstRunBase;
import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.wizard.WizardDecimalTextFillupEditActivity;
import me.dorleria.android.dashio.activity.wizard.WizardOdometerFillupEditActivity;
import me.dorleria.android.dashio.activity.wizard.WizardVendorFillupEditActivity;
import me.dorleria.android.dashio.datamodel.FillupExpenseEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CardFillupEditTest extends PastFirstRunBase {

    /**
     * Creates a fill-up for the given vehicle, stores odometer and volume (both in thousandths)
     * and returns the entry that update gives back.
     */
    private FillupExpenseEntry fullFillup(VehicleEntry owner, long odometer, int volume) {
        FillupExpenseEntry entry = db.createFillupExpense(owner, user);
        tick();
        entry.setOdometer(odometer);
        entry.setVolume(volume);
        return db.update(entry);
    }

    private void typeAmount(CardFillupEditActivity card, int cardId, String typed) {
        WizardDecimalTextFillupEditActivity wizard = tapToWizard(card, cardId,
                WizardDecimalTextFillupEditActivity.class);
        ((EditText) wizard.findViewById(R.id.edit_text)).setText(typed);
        shadowOf(wizard).clickMenuItem(R.id.menu_navigation_accept);
        // An accepted value finishes the wizard, while a refused one leaves it open with its start
        // record still queued on the card; that record is popped here so the card's queue of
        // started activities stays in step with the next tap.
        if (wizard.isFinishing()) {
            returnToCard(card, wizard);
        } else {
            shadowOf(card).getNextStartedActivityForResult();
        }
    }

    @Test
    public void newFillupTakesAmountsOdometerVendorAndShowsPriceAndThisVehiclesConsumption() {
        // This car's earlier fill-up at 100.0 km opens the span over which the new fill-up's
        // consumption is measured.
        fullFillup(vehicle, 100000, 40000);
        VehicleEntry otherCar = db.createVehicle();
        fullFillup(otherCar, 550000, 10000);  // another car's fill-up: not part of this one's consumption

        CardFillupEditActivity card = openCard(CardFillupEditActivity.class, 709, null);
        String id = CurrentEntryUtils.getCurrentFillupExpenseId(context);
        assertEquals(context.getString(R.string.date), cardTitle(card, R.id.expenseDateView));
        assertEquals(context.getString(R.string.time), cardTitle(card, R.id.expenseTimeView));

        typeAmount(card, R.id.costView, "");  // refused: the wizard stays open, the cost stays 0
        assertEquals("EUR 0.00", cardInfo(card, R.id.costView));
        typeAmount(card, R.id.costView, "60.00");
        typeAmount(card, R.id.volumeView, "30.00");
        WizardOdometerFillupEditActivity odometer = tapToWizard(card, R.id.odometerView,
                WizardOdometerFillupEditActivity.class);
        // Six steps of the hundreds wheel give 600.0 km, stored as 600000.
        turnWheel(odometer, R.id.number_100, 6);
        shadowOf(odometer).clickMenuItem(R.id.menu_navigation_accept);
        returnToCard(card, odometer);
        WizardVendorFillupEditActivity vendor = tapToWizard(card, R.id.vendorView, WizardVendorFillupEditActivity.class);
        ((AutoCompleteTextView) vendor.findViewById(R.id.autoCompleteTextView1)).setText("Corner garage");
        shadowOf(vendor).clickMenuItem(R.id.menu_navigation_accept);
        returnToCard(card, vendor);
        card.findViewById(R.id.missedFillupView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();

        assertEquals("EUR 60.00", cardInfo(card, R.id.costView));
        assertEquals("30.00 l", cardInfo(card, R.id.volumeView));
        assertEquals("600.0 km", cardInfo(card, R.id.odometerView));
        // Price per litre is cost over volume: 60.00 / 30.00 = 2.00.
        assertEquals("2.00 EUR/l", cardInfo(card, R.id.priceView));
        assertTrue(shown(card, R.id.priceView));

        shadowOf(card).clickMenuItem(R.id.menu_navigation_accept);
        FillupExpenseEntry stored = db.getFillupExpenseEntryFromId(id);
        assertEquals(6000, stored.getCost());
        assertEquals(30000, stored.getVolume());
        assertEquals(600000, stored.getOdometer());
        assertEquals("Corner garage", stored.getVendor());
        assertFalse(stored.isMissedFillup());
        // Accepting also moves the vehicle's odometer up to the fill-up's 600000.
        assertEquals(600000, db.getVehicleEntryFromId(vehicle.getInternalUniqueId()).getOdometer());

        // Consumption comes from the stored fill-ups of this car: 30 l over 500 km.
        card = openCard(CardFillupEditActivity.class, 708, id);
        assertTrue(shown(card, R.id.fuelConsumptionView));
        // The span is 600.0 − 100.0 km, and 30 / 500 × 100 gives the 6.00 shown.
        assertEquals("6.00 l/100 km", cardInfo(card, R.id.fuelConsumptionView));
    }

    @Test
    public void backDeletesANewFillupAndDiscardDeletesAnExistingOne() {
        CardFillupEditActivity card = openCard(CardFillupEditActivity.class, 709, null);
        String newId = CurrentEntryUtils.getCurrentFillupExpenseId(context);
        // Back on an unsaved new fill-up removes the entry the card created when it opened.
        card.onBackPressed();
        assertNull(db.getFillupExpenseEntryFromId(newId));

        FillupExpenseEntry existing = fullFillup(vehicle, 1000, 1000);
        card = openCard(CardFillupEditActivity.class, 708, existing.getInternalUniqueId());
        shadowOf(card).clickMenuItem(R.id.menu_content_discard);
        assertNull(db.getFillupExpenseEntryFromId(existing.getInternalUniqueId()));
    }
}
