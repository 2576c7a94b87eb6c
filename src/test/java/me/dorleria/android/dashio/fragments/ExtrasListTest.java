/*
 * Seeds the current vehicle with trips, fill-ups and an expense, then opens drawer item 3 on the
 * main screen. The statistics row leads to StatisticsActivity, where a picked date range must
 * produce fixed totals. The export row must write a CSV whose path is read back from the shown
 * text. The floating button must post an idea only when a network is available. The old statistics
 * screen is tested on its own for its date button labels.
 */
package me.dorleria.android.dashio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import me.dorleria.android.dashio.AppSingletons;
import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.statistics.StatisticsActivity;
import me.dorleria.android.dashio.activity.statistics.StatisticsActivityOld;
import me.dorleria.android.dashio.datamodel.FillupExpenseEntry;
import me.dorleria.android.dashio.datamodel.GenericExpenseEntry;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.ui.MainScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Extras (drawer item 3): the statistics row, the export row and the floating button.
 */
public class ExtrasListTest extends MainScreenTestBase {

    /**
     * Midnight on 1 March 2020 in the default time zone, since Calendar.Builder uses it and leaves
     * unset time fields at zero.
     */
    private static final long MARCH_2020 = new Calendar.Builder().setDate(2020, Calendar.MARCH, 1)
            .build().getTimeInMillis();
    private static final long DAY = 24L * 3600 * 1000;

    private void openExtras() throws Exception {
        startMainAndOpen(3);
        // The statistics title appearing in the container shows that the list has loaded.
        waitFor(() -> texts(container()).contains(context.getString(R.string.title_statistics)));
    }

    /** Taps extras row position (0 is the header; the loader adds export, then statistics). */
    private void tapRow(int position) {
        ListView list = (ListView) container().findViewById(R.id.listView);
        // getChildAt uses the on-screen child index, which matches the adapter position only while
        // the list is unscrolled.
        list.getChildAt(position).performClick();
    }

    private void addTrip(long start, long duration, int type, long departureOdometer, long arrivalOdometer) {
        TripEntry trip = db.createTrip(vehicle, user);
        trip.setEventTimestampStart(start);
        trip.setEventTimestampEnd(start + duration);
        trip.setTripType(type);
        trip.setDepartureOdometer(departureOdometer);
        trip.setArrivalOdometer(arrivalOdometer);
        db.update(trip);
        AppSingletons.sleep(5);
    }

    private void addFillup(long start, int cost, long odometer) {
        FillupExpenseEntry fillup = db.createFillupExpense(vehicle, user);
        fillup.setEventTimestampStart(start);
        fillup.setCost(cost);
        // Each fill-up holds 40000 volume units; two of them show as "80.00 l", so the unit is
        // thousandths of a litre.
        fillup.setVolume(40000);
        fillup.setOdometer(odometer);
        fillup.setFilledUp(true);
        db.update(fillup);
        AppSingletons.sleep(5);
    }

    private static void pickDate(Activity screen, int button, int year, int month, int day) {
        screen.findViewById(button).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statisticsRowShowsTheCurrentVehiclesTotalsOfThePickedRange() throws Exception {
        // The business trips run 1040000 − 1000000 = 40000 and 10000 odometer units, shown
        // together as 50.0 km. Their durations are 30 min + 24 h 30 min = 25:00, giving 50 / 25 =
        // 2.0 km/h.
        addTrip(MARCH_2020 + DAY, 1800000, TripEntry.TRIP_TYPE_BUSINESS, 1000000, 1040000);
        addTrip(MARCH_2020 + 2 * DAY, DAY + 1800000, TripEntry.TRIP_TYPE_BUSINESS, 1040000, 1050000);
        // The private trip covers 10 km in 30 minutes, which gives the 20.0 km/h shown. The day-40
        // trip falls in April and stays outside the March range.
        addTrip(MARCH_2020 + 3 * DAY, 1800000, TripEntry.TRIP_TYPE_PRIVATE, 1050000, 1060000);
        addTrip(MARCH_2020 + 40 * DAY, 1800000, TripEntry.TRIP_TYPE_OTHER, 1060000, 1070000);
        addFillup(MARCH_2020 + DAY, 6000, 1000000);
        // The costs are 6000 + 5000 = 11000 hundredths, shown as EUR 110.00, and 110 / 80 l ≈ 1.38
        // EUR/l. The 6.67 l/100 km figure equals the second fill-up's 40 l over the 600 km between
        // the two odometers.
        addFillup(MARCH_2020 + 4 * DAY, 5000, 1600000);
        GenericExpenseEntry expense = db.createGenericExpense(vehicle, user);
        expense.setEventTimestampStart(MARCH_2020 + 5 * DAY);
        expense.setCost(1250);
        db.update(expense);
        openExtras();

        tapRow(2);
        Intent intent = next(main);
        StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
        // The title ends with the vehicle's plate, ABC123.
        assertEquals(context.getString(R.string.title_statistics) + " ABC123", statistics.getTitle());
        View content = statistics.findViewById(R.id.statisticslayout);
        // Before a range is picked, the screen shows that nothing was found.
        waitFor(() -> texts(content).contains("No entries found for the selected period"));

        pickDate(statistics, R.id.StatisticsDateFromButton, 2020, Calendar.MARCH, 1);
        pickDate(statistics, R.id.StatisticsDateToButton, 2020, Calendar.MARCH, 31);
        // each picked date starts a computation: wait for the one of the whole range
        String march = "[1 Mar 2020, 31 Mar 2020, Business, 50.0 km, 25:00, 2.0 km/h, Private, 10.0 km, 0:30, "
                + "20.0 km/h, Fill-up, EUR 110.00, 80.00 l, 1.38 EUR/l, 6.67 l/100 km, Expense, EUR 12.50]";
        // The expense's 1250 hundredths appear as EUR 12.50 at the end of the expected texts.
        waitFor(() -> texts(content).toString().equals(march));
    }

    @Test
    public void exportRowWritesTheCurrentVehiclesCsvAndTellsWhere() throws Exception {
        addFillup(MARCH_2020, 6000, 1000000);
        addFillup(MARCH_2020 + DAY, 5000, 1600000);
        openExtras();

        tapRow(1);
        String shown = texts(main.findViewById(android.R.id.content)).toString();
        // Offset 12 skips "Exported to ", and +4 keeps ".csv" in the path.
        String path = shown.substring(shown.indexOf("Exported to ") + 12, shown.indexOf(".csv") + 4);
        String csv = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        assertTrue(csv.startsWith("\nVEHICLE\nLicensePlate,Make,Year\nABC123,Volvo,2010\n"));
        // Offset 9 skips "\nFILLUPS\n" itself. split drops trailing empty strings, so a final
        // newline does not count as a line.
        assertEquals(3, csv.substring(csv.indexOf("\nFILLUPS\n") + 9).split("\n").length);
    }

    @Test
    public void floatingButtonPostsAnIdeaOnlyWithNetwork() throws Exception {
        openExtras();
        View button = main.findViewById(R.id.button_floating_action);

        button.performClick();
        // Without network, no post is logged and a network message is shown instead.
        assertTrue(ShadowLog.getLogsForTag("UserVoice").stream().noneMatch(l -> l.msg.startsWith("post idea")));
        assertTrue(texts(main.findViewById(android.R.id.content)).contains("Network access required"));
        setNetwork(true);
        button.performClick();
        assertTrue(ShadowLog.getLogsForTag("UserVoice").stream().anyMatch(l -> l.msg.startsWith("post idea")));
    }

    @Test
    public void oldStatisticsScreenRelabelsItsDateButtons() {
        StatisticsActivityOld old = Robolectric.buildActivity(StatisticsActivityOld.class).setup().get();
        // Before any pick, the To button shows today's date in the "d MMM yyyy" pattern.
        assertEquals(new java.text.SimpleDateFormat("d MMM yyyy").format(new java.util.Date()),
                ((TextView) old.findViewById(R.id.StatisticsDateToButton)).getText().toString());

        pickDate(old, R.id.StatisticsDateFromButton, 2020, Calendar.MARCH, 1);
        // After the pick, the From button shows the chosen date in the same pattern.
        assertEquals("1 Mar 2020", ((TextView) old.findViewById(R.id.StatisticsDateFromButton)).getText().toString());
    }
}
