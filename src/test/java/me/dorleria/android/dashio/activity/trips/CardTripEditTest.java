/*
 * Drives the trip card under Robolectric. A new trip opened with action 709 is set through the
 * type dialog, the date and time picker fragments, and the odometer and notes wizards, then
 * accepted and checked in the store. pickDate and pickTime open a picker by clicking its card row,
 * find the fragment by tag and answer it, calling settle after each step so the card redraws. The
 * other tests cover back and discard, and the odometer wizard's distance lock and back button.
 */
package me.dorleria.android.dashio.activity.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.Calendar;

import me.dorleria.android.dashio.PastFirstRunBase;
import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.wizard.WizardNotesTripEditActivity;
import me.dorleria.android.dashio.activity.wizard.WizardOdometerTripEditActivity;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CardTripEditTest extends PastFirstRunBase {

    private static void pickDate(CardTripEditActivity card, int cardId, Calendar day) {
        card.findViewById(cardId).performClick();
        settle();
        ((DatePickerDialog) card.getSupportFragmentManager().findFragmentByTag("datepicker"))
                .onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        settle();
    }

    private static void pickTime(CardTripEditActivity card, int cardId, int hour, int minute) {
        card.findViewById(cardId).performClick();
        settle();
        TimePickerDialog picker = (TimePickerDialog) card.getSupportFragmentManager().findFragmentByTag("timepicker");
        ((RadialPickerLayout) picker.getView().findViewById(com.fourmob.datetimepicker.R.id.time_picker)).setTime(hour, minute);
        picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
        settle();
    }

    @Test
    public void newTripIsEditedThroughItsDialogsPickersAndWizardsAndAcceptSavesIt() {
        CardTripEditActivity card = openCard(CardTripEditActivity.class, 709, null);
        String id = CurrentEntryUtils.getCurrentTripId(context);
        // The card stores the new trip as soon as it opens, before any accept.
        TripEntry stored = db.getTripEntryFromId(id);
        assertEquals(id, stored.getInternalUniqueId());

        card.findViewById(R.id.tripTypeView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(context.getString(R.string.type_business), cardInfo(card, R.id.tripTypeView));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(card, R.id.departureDateView, yesterday);
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
        String arrivalDate = cardInfo(card, R.id.arrivalDateView);
        // Departure yesterday and arrival two days ago would make the trip end before it starts,
        // so the card keeps the earlier arrival date.
        pickDate(card, R.id.arrivalDateView, twoDaysAgo);  // arrival before departure: refused
        assertEquals(arrivalDate, cardInfo(card, R.id.arrivalDateView));
        pickTime(card, R.id.departureTimeView, 8, 0);
        // With departure yesterday at 08:00 and arrival on its unchanged date at 09:30, the stored
        // span is 24 h 90 min, checked to within one minute.
        pickTime(card, R.id.arrivalTimeView, 9, 30);

        WizardOdometerTripEditActivity odometer = tapToWizard(card, R.id.arrivalOdometerView,
                WizardOdometerTripEditActivity.class);
        // The card passes 805 in the activity extra when it starts the arrival odometer wizard.
        assertEquals(805, odometer.getIntent().getIntExtra("activity", 0));
        turnWheel(odometer, R.id.number_10, 4);  // arrival 40.0 km, departure locked at 0
        shadowOf(odometer).clickMenuItem(R.id.menu_navigation_accept);
        returnToCard(card, odometer);

        WizardNotesTripEditActivity notes = tapToWizard(card, R.id.notesView, WizardNotesTripEditActivity.class);
        ((AutoCompleteTextView) notes.findViewById(R.id.autoCompleteTextView1)).setText("To the coast");
        shadowOf(notes).clickMenuItem(R.id.menu_navigation_accept);
        returnToCard(card, notes);

        assertEquals("40 km", cardInfo(card, R.id.distanceView));
        assertTrue(shown(card, R.id.averageSpeedView));
        // 40 km over 25.5 h is about 1.57 km/h, shown rounded as 2 km/h.
        assertEquals("2 km/h", cardInfo(card, R.id.averageSpeedView));
        assertEquals("To the coast", cardInfo(card, R.id.notesView));
        shadowOf(card).clickMenuItem(R.id.menu_navigation_accept);
        assertTrue(card.isFinishing());

        stored = db.getTripEntryFromId(id);
        assertEquals(1, stored.getTripType());
        // Only the difference is checked: 40000 in thousandths, that is 40 km.
        assertEquals(40000, stored.getArrivalOdometer() - stored.getDepartureOdometer());
        assertEquals(90 * 60 * 1000L + 24 * 3600 * 1000L,
                stored.getEventTimestampEnd() - stored.getEventTimestampStart(), 60 * 1000L);
        assertEquals("To the coast", stored.getNotes());
        // The vehicle's odometer follows the trip's arrival reading.
        assertEquals(40000, db.getVehicleEntryFromId(vehicle.getInternalUniqueId()).getOdometer());
    }

    @Test
    public void backDeletesANewTripAndDiscardDeletesAnExistingOne() {
        CardTripEditActivity card = openCard(CardTripEditActivity.class, 709, null);
        String newId = CurrentEntryUtils.getCurrentTripId(context);
        // Back on an unsaved new trip deletes the entry created when the card opened.
        card.onBackPressed();
        assertNull(db.getTripEntryFromId(newId));

        TripEntry existing = db.createTrip(vehicle, user);
        card = openCard(CardTripEditActivity.class, 708, existing.getInternalUniqueId());
        shadowOf(card).clickMenuItem(R.id.menu_content_discard);
        assertNull(db.getTripEntryFromId(existing.getInternalUniqueId()));
    }

    @Test
    public void odometerWizardHoldsTheTripDistanceWhenLockedAndItsBackLeavesTheTripAlone() {
        TripEntry trip = db.createTrip(vehicle, user);
        tick();
        // The stored trip runs from 100.0 to 150.0 km, a distance of 50 km.
        trip.setDepartureOdometer(100000);
        trip.setArrivalOdometer(150000);
        db.update(trip);
        CardTripEditActivity card = openCard(CardTripEditActivity.class, 708, trip.getInternalUniqueId());

        WizardOdometerTripEditActivity odometer = tapToWizard(card, R.id.arrivalOdometerView,
                WizardOdometerTripEditActivity.class);
        // With the lock on, changing the arrival reading moves the departure by the same amount.
        odometer.findViewById(R.id.trip_distance_lock).performClick();
        turnWheel(odometer, R.id.number_10, 6);  // arrival 160 km, the 50 km trip held
        shadowOf(odometer).clickMenuItem(R.id.menu_navigation_accept);
        assertEquals(703, shadowOf(odometer).getResultCode());
        // Departure follows from 100000 to 110000 under result code 703, and the result extras
        // carry both readings.
        assertEquals(110000, shadowOf(odometer).getResultIntent().getIntExtra("departure_odometer_value", 0));
        assertEquals(160000, shadowOf(odometer).getResultIntent().getIntExtra("arrival_odometer_value", 0));
        returnToCard(card, odometer);
        assertEquals("50 km", cardInfo(card, R.id.distanceView));

        odometer = tapToWizard(card, R.id.departureOdometerView, WizardOdometerTripEditActivity.class);
        turnWheel(odometer, R.id.number_100, 9);
        // Back after turning the departure wheel returns result code 700, and the card keeps
        // departure at 110.0 km, as the earlier accept left it.
        odometer.onBackPressed();
        assertEquals(700, shadowOf(odometer).getResultCode());
        returnToCard(card, odometer);
        assertEquals("110.0 km", cardInfo(card, R.id.departureOdometerView));
    }
}
