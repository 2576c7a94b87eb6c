/*
 * Shows one vehicle expense as a column of card rows (date, time, cost, odometer, vendor, notes)
 * and lets the user edit each field in place. Tapping a row opens a wizard activity or a date or
 * time picker; its result is written into the in-memory GenericExpenseEntry, and
 * SetExpenseCardTask formats the entry off the UI thread and refills every row. For a new expense,
 * onResume creates the database row straight away, so back, up and discard delete it, while the
 * accept menu item saves it. The action (new or edit) is kept in a static field and mirrored in
 * preferences, and the entry itself survives configuration changes through the retained
 * non-configuration instance.
 */
package me.dorleria.android.dashio.activity.expenses;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Views;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.dorleria.android.dashio.Injector;
import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.wizard.WizardDecimalTextExpenseEditActivity;
import me.dorleria.android.dashio.activity.wizard.WizardNotesTripEditActivity;
import me.dorleria.android.dashio.activity.wizard.WizardOdometerExpenseEditActivity;
import me.dorleria.android.dashio.activity.wizard.WizardVendorExpenseEditActivity;
import me.dorleria.android.dashio.datamodel.GenericExpenseEntry;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.utils.AnalyticsUtils;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.FontUtils;
import me.dorleria.android.dashio.utils.PreferencesUtils;
import me.dorleria.android.dashio.utils.UnitUtils;

public class CardExpenseEditActivity extends FragmentActivity {

    /**
     * Bound by Views.inject in setContentView. Each row layout holds the cardTitleField,
     * cardInfoField and cardIconField children that onPostExecute fills and the click listeners
     * read.
     */
    @InjectView(R.id.expenseDateView)
    protected RelativeLayout expenseDateView;
    @InjectView(R.id.expenseTimeView)
    protected RelativeLayout expenseTimeView;
    @InjectView(R.id.costView)
    protected RelativeLayout costView;
    @InjectView(R.id.odometerView)
    protected RelativeLayout odometerView;
    @InjectView(R.id.notesView)
    protected RelativeLayout notesView;
    @InjectView(R.id.vendorView)
    protected RelativeLayout vendorView;

    // DAOs
    private DatabaseUtils databaseUtils;

    // Permanent variable holding all the data
    private GenericExpenseEntry expenseEntry;
    /**
     * Loaded in onResume from the current vehicle id and passed to createGenericExpense when a new
     * expense row is made.
     */
    private VehicleEntry vehicleEntry;

    /**
     * Shared scratch calendar for both pickers. Each picker click first reloads it from the
     * entry's start timestamp, so a date pick keeps the stored time of day and a time pick keeps
     * the stored date.
     */
    private Calendar calendar;


    /**
     * Static, so it is shared by every instance of this activity. It is set in onCreate and again
     * in onResume, and it decides whether back and up delete the entry.
     */
    private static int action;
    /**
     * Holds the request code of the wizard last launched. onActivityResult matches against the
     * request codes, not this field.
     */
    private static int wizardState = IntentConstants.ACTIVITY_NONE;
    /**
     * onResume creates one, and each SetExpenseCardTask constructor replaces it with a new
     * instance; the odometer wizard launch and the result handler use whichever is current.
     */
    private UnitUtils unitUtils;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    /**
     * Fixed fragment tags, so that after a recreation onCreate can find pickers shown before and
     * dismiss them.
     */
    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";

    private final static String LOG_TAG = "appdev: " + CardExpenseEditActivity.class.getSimpleName();

    /**
     * Display-ready strings for one card refresh, built in doInBackground and applied in
     * onPostExecute; each field starts as "" so an unset value shows as blank text.
     */
    private class ExpenseCardData {
        String internalUniqueId = "";
        String cost = "";
        String date = "";
        String time = "";
        String notes = "";
        String vendor = "";
        String odometer = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The overridden setContentView runs Views.inject, so the row fields are bound before
        // setupListeners uses them later in this method.
        setContentView(R.layout.activity_cardexpenseedit);
        setTitle(R.string.expense);

        // Applies the font to the whole window tree, not only to the content layout.
        ViewGroup godfatherView = (ViewGroup) getWindow().getDecorView();
        FontUtils.setRobotoFont(this, godfatherView);

        // action: can be view or add. This value does not change and comes from the intent which
        // called this activity originally
        action = this.getIntent().getExtras().getInt("action", IntentConstants.ACTION_EDIT);
        // save the action to Preferences in case the activity is killed and restarted again
        PreferencesUtils.setInt(this, R.string.activity_action, action);

        // initialize
        expenseEntry = (GenericExpenseEntry) getLastCustomNonConfigurationInstance();

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Injector.inject(this);

        calendar = Calendar.getInstance();

        // A saved state is the only case in which the fragment manager can hold pickers from
        // before. Any such picker is dismissed, and the user reopens it from its row.
        if (savedInstanceState != null) {
            // Old Date Picker will have the same tag and so will be found and dismissed
            final DatePickerDialog dpd = (DatePickerDialog) getSupportFragmentManager().findFragmentByTag(DATEPICKER_TAG);
            if (dpd != null) {
                dpd.dismiss();
            }
            // Old Timer Picker will have the same tag and so will be found and dismissed
            final TimePickerDialog tpd = (TimePickerDialog) getSupportFragmentManager().findFragmentByTag(TIMEPICKER_TAG);
            if (tpd != null) {
                tpd.dismiss();
            }
        }

        // Must follow setContentView, because it dereferences the injected row fields.
        setupListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with endSession in onStop, so each visible period forms one analytics session.
        AnalyticsUtils.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsUtils.endSession(this);
    }

    /**
     * <b>This is a necessary call for library "Views" to work.</b>
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Views.inject(this);
    }

    /**
     * This is used in case there are screen orientation changes we don't want to lose instance data
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The entry returned here comes back in onCreate, so edits that have not been accepted
        // survive a rotation and no second new row is created.
        return expenseEntry;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-fetched on every resume, together with unitUtils, so that unit settings changed
        // elsewhere take effect here.
        databaseUtils = DatabaseUtils.getInstance(this);
        unitUtils = new UnitUtils(this);

        // The preference outlives process death, so a restarted activity keeps its action.
        // onDestroy writes ACTION_NONE, which sends this branch back to the intent extra.
        action = PreferencesUtils.getInt(this, R.string.activity_action, IntentConstants.ACTION_NONE);
        if (action == IntentConstants.ACTION_NONE) {
            // Intent's action overrides previous value
            action = this.getIntent().getExtras().getInt("action", IntentConstants.ACTION_EDIT);
            PreferencesUtils.setInt(this, R.string.activity_action, action);
        }

        vehicleEntry = databaseUtils.getVehicleEntryFromId(CurrentEntryUtils.getCurrentVehicleId(CardExpenseEditActivity.this));

        // A new expense row is written to the database at this point, before the user edits
        // anything; this is why back, up and discard delete it.
        if (action == IntentConstants.ACTION_NEW && expenseEntry == null) {
            UserEntry userEntry = databaseUtils.getUserEntry();
            expenseEntry = databaseUtils.createGenericExpense(vehicleEntry, userEntry);
            CurrentEntryUtils.setCurrentGenericExpenseId(this, expenseEntry.getInternalUniqueId());
        } else if (action == IntentConstants.ACTION_EDIT && expenseEntry == null) {
            // Edit mode requires the launching intent to carry the row's id under "uniqueId".
            String uniqueId = this.getIntent().getExtras().getString("uniqueId");
            expenseEntry = databaseUtils.getGenericExpenseEntryFromId(uniqueId);
        }

        // Refresh Card with old data
        updateCard(null);

    }

    /**
     * Registers click handlers on all six rows. The four text or number rows launch a wizard with
     * the row's title and current value, and record the request code; the date and time rows open
     * pickers whose callbacks write straight into the entry.
     */
    private void setupListeners() {

        costView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The title is read from the row's own cardTitleField, which onPostExecute sets,
                // so the wizard's title bar matches the label on the card.
                TextView textView = (TextView) view.findViewById(R.id.cardTitleField);
                String title = textView.getText().toString();
                Intent i = new Intent(CardExpenseEditActivity.this, WizardDecimalTextExpenseEditActivity.class);
                i.putExtra("title_bar_string", title);
                // Cost is stored in hundredths. A stored 1999 is sent as "19.99", formatted with
                // the default locale, so the decimal separator may be a comma.
                i.putExtra("text_string", String.format("%.2f", expenseEntry.getCost() / 100d));
                wizardState = IntentConstants.ACTIVITY_EXPENSE_COST;
                startActivityForResult(i, wizardState);
            }
        });

        odometerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TextView textView = (TextView) view.findViewById(R.id.cardTitleField);
                String title = textView.getText().toString();
                Intent i = new Intent(CardExpenseEditActivity.this, WizardOdometerExpenseEditActivity.class);
                i.putExtra("title_bar_string", title);
                // The odometer is stored in meters and sent in the user's display unit;
                // onActivityResult converts the returned value back with convertToMeters.
                i.putExtra("value", unitUtils.roundFromMeters(expenseEntry.getOdometer()));
                wizardState = IntentConstants.ACTIVITY_EXPENSE_ODOMETER;
                startActivityForResult(i, wizardState);

            }
        });

        notesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TextView textView = (TextView) view.findViewById(R.id.cardTitleField);
                String title = textView.getText().toString();
                Intent i = new Intent(CardExpenseEditActivity.this, WizardNotesTripEditActivity.class);
                i.putExtra("title_bar_string", title);
                // Only the sentence-capitalisation flag is passed here, whereas the vendor row
                // also sets the text class and auto-correct flags.
                i.putExtra("text_input_type", InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                i.putExtra("text_string", expenseEntry.getNotes());
                i.putExtra("hint_string", title);
                wizardState = IntentConstants.ACTIVITY_EXPENSE_NOTE;
                startActivityForResult(i, wizardState);
            }
        });

        vendorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TextView textView = (TextView) view.findViewById(R.id.cardTitleField);
                String title = textView.getText().toString();
                Intent i = new Intent(CardExpenseEditActivity.this, WizardVendorExpenseEditActivity.class);
                i.putExtra("title_bar_string", title);
                i.putExtra("text_input_type", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
                i.putExtra("text_string", expenseEntry.getVendor());
                i.putExtra("hint_string", title);
                wizardState = IntentConstants.ACTIVITY_EXPENSE_VENDOR;
                startActivityForResult(i, wizardState);
            }
        });

        expenseDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resets the shared calendar so the picker opens on the entry's current date
                // rather than on a value left by an earlier pick.
                calendar.setTimeInMillis(expenseEntry.getEventTimestampStart());
                DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // Only year, month and day change, so the hour, minute, seconds and
                        // milliseconds of the stored timestamp are kept.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // Changes only the in-memory entry; the database is written only when the
                        // accept menu item is chosen.
                        expenseEntry.setEventTimestampStart(calendar.getTimeInMillis());

                        updateCard(expenseDateView);
                    }
                };
                datePickerDialog = DatePickerDialog.newInstance(callBack,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH), false);

                // check which day is first dow day: saturday, sunday, monday and apply it
                UserEntry userEntry = DatabaseUtils.getInstance(CardExpenseEditActivity.this).getUserEntry();
                // The stored first-day setting is compared, ignoring case, against the localized
                // day names. If none of the three matches, the picker keeps its own default.
                if (userEntry.getFirstDayOfWeek().equalsIgnoreCase(getResources().getString(R.string.saturday))) {
                    datePickerDialog.setFirstDayOfWeek(Calendar.SATURDAY);
                } else if (userEntry.getFirstDayOfWeek().equalsIgnoreCase(getResources().getString(R.string.sunday))) {
                    datePickerDialog.setFirstDayOfWeek(Calendar.SUNDAY);
                } else if (userEntry.getFirstDayOfWeek().equalsIgnoreCase(getResources().getString(R.string.monday))) {
                    datePickerDialog.setFirstDayOfWeek(Calendar.MONDAY);
                }
                datePickerDialog.setVibrate(false);
                int currentYear = calendar.get(Calendar.YEAR);
                // The range is centred on the entry's year, not today's: year Y allows Y-20 to
                // Y+20, up to the picker library's last year, 2037.
                datePickerDialog.setYearRange(currentYear - 20, Math.min(currentYear + 20, 2037));
                datePickerDialog.setCloseOnSingleTapDay(true);
                // Shown under DATEPICKER_TAG so onCreate can find it after a recreation.
                datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
            }
        });

        expenseTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                calendar.setTimeInMillis(expenseEntry.getEventTimestampStart());

                // The picker's 12- or 24-hour mode follows the system setting, whereas the card
                // text always uses the "HH:mm" pattern.
                boolean is24h = DateFormat.is24HourFormat(CardExpenseEditActivity.this);

                TimePickerDialog.OnTimeSetListener callBack = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                        // Only hour and minute change, so the date part of the timestamp is kept,
                        // and so are its seconds and milliseconds.
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);

                        expenseEntry.setEventTimestampStart(calendar.getTimeInMillis());

                        updateCard(expenseTimeView);
                    }
                };
                timePickerDialog = TimePickerDialog.newInstance(callBack,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE), is24h, false);
                timePickerDialog.setVibrate(false);
                timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
            }
        });

    }


    /**
     * Each call starts a new task that re-renders all rows from the entry's current values; a
     * non-null view is the row that gets the bounce animation.
     */
    private void updateCard(View view) {
        new SetExpenseCardTask(this, expenseEntry, view).execute();
    }


    /**
     * Dispatches on the request code passed to startActivityForResult. A result code other than
     * RESULT_DONE, or an unknown request code, leaves the entry unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {

        if (requestCode == IntentConstants.ACTIVITY_EXPENSE_COST) {
            if (resultCode == IntentConstants.RESULT_DONE) {
                String text = returnIntent.getExtras().getString("text_string");
                // The returned string is parsed as a whole number and stored directly as the cost
                // in hundredths; Integer.parseInt throws NumberFormatException on text that is not
                // a plain integer.
                expenseEntry.setCost(Integer.parseInt(text));
                updateCard(costView);
            }
        } else if (requestCode == IntentConstants.ACTIVITY_EXPENSE_ODOMETER) {
            if (resultCode == IntentConstants.RESULT_DONE) {
                int value = returnIntent.getExtras().getInt("value");
                // Converts the wizard's display-unit value back to meters, the unit the entry
                // stores.
                value = unitUtils.convertToMeters(value);
                expenseEntry.setOdometer(value);
                updateCard(odometerView);
            }
        } else if (requestCode == IntentConstants.ACTIVITY_EXPENSE_VENDOR) {
            if (resultCode == IntentConstants.RESULT_DONE) {
                expenseEntry.setVendor(returnIntent.getExtras().getString("text_string"));
                updateCard(vendorView);
            }
        } else if (requestCode == IntentConstants.ACTIVITY_EXPENSE_NOTE) {
            if (resultCode == IntentConstants.RESULT_DONE) {
                expenseEntry.setNotes(returnIntent.getExtras().getString("text_string"));
                updateCard(notesView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on configuration changes too; onCreate then writes the intent's action again before
        // onResume reads it.
        PreferencesUtils.setInt(this, R.string.activity_action, IntentConstants.ACTION_NONE);
    }

    /**
     * Triggered only on pressing "back" button.
     */
    @Override
    public void onBackPressed() {
        // do the work of parent class
        super.onBackPressed();

        // The row created in onResume for a new expense is deleted, so backing out never leaves a
        // draft behind. An edited expense keeps its database state and drops the changes held in
        // memory.
        if (action == IntentConstants.ACTION_NEW) {
            // here you delete the expense row you created from scratch
            databaseUtils.delete(expenseEntry);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                // Same draft cleanup as onBackPressed, done before navigating up.
                if (action == IntentConstants.ACTION_NEW) {
                    // here you delete the expense row you created from scratch
                    databaseUtils.delete(expenseEntry);
                }
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // If the parent belongs to our task, just navigate up
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    // This activity is NOT part of this app's task, so create a new task
                    // when navigating up, with a synthesized back stack
                    TaskStackBuilder.create(this)
                            // Add all of this activity's parents to the back stack
                            .addNextIntentWithParentStack(upIntent)
                            // Navigate up to the closest parent
                            .startActivities();
                } else {
                    // This activity IS part of this app's task, so simply
                    // navigate up to the logical parent activity
                    NavUtils.navigateUpTo(this, upIntent);
                }
                // Returns early, so this branch skips the finish() call below and leaves the
                // activity through up navigation instead.
                return true;


            case R.id.menu_navigation_accept:

                // The only path that writes the edited entry. It then refreshes the database and
                // marks the entry as the current expense.
                databaseUtils.update(expenseEntry);
                databaseUtils.refreshDatabase();
                CurrentEntryUtils.setCurrentGenericExpenseId(CardExpenseEditActivity.this, expenseEntry.getInternalUniqueId());
                break;

            case R.id.menu_content_discard:

                // Deletes the entry whether it was just created or already existed before this
                // screen opened.
                databaseUtils.delete(expenseEntry);
                break;

            default:
                break;

        }
        // Reached after accept, discard and any other menu item, so each of them closes the
        // screen.
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The accept and discard items handled in onOptionsItemSelected come from this menu
        // resource.
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        return true;
    }


    /**
     * Async task will produce the String to be put in the Card title and info
     */
    private class SetExpenseCardTask extends AsyncTask<Void, Void, ExpenseCardData> {

        private Context context;
        private GenericExpenseEntry entry;
        private View view;
        private String currencyUnit;
        private String fuelConsumptionUnitShort;
        private String distanceUnitShort;
        private String volumeUnitShort;

        /**
         * Runs on the calling thread, so the unit labels are read once, before the background work
         * starts.
         */
        public SetExpenseCardTask(Context context, GenericExpenseEntry entry, View view) {
            this.context = context;
            this.entry = entry;
            this.view = view;

            // Writes the activity's unitUtils field, not a field of this task; doInBackground
            // rounds the odometer with that same instance.
            unitUtils = new UnitUtils(this.context);

            distanceUnitShort = unitUtils.getDistanceUnitShort();
            currencyUnit = unitUtils.getCurrencyUnit();
            volumeUnitShort = unitUtils.getVolumeUnitShort();
            fuelConsumptionUnitShort = unitUtils.getFuelConsumptionUnitShort();
        }

        @Override
        protected ExpenseCardData doInBackground(Void... params) {

            // run slightly above the default thread priority
            android.os.Process.setThreadPriority(-3);

            // Both patterns use the default locale. Dates come out as a day without padding, an
            // abbreviated month and a four-digit year; times as a zero-padded 24-hour clock.
            SimpleDateFormat sdf1 = new SimpleDateFormat("d MMM yyyy");
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");

            ExpenseCardData data = new ExpenseCardData();

            data.internalUniqueId = entry.getInternalUniqueId();
            data.date = String.format("%s", sdf1.format(new Date(entry.getEventTimestampStart())));
            data.time = String.format("%s", sdf2.format(new Date(entry.getEventTimestampStart())));
            // Rounded display units are divided by 1000 and shown with one decimal place; a
            // rounded value of 12340 shows as "12.3" followed by the distance unit.
            data.odometer = String.format("%.1f %s", unitUtils.roundFromMeters(entry.getOdometer()) / 1000d, distanceUnitShort);

            // Hundredths become the main unit: a stored 1999 is shown as the currency unit
            // followed by "19.99".
            double costValue = entry.getCost() / 100d;
            data.cost = String.format("%s %.2f", currencyUnit, costValue);

            String notes = "";
            // A null value and an empty string both end up as "", so the info field is never set
            // to null.
            if (entry.getNotes() != null && !entry.getNotes().equals("")) {
                notes = entry.getNotes();
            }
            data.notes = notes;

            String vendor = "";
            if (entry.getVendor() != null && !entry.getVendor().equals("")) {
                vendor = entry.getVendor();
            }
            data.vendor = vendor;

            return data;
        }

        /**
         * Runs on the UI thread and rewrites the title, info and icon of all six rows on every
         * refresh, whichever row changed. The icon is hidden on the time, vendor and notes rows.
         */
        @Override
        protected void onPostExecute(ExpenseCardData data) {
            super.onPostExecute(data);

            TextView textView;

            textView = (TextView) expenseDateView.findViewById(R.id.cardTitleField);
            textView.setText(getString(R.string.date));
            textView = (TextView) expenseDateView.findViewById(R.id.cardInfoField);
            textView.setText(data.date);
            ImageView imageView = (ImageView) expenseDateView.findViewById(R.id.cardIconField);
            imageView.setImageResource(R.drawable.icon_clock);

            textView = (TextView) expenseTimeView.findViewById(R.id.cardTitleField);
            textView.setText(getString(R.string.time));
            textView = (TextView) expenseTimeView.findViewById(R.id.cardInfoField);
            textView.setText(data.time);
            imageView = (ImageView) expenseTimeView.findViewById(R.id.cardIconField);
            imageView.setVisibility(View.INVISIBLE);

            textView = (TextView) costView.findViewById(R.id.cardTitleField);
            textView.setText(getString(R.string.cost));
            textView = (TextView) costView.findViewById(R.id.cardInfoField);
            textView.setText(data.cost);
            imageView = (ImageView) costView.findViewById(R.id.cardIconField);
            imageView.setImageResource(R.drawable.icon_expense);

            textView = (TextView) odometerView.findViewById(R.id.cardTitleField);
            textView.setText(getString(R.string.odometer));
            textView = (TextView) odometerView.findViewById(R.id.cardInfoField);
            textView.setText(data.odometer);
            imageView = (ImageView) odometerView.findViewById(R.id.cardIconField);
            imageView.setImageResource(R.drawable.icon_odometer);


            textView = (TextView) vendorView.findViewById(R.id.cardTitleField);
            textView.setText(getString(R.string.vendor));
            textView = (TextView) vendorView.findViewById(R.id.cardInfoField);
            textView.setText(data.vendor);
            imageView = (ImageView) vendorView.findViewById(R.id.cardIconField);
            imageView.setVisibility(View.INVISIBLE);


            textView = (TextView) notesView.findViewById(R.id.cardTitleField);
            textView.setText(getString(R.string.notes));
            textView = (TextView) notesView.findViewById(R.id.cardInfoField);
            textView.setText(data.notes);
            imageView = (ImageView) notesView.findViewById(R.id.cardIconField);
            imageView.setVisibility(View.INVISIBLE);


            // Only the row passed to updateCard bounces, for 1000 ms; a refresh started from
            // onResume passes null and so animates nothing.
            if (view != null) {
                YoYo.with(Techniques.BounceIn).duration(1000).playOn(view);
            }
        }
    }

}
