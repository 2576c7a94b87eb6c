/*
 * Edits one fuel fill-up as a column of tappable cards, each showing a field of the
 * FillupExpenseEntry held in expenseEntry. onResume loads that entry by the intent's uniqueId or
 * creates a new one; every change from a picker, a yes/no dialog or a wizard result in
 * onActivityResult is written into the in-memory entry and followed by updateCard, whose
 * SetFillupCardTask formats all card texts, the price and a fuel-consumption figure off the UI
 * thread and then fills the cards. The entry survives rotation as the non-configuration instance,
 * and the static action decides whether leaving deletes a new entry.
 */
package me.dorleria.android.dashio.activity.fillups;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import java.util.Iterator;
import java.util.Vector;

import me.dorleria.android.dashio.Injector;
import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.wizard.WizardDecimalTextFillupEditActivity;
import me.dorleria.android.dashio.activity.wizard.WizardNotesTripEditActivity;
import me.dorleria.android.dashio.activity.wizard.WizardOdometerFillupEditActivity;
import me.dorleria.android.dashio.activity.wizard.WizardVendorFillupEditActivity;
import me.dorleria.android.dashio.datamodel.FillupExpenseEntry;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.utils.AnalyticsUtils;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.FillupUtils;
import me.dorleria.android.dashio.utils.FontUtils;
import me.dorleria.android.dashio.utils.PreferencesUtils;
import me.dorleria.android.dashio.utils.UnitUtils;

public class CardFillupEditActivity extends FragmentActivity {
    private final static String LOG_TAG = "appdev: " + CardFillupEditActivity.class.getSimpleName();
    /**
     * Fragment tags used both when showing the pickers and when looking up leftover ones in
     * onCreate after a recreation.
     */
    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";

    /**
     * Static, so shared by every instance and kept across recreation; set from the intent's
     * "action" extra (ACTION_EDIT if absent) and mirrored in preferences under activity_action,
     * which onDestroy resets to ACTION_NONE. ACTION_NEW makes back and up delete the entry.
     */
    private static int action;
    /**
     * Request code of the wizard started most recently; each card click assigns it and hands it to
     * startActivityForResult, and onActivityResult then dispatches on the returned requestCode.
     */
    private static int wizardState = IntentConstants.ACTIVITY_NONE;

    private DatabaseUtils databaseUtils;
    /**
     * Converts between stored values and the user's units; recreated in onResume and also replaced
     * each time a SetFillupCardTask is constructed.
     */
    private UnitUtils unitUtils;
    /**
     * The fill-up being edited; every edit is applied to this object in memory. It is handed to
     * the next instance on a configuration change, and onResume only loads or creates an entry
     * while it is null.
     */
    private FillupExpenseEntry expenseEntry;
    /**
     * Vehicle for CurrentEntryUtils' current vehicle id, reloaded in each onResume; the card task
     * reads its fill-ups to work out consumption.
     */
    private VehicleEntry vehicleEntry;

    @InjectView(R.id.expenseDateView)
    protected RelativeLayout expenseDateView;
    @InjectView(R.id.expenseTimeView)
    protected RelativeLayout expenseTimeView;
    @InjectView(R.id.costView)
    protected RelativeLayout costView;
    @InjectView(R.id.volumeView)
    protected RelativeLayout volumeView;
    @InjectView(R.id.odometerView)
    protected RelativeLayout odometerView;
    @InjectView(R.id.completeFillupView)
    protected RelativeLayout completeFillupView;
    @InjectView(R.id.missedFillupView)
    protected RelativeLayout missedFillupView;
    @InjectView(R.id.vendorView)
    protected RelativeLayout vendorView;
    @InjectView(R.id.notesView)
    protected RelativeLayout notesView;
    @InjectView(R.id.priceView)
    protected RelativeLayout priceView;
    @InjectView(R.id.fuelConsumptionView)
    protected RelativeLayout fuelConsumptionView;

    /**
     * Scratch calendar shared by the date and time pickers: each click first loads the entry's
     * timestamp into it, so a date change keeps the time of day and a time change keeps the date.
     */
    private Calendar calendar;

    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_cardfillupedit);
        this.setTitle(R.string.fillup);
        
        ViewGroup groupView = (ViewGroup) getWindow().getDecorView();
        FontUtils.setRobotoFont(this, groupView);
        // getExtras() must be non-null here, since the result is dereferenced at once; the value
        // is also written to preferences so onResume can read it back.
        action = getIntent().getExtras().getInt("action", IntentConstants.ACTION_EDIT);
        PreferencesUtils.setInt(this, R.string.activity_action, action);
        // Non-null only after a configuration change, when the previous instance handed back its
        // entry; on a first start it is null and onResume fills it in.
        this.expenseEntry = (FillupExpenseEntry) this.getLastCustomNonConfigurationInstance();
        this.getActionBar().setHomeButtonEnabled(true);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        Injector.inject(this);

        calendar = Calendar.getInstance();

        // After a recreation the fragment manager brings back any picker that was open; its
        // listener was set in code on the old dialog object, so the restored dialog is closed
        // rather than shown without a listener reporting to this activity.
        if (savedInstanceState != null) {
            // Dismiss date and time pickers left over from a previous instance
            DatePickerDialog dpd = (DatePickerDialog) this.getSupportFragmentManager().findFragmentByTag(DATEPICKER_TAG);
            if (dpd != null) {
                dpd.dismiss();
            }
            TimePickerDialog tpd = (TimePickerDialog) this.getSupportFragmentManager().findFragmentByTag(TIMEPICKER_TAG);
            if (tpd != null) {
                tpd.dismiss();
            }
        }

        // Runs last because the listeners are attached to the injected card views.
        this.setupListeners();
    }

    
    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsUtils.startSession(this);
    }

    
    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsUtils.endSession(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Inject the annotated views
        Views.inject(this);
    }

    /**
     * Hands the in-memory entry, with any unsaved edits, to the instance created after a
     * configuration change; onCreate reads it back with getLastCustomNonConfigurationInstance.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return this.expenseEntry;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.databaseUtils = DatabaseUtils.getInstance(this);
        this.unitUtils = new UnitUtils(this);
        
        // Reads back the value onCreate stored; if it has been reset to ACTION_NONE, which
        // onDestroy does, the intent extra is read again and stored again.
        action = PreferencesUtils.getInt(this, R.string.activity_action, IntentConstants.ACTION_NONE);
        if (action == IntentConstants.ACTION_NONE) {
            action = getIntent().getExtras().getInt("action", IntentConstants.ACTION_EDIT);
            PreferencesUtils.setInt(this, R.string.activity_action, action);
        }
        
        // Looked up on every resume, so a change of current vehicle is picked up before the card
        // task uses it.
        this.vehicleEntry = this.databaseUtils.getVehicleEntryFromId(CurrentEntryUtils.getCurrentVehicleId(this));

        // The null check keeps a rotation, which retains expenseEntry, from creating a second new
        // entry or reloading over unsaved edits. A newly created entry's id is stored as the
        // current fill-up.
        if (action == IntentConstants.ACTION_NEW && this.expenseEntry == null) {
            UserEntry userEntry = this.databaseUtils.getUserEntry();
            this.expenseEntry = this.databaseUtils.createFillupExpense(this.vehicleEntry, userEntry);
            CurrentEntryUtils.setCurrentFillupExpenseId(this, this.expenseEntry.getInternalUniqueId());
        } else if (action == IntentConstants.ACTION_EDIT && this.expenseEntry == null) {
            // For ACTION_EDIT the entry comes from the intent's uniqueId extra; with any other
            // action and no retained entry, expenseEntry stays null.
            String uniqueId = getIntent().getExtras().getString("uniqueId");
            this.expenseEntry = databaseUtils.getFillupExpenseEntryFromId(uniqueId);
        }
        
        // A null view refreshes every card without the bounce animation.
        this.updateCard(null);
    }

    private void updateTripFromGpsRecording() {
        Thread t = new Thread() {
            public void run() {

            }
        };
        t.start();
    }

    final Handler mHandler = new Handler();

    // Create runnable for posting
    final Runnable mUpdateResults = new Runnable() {
        @Override
        public void run() {
            updateCard(null);
        }
    };

    /**
     * Wires each card to its editor: cost, volume, odometer, notes and vendor open a wizard
     * activity for a result, date and time open picker dialog fragments, and the two flag cards
     * open yes/no dialogs. Needs the injected views, which would otherwise be null here.
     */
    private void setupListeners() {

        this.completeFillupView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                completeFillupDialog(CardFillupEditActivity.this);
            }
        });

        this.missedFillupView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                missedFillupDialog(CardFillupEditActivity.this);
            }
        });

        this.costView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Get the card title to show in the wizard.
                String cardTitle = ((TextView) v.findViewById(R.id.cardTitleField)).getText().toString();

                // Wiz to editing screen.
                Intent i = new Intent(CardFillupEditActivity.this, WizardDecimalTextFillupEditActivity.class);

                // Set the title text that the user will see.
                i.putExtra("title_bar_string", cardTitle);

                // Set the start data.
                i.putExtra("text_string",String.format("%.2f", (double) CardFillupEditActivity.this.expenseEntry.getCost() / 100.0));

                // Cost is stored as an integer in hundredths, so 4599 is offered to the wizard as
                // "45.99" (formatted in the default locale, so the separator may be a comma); the
                // reply arrives in onActivityResult under this request code.
                wizardState = IntentConstants.ACTIVITY_EXPENSE_COST;

                startActivityForResult(i, wizardState);

            }
        });

        this.volumeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Get the card title to show in the wizard.
                String cardTitle = ((TextView) v.findViewById(R.id.cardTitleField)).getText().toString();

                // Wiz to editing screen.
                Intent i = new Intent(CardFillupEditActivity.this, WizardDecimalTextFillupEditActivity.class);

                // Set the title text that the user will see.
                i.putExtra("title_bar_string", cardTitle);

                // Set the start data.
                i.putExtra("text_string",String.format("%.2f", (double) unitUtils.roundFromLiters(CardFillupEditActivity.this.expenseEntry.getVolume()) / 1000.0));

                // The volume is offered as roundFromLiters(volume) / 1000 with two decimals, so
                // 42500 becomes "42.50"; onActivityResult converts the reply back into the stored
                // scale.
                wizardState = IntentConstants.ACTIVITY_EXPENSE_VOLUME;

                startActivityForResult(i, wizardState);

            }
        });

        this.odometerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Get the card title to show in the wizard.
                String cardTitle = ((TextView) v.findViewById(R.id.cardTitleField)).getText().toString();

                // Wiz to editing screen.
                Intent i = new Intent(CardFillupEditActivity.this, WizardOdometerFillupEditActivity.class);

                // Set the title text that the user will see.
                i.putExtra("title_bar_string", cardTitle);

                // Set the start data.
                i.putExtra("value", unitUtils.roundFromMeters(CardFillupEditActivity.this.expenseEntry.getOdometer()));

                // The odometer goes out as an int in the user's units via roundFromMeters and
                // comes back in the "value" extra, which onActivityResult turns back with
                // convertToMeters.
                wizardState = IntentConstants.ACTIVITY_EXPENSE_ODOMETER;

                startActivityForResult(i, wizardState);

            }
        });

        this.notesView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Get the card title to show in the wizard.
                String cardTitle = ((TextView) v.findViewById(R.id.cardTitleField)).getText().toString();

                // Wiz to editing screen.
                Intent i = new Intent(CardFillupEditActivity.this, WizardNotesTripEditActivity.class);

                // Set the title text that the user will see.
                i.putExtra("title_bar_string", cardTitle);

                // Set the start data.
                i.putExtra("text_input_type", InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                // Notes and vendor are prefilled with the current text, which may be null, and use
                // the card title as the hint.
                i.putExtra("text_string", CardFillupEditActivity.this.expenseEntry.getNotes());
                i.putExtra("hint_string", cardTitle);

                wizardState = IntentConstants.ACTIVITY_EXPENSE_NOTE;

                startActivityForResult(i, wizardState);

            }
        });


        this.vendorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Get the card title to show in the wizard.
                String cardTitle = ((TextView) v.findViewById(R.id.cardTitleField)).getText().toString();

                // Wiz to editing screen.
                Intent i = new Intent(CardFillupEditActivity.this, WizardVendorFillupEditActivity.class);

                // Set the title text that the user will see.
                i.putExtra("title_bar_string", cardTitle);

                // Set the start data.
                i.putExtra("text_input_type", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
                // Unlike notes, the vendor field also gets the text class and auto-correct flags.
                i.putExtra("text_string", CardFillupEditActivity.this.expenseEntry.getVendor());
                i.putExtra("hint_string", cardTitle);

                wizardState = IntentConstants.ACTIVITY_EXPENSE_VENDOR;

                startActivityForResult(i, wizardState);

            }
        });

        this.expenseDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Loads the entry's timestamp so the picker opens on that date and the callback
                // below changes only year, month and day.
                calendar.setTimeInMillis(expenseEntry.getEventTimestampStart());
                DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                        // Hour and minute stay as loaded from the entry: an entry at 18:30 moved
                        // to another day is still at 18:30.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // Only the in-memory entry changes; the card is refreshed and bounced, and
                        // no database call is made here.
                        expenseEntry.setEventTimestampStart(calendar.getTimeInMillis());

                        updateCard(expenseDateView);
                    }
                };

                // Months pass straight between Calendar and the picker with no adjustment in
                // either direction.
                datePickerDialog = DatePickerDialog.newInstance(callBack, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH), false);

                DatabaseUtils databaseUtils = DatabaseUtils.getInstance(CardFillupEditActivity.this);
                UserEntry userEntry = databaseUtils.getUserEntry();

                // Matches the user's stored first weekday against the localized day names,
                // ignoring case; any other value leaves the picker's own default.
                if (userEntry.getFirstDayOfWeek()
                        .equalsIgnoreCase(getResources()
                                .getString(R.string.saturday))) {
                    datePickerDialog.setFirstDayOfWeek(Calendar.SATURDAY);
                } else if (userEntry.getFirstDayOfWeek()
                        .equalsIgnoreCase(getResources()
                                .getString(R.string.sunday))) {
                    datePickerDialog.setFirstDayOfWeek(Calendar.SUNDAY);
                } else if (userEntry.getFirstDayOfWeek()
                        .equalsIgnoreCase(getResources()
                                .getString(R.string.monday))) {
                    datePickerDialog.setFirstDayOfWeek(Calendar.MONDAY);
                }
                
                datePickerDialog.setVibrate(false);

                int currentYear = calendar.get(Calendar.YEAR);
                // A 40-year window around the entry's year: Y-20 through Y+20, at most 2037 (library limit).
                datePickerDialog.setYearRange(currentYear - 20, Math.min(currentYear + 20, 2037));

                // Select day by tapping on said day
                datePickerDialog.setCloseOnSingleTapDay(true);

                // Shown under DATEPICKER_TAG so onCreate can find and dismiss it after a
                // recreation.
                datePickerDialog.show(CardFillupEditActivity.this.getSupportFragmentManager(), DATEPICKER_TAG);
            }
        });

        this.expenseTimeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                calendar.setTimeInMillis(expenseEntry.getEventTimestampStart());
                // Follows the device's 12/24-hour setting for the picker only; the card text is
                // formatted as HH:mm regardless.
                final boolean is24h = DateFormat.is24HourFormat(CardFillupEditActivity.this);

                TimePickerDialog.OnTimeSetListener callBack = new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                        // Only hour and minute change; the date and the seconds and milliseconds
                        // of the stored timestamp are kept.
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        expenseEntry.setEventTimestampStart(calendar.getTimeInMillis());

                        updateCard(expenseTimeView);
                    }
                };

                timePickerDialog = TimePickerDialog.newInstance(callBack, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), is24h, false);

                timePickerDialog.setVibrate(false);

                // Tagged so a restored copy is dismissed in onCreate.
                timePickerDialog.show(CardFillupEditActivity.this.getSupportFragmentManager(), TIMEPICKER_TAG);
            }
        });

    }
    
    /**
     * Yes sets the filled-up flag and No clears it, each refreshing and bouncing the card; closing
     * the dialog any other way leaves the flag as it was. No database call is made here.
     */
    private void completeFillupDialog(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(String.format(this.getResources().getString(R.string.dialog_complete_fillup)))
                .setPositiveButton(this.getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        expenseEntry.setFilledUp(true);
                        updateCard(completeFillupView);
                        dialog.cancel();
                    }
                }).setNeutralButton(this.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    expenseEntry.setFilledUp(false);
                    updateCard(completeFillupView);
                    dialog.cancel();
                }
            });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // Fonts are applied after show() because the message view and buttons only exist once the
        // dialog has been shown.
        alertDialog.show();

        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        FontUtils.setRobotoFont(context, textView);

        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        FontUtils.setRobotoFont(context, button);
        button = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        FontUtils.setRobotoFont(context, button);
        button = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        FontUtils.setRobotoFont(context, button);

    }

    /**
     * Same flow as completeFillupDialog, but for the missed-fill-up flag and its card.
     */
    private void missedFillupDialog(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(String.format(this.getResources().getString(R.string.dialog_missing_fillups)))
                .setPositiveButton(this.getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                expenseEntry.setMissedFillup(true);
                                updateCard(missedFillupView);
                                dialog.cancel();
                            }
                        }).setNeutralButton(this.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        expenseEntry.setMissedFillup(false);
                        updateCard(missedFillupView);
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        FontUtils.setRobotoFont(context, textView);

        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        FontUtils.setRobotoFont(context, button);
        button = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        FontUtils.setRobotoFont(context, button);
        button = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        FontUtils.setRobotoFont(context, button);

    }

    /**
     * Starts a fresh task on each call, so several quick edits run several tasks; v is the card to
     * bounce once the texts are set, or null for none.
     */
    private void updateCard(View v) {
        new SetFillupCardTask(this, this.expenseEntry, v).execute();
    }
    
    /**
     * Builds every card's text in doInBackground, where it also queries the database for the
     * vehicle's fill-ups, and writes the texts into the views in onPostExecute on the UI thread.
     * It also reads the activity's databaseUtils, vehicleEntry and expenseEntry, so onResume must
     * have set them before it runs.
     */
    private class SetFillupCardTask extends AsyncTask<Void, Void, FillupCardData> {
        Context context;
        FillupExpenseEntry entry;
        View view;

        String distanceUnitShort;
        String currencyUnit;
        String volumeUnitShort;
        String fuelConsumptionUnitShort;
        
        public SetFillupCardTask(Context context, FillupExpenseEntry entry, View view) {
            this.context = context;
            this.entry = entry;
            this.view = view;
            // Assigns the activity's unitUtils field, not a task field, so each new task replaces
            // the activity's converter.
            unitUtils = new UnitUtils(context);
            // Unit labels are captured here, on the calling thread, and reused by doInBackground.
            this.distanceUnitShort = unitUtils.getDistanceUnitShort();
            this.currencyUnit = unitUtils.getCurrencyUnit();
            this.volumeUnitShort = unitUtils.getVolumeUnitShort();
            this.fuelConsumptionUnitShort = unitUtils.getFuelConsumptionUnitShort();
        }

        @Override
        protected FillupCardData doInBackground(Void... params) {
            // -3 is a higher priority than the default of 0, so this thread gets more CPU than
            // default-priority background work.
            android.os.Process.setThreadPriority(-3);
            
            // Both formats use the default locale and time zone; the time is 24-hour, so 7:05 pm
            // shows as 19:05.
            SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy");
            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
            FillupCardData cardData = new FillupCardData();
            cardData.internalUniqueId = this.entry.getInternalUniqueId();
            cardData.date = String.format("%s", sdf.format(new Date(this.entry.getEventTimestampStart())));
            cardData.time = String.format("%s", sdfTime.format(new Date(this.entry.getEventTimestampStart())));
            // The odometer is shown as roundFromMeters / 1000 with one decimal: 123456 shows as
            // "123.5" followed by the distance unit.
            cardData.odometer = String.format("%.1f %s", ((double) unitUtils.roundFromMeters(this.entry.getOdometer()))
                    / 1000.0, this.distanceUnitShort);
            // Cost in hundredths: 4599 gives the currency unit followed by "45.99".
            cardData.cost = String.format("%s %.2f", this.currencyUnit,
                    ((double) this.entry.getCost()) / 100);

            // These two flags are read from the activity's expenseEntry, the other fields from the
            // task's entry; updateCard passes expenseEntry, so both are the same object.
            if (expenseEntry.isFilledUp()) {
                cardData.completeFillup = getResources().getString(R.string.yes);
            }else {
                cardData.completeFillup = getResources().getString(R.string.no);
            }

            if (expenseEntry.isMissedFillup()) {
                cardData.missedFillup = getResources().getString(R.string.yes);
            }else {
                cardData.missedFillup = getResources().getString(R.string.no);
            }
            cardData.notes = "";
            // Null and empty notes and vendor both show as an empty string.
            if (this.entry.getNotes() != null && !this.entry.getNotes().equals("")) {
                cardData.notes = this.entry.getNotes();
            }
            cardData.vendor = "";
            if (this.entry.getVendor() != null && !this.entry.getVendor().equals("")) {
                cardData.vendor = this.entry.getVendor();
            }

            // Same scaling as the wizard prefill: two decimals of roundFromLiters(volume) / 1000.
            cardData.volume = String.format("%.2f %s", ((double) unitUtils.roundFromLiters(this.entry.getVolume()))
                    / 1000.0, this.volumeUnitShort);
            // Price is computed only for a positive volume, which also avoids dividing by zero;
            // otherwise it stays empty and the price card is hidden. Example: cost 6000 with
            // convertFromLiters giving 40000 yields 60.00 / 40.0 = 1.50 per volume unit.
            if (this.entry.getVolume() > 0) {
                double price = ((double) this.entry.getCost()) / 100.0
                        / (unitUtils.convertFromLiters(this.entry.getVolume()) / 1000.0);

                cardData.price = String.format("%.2f %s/%s", price, this.currencyUnit, this.volumeUnitShort);
            }

            // Collect the fill-ups up to the checked distance before this one
            Vector<FillupExpenseEntry> currentFillupExpenseEntries = new Vector<FillupExpenseEntry>();
            // Keeps each fill-up of the vehicle whose odometer is at most distanceToCheck below
            // this entry's, equal readings included: for an entry at 50000000 the window is
            // 49000000 to 50000000, and later fill-ups give a negative difference and are skipped.
            long distanceToCheck = 1000000;
            long odometer = this.entry.getOdometer();
            // Reads the activity's vehicleEntry, which onResume must have loaded.
            Iterator<FillupExpenseEntry> iterator = databaseUtils.getFillupExpenseEntriesFromOwner(vehicleEntry.getInternalUniqueId(), 0).iterator();
            while (iterator.hasNext()) {
                FillupExpenseEntry currentEntry = iterator.next();
                long odometerDifference = odometer - currentEntry.getOdometer();
                if (odometerDifference >= 0 && odometerDifference <= distanceToCheck) {
                    currentFillupExpenseEntries.add(currentEntry);
                }
            }

            // The statistics helper sees only the windowed entries, so the figure is based on
            // fill-ups within that distance before this one.
            FillupUtils.FuelStatisticsData fuelStatisticsData = new FillupUtils(context).getLatestFuelConsumption(currentFillupExpenseEntries);
            
            // Consumption is shown only if volume and distance are both nonzero, estimatedError is
            // below 0.01 and the measurement's odometer is less than 1000000 below this entry's; a
            // measurement at 48500000 is too old for an entry at 50000000 (difference 1500000).
            // Otherwise the field stays empty and its card is hidden.
            int maxDistanceSinceLastMeasurement = 1000000;
            if (fuelStatisticsData.volume != 0 && fuelStatisticsData.distance != 0
                    && fuelStatisticsData.estimatedError < 0.01f
                    && this.entry.getOdometer() - fuelStatisticsData.odometer < maxDistanceSinceLastMeasurement) {
                cardData.fuelConsumption = String.format("%s %s",
                        unitUtils.getFuelConsumptionAsString(fuelStatisticsData.volume, fuelStatisticsData.distance), this.fuelConsumptionUnitShort);
            }
            return cardData;
        }
        
        @Override
        protected void onPostExecute(FillupCardData cardData) {
            // Runs on the UI thread. Each card has the same three children, cardTitleField,
            // cardInfoField and cardIconField, so each block sets a title and a value and either
            // sets an icon or hides it with INVISIBLE, which keeps its space.
            super.onPostExecute(cardData);


            TextView fieldText;
            ImageView fieldImage;

            fieldText = ((TextView) CardFillupEditActivity.this.expenseDateView.findViewById(R.id.cardTitleField));
            fieldText.setText(CardFillupEditActivity.this.getString(R.string.date));
            fieldText = ((TextView) CardFillupEditActivity.this.expenseDateView.findViewById(R.id.cardInfoField));
            fieldText.setText(cardData.date);
            fieldImage = ((ImageView) CardFillupEditActivity.this.expenseDateView.findViewById(R.id.cardIconField));
            fieldImage.setImageResource(R.drawable.icon_clock);

            fieldText = ((TextView) CardFillupEditActivity.this.expenseTimeView.findViewById(R.id.cardTitleField));
            fieldText.setText(CardFillupEditActivity.this.getString(R.string.time));
            fieldText = ((TextView) CardFillupEditActivity.this.expenseTimeView.findViewById(R.id.cardInfoField));
            fieldText.setText(cardData.time);
            fieldImage = ((ImageView) CardFillupEditActivity.this.expenseTimeView.findViewById(R.id.cardIconField));
            fieldImage.setVisibility(View.INVISIBLE);

            fieldText = ((TextView) CardFillupEditActivity.this.costView.findViewById(R.id.cardTitleField));
            fieldText.setText(CardFillupEditActivity.this.getString(R.string.cost));
            fieldText = ((TextView) CardFillupEditActivity.this.costView.findViewById(R.id.cardInfoField));
            fieldText.setText(cardData.cost);
            fieldImage = ((ImageView) CardFillupEditActivity.this.costView.findViewById(R.id.cardIconField));
            fieldImage.setImageResource(R.drawable.icon_expense);

            fieldText = ((TextView) CardFillupEditActivity.this.volumeView.findViewById(R.id.cardTitleField));
            fieldText.setText(CardFillupEditActivity.this.getString(R.string.volume));
            fieldText = ((TextView) CardFillupEditActivity.this.volumeView.findViewById(R.id.cardInfoField));
            fieldText.setText(cardData.volume);
            fieldImage = ((ImageView) CardFillupEditActivity.this.volumeView.findViewById(R.id.cardIconField));
            fieldImage.setImageResource(R.drawable.icon_fillup);

            fieldText = ((TextView) CardFillupEditActivity.this.odometerView.findViewById(R.id.cardTitleField));
            fieldText.setText(CardFillupEditActivity.this.getString(R.string.odometer));
            fieldText = ((TextView) CardFillupEditActivity.this.odometerView.findViewById(R.id.cardInfoField));
            fieldText.setText(cardData.odometer);
            fieldImage = ((ImageView) CardFillupEditActivity.this.odometerView.findViewById(R.id.cardIconField));
            fieldImage.setImageResource(R.drawable.icon_odometer);

            fieldText = ((TextView) CardFillupEditActivity.this.completeFillupView.findViewById(R.id.cardTitleField));
            fieldText.setText(CardFillupEditActivity.this.getString(R.string.complete_fillup));
            fieldText = ((TextView) CardFillupEditActivity.this.completeFillupView.findViewById(R.id.cardInfoField));
            fieldText.setText(cardData.completeFillup);
            fieldImage = ((ImageView) CardFillupEditActivity.this.completeFillupView.findViewById(R.id.cardIconField));
            fieldImage.setVisibility(View.INVISIBLE);

            fieldText = ((TextView) CardFillupEditActivity.this.missedFillupView.findViewById(R.id.cardTitleField));
            fieldText.setText(CardFillupEditActivity.this.getString(R.string.missed_fillups));
            fieldText = ((TextView) CardFillupEditActivity.this.missedFillupView.findViewById(R.id.cardInfoField));
            fieldText.setText(cardData.missedFillup);
            fieldImage = ((ImageView) CardFillupEditActivity.this.missedFillupView.findViewById(R.id.cardIconField));
            fieldImage.setVisibility(View.INVISIBLE);

            fieldText = ((TextView) CardFillupEditActivity.this.vendorView.findViewById(R.id.cardTitleField));
            fieldText.setText(CardFillupEditActivity.this.getString(R.string.vendor));
            fieldText = ((TextView) CardFillupEditActivity.this.vendorView.findViewById(R.id.cardInfoField));
            fieldText.setText(cardData.vendor);
            fieldImage = ((ImageView) CardFillupEditActivity.this.vendorView.findViewById(R.id.cardIconField));
            fieldImage.setVisibility(View.INVISIBLE);

            fieldText = ((TextView) CardFillupEditActivity.this.notesView.findViewById(R.id.cardTitleField));
            fieldText.setText(CardFillupEditActivity.this.getString(R.string.notes));
            fieldText = ((TextView) CardFillupEditActivity.this.notesView.findViewById(R.id.cardInfoField));
            fieldText.setText(cardData.notes);
            fieldImage = ((ImageView) CardFillupEditActivity.this.notesView.findViewById(R.id.cardIconField));
            fieldImage.setVisibility(View.INVISIBLE);

            // An empty string, the FillupCardData default, collapses the card with GONE; otherwise
            // it is shown with a tinted background. Visibility is set both ways because the same
            // views are refreshed after every edit.
            if (cardData.price.equalsIgnoreCase("")) {
                CardFillupEditActivity.this.priceView.setVisibility(View.GONE);
            }else {
                CardFillupEditActivity.this.priceView.setVisibility(View.VISIBLE);
                CardFillupEditActivity.this.priceView.setBackgroundColor(
                        CardFillupEditActivity.this.getResources().getColor(R.color.light_green_500_transparent));
                fieldText = ((TextView) CardFillupEditActivity.this.priceView.findViewById(R.id.cardTitleField));
                fieldText.setText(CardFillupEditActivity.this.getString(R.string.price));
                fieldText = ((TextView) CardFillupEditActivity.this.priceView.findViewById(R.id.cardInfoField));
                fieldText.setText(cardData.price);
                fieldImage = ((ImageView) CardFillupEditActivity.this.priceView.findViewById(R.id.cardIconField));
                fieldImage.setImageResource(R.drawable.icon_expense);
            }

            if (cardData.fuelConsumption.equalsIgnoreCase("")) {
                CardFillupEditActivity.this.fuelConsumptionView.setVisibility(View.GONE);
            }else {
                CardFillupEditActivity.this.fuelConsumptionView.setVisibility(View.VISIBLE);
                CardFillupEditActivity.this.fuelConsumptionView.setBackgroundColor(
                        CardFillupEditActivity.this.getResources().getColor(R.color.light_green_500_transparent));
                fieldText = ((TextView) CardFillupEditActivity.this.fuelConsumptionView.findViewById(R.id.cardTitleField));
                // The title follows the user's unit setting: distance per volume is labelled fuel
                // economy, anything else fuel consumption. This reads the user entry from the
                // database on the UI thread.
                if (CardFillupEditActivity.this.databaseUtils.getUserEntry()
                        .getFuelConsumptionUnit().equalsIgnoreCase(CardFillupEditActivity.this.getResources()
                                .getString(R.string.distance_per_volume))) {
                    fieldText.setText(CardFillupEditActivity.this.getString(R.string.fuel_economy));
                }else {
                    fieldText.setText(CardFillupEditActivity.this.getString(R.string.fuel_consumption));
                }
                fieldText = ((TextView) CardFillupEditActivity.this.fuelConsumptionView.findViewById(R.id.cardInfoField));
                fieldText.setText(cardData.fuelConsumption);
                fieldImage = ((ImageView) CardFillupEditActivity.this.fuelConsumptionView.findViewById(R.id.cardIconField));
                fieldImage.setImageResource(R.drawable.icon_fillup);
            }



            // Bounces only the card that was edited; the refresh from onResume passes null.
            if (this.view != null) {
                YoYo.with(Techniques.BounceIn).duration(1000).playOn(this.view);
            }
        }
    }

    /**
     * All fields start as empty strings, so those doInBackground may leave unset, price and
     * fuelConsumption, stay empty rather than null, which onPostExecute tests with
     * equalsIgnoreCase.
     */
    private class FillupCardData {
        String internalUniqueId, cost, date, time, notes, vendor, odometer, completeFillup,
            missedFillup, price, volume, fuelConsumption;

        FillupCardData() {
            this.internalUniqueId = this.cost = this.date = this.time = this.notes = this.vendor =
                    this.odometer = this.completeFillup = this.missedFillup
            = this.price = this.volume = this.fuelConsumption = "";
        }
    }

    /**
     * Only RESULT_DONE replies are applied; any other result code leaves the entry as it was. Each
     * branch converts the reply into stored units, updates expenseEntry in memory and refreshes
     * and bounces that card.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        if (requestCode == IntentConstants.ACTIVITY_EXPENSE_COST) {
            if (resultCode == IntentConstants.RESULT_DONE) {
                String costString = returnIntent.getExtras().getString("text_string");
                // The cost reply must be a plain integer string, read as hundredths so "4599"
                // shows as 45.99; text such as "45.99" makes Integer.parseInt throw
                // NumberFormatException.
                int cost = Integer.parseInt(costString);
                this.expenseEntry.setCost(cost);
                this.updateCard(costView);
            }
        }else if (requestCode == IntentConstants.ACTIVITY_EXPENSE_VOLUME) {
            if (resultCode == IntentConstants.RESULT_DONE) {
                String volumeString = returnIntent.getExtras().getString("text_string");
                // The volume reply must also parse as an integer and is multiplied by 10 before
                // convertToLiters: "4250" becomes 42500, which the card shows as 42.50 when the
                // conversion leaves the number unchanged.
                int volume = unitUtils.convertToLiters(Integer.parseInt(volumeString) * 10);
                this.expenseEntry.setVolume(volume);
                this.updateCard(volumeView);
            }
        }else if (requestCode == IntentConstants.ACTIVITY_EXPENSE_ODOMETER) {
            if (resultCode == IntentConstants.RESULT_DONE) {
                // Arrives as an int extra in the user's units; convertToMeters turns it back into
                // the stored value.
                int odometerValue = returnIntent.getExtras().getInt("value");
                int odometerInMeters = unitUtils.convertToMeters(odometerValue);
                this.expenseEntry.setOdometer(odometerInMeters);

                this.updateCard(this.odometerView);
            }
        }else if (requestCode == IntentConstants.ACTIVITY_EXPENSE_VENDOR) {
            if (resultCode == IntentConstants.RESULT_DONE) {
                String vendorString = returnIntent.getExtras().getString("text_string");
                // Stored as returned; a null or empty vendor or note shows as an empty card value.
                this.expenseEntry.setVendor(vendorString);
                this.updateCard(vendorView);
            }
        }else if (requestCode == IntentConstants.ACTIVITY_EXPENSE_NOTE) {
            if (resultCode == IntentConstants.RESULT_DONE) {
                String notesString = returnIntent.getExtras().getString("text_string");
                this.expenseEntry.setNotes(notesString);
                this.updateCard(notesView);
            }
        }
    }

    /**
     * Clears the stored action so a later onResume that finds ACTION_NONE falls back to its own
     * intent; onCreate writes it again when the activity is recreated.
     */
    public void onDestroy() {
        super.onDestroy();

        PreferencesUtils.setInt(this, R.string.activity_action, IntentConstants.ACTION_NONE);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Back on a newly created entry deletes it from the database, so abandoning a new fill-up
        // leaves no row; for ACTION_EDIT nothing is deleted or updated here.
        if (action == IntentConstants.ACTION_NEW){
            this.databaseUtils.delete(this.expenseEntry);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home deletes a new entry and navigates up, returning before finish(); accept updates and
        // refreshes the database and marks the entry current; discard deletes the entry whatever
        // the action. Every case except home, unlisted items included, reaches finish().
        switch (item.getItemId()) {
            case android.R.id.home:
                // A newly added entry is discarded when navigating up
                if (action == IntentConstants.ACTION_NEW){
                    this.databaseUtils.delete(this.expenseEntry);
                }

                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    // This activity is NOT part of this app's task, so create a new task
                    // when navigating up, with a synthesized back stack.
                    TaskStackBuilder.create(this)
                            // Add all of this activity's parents to the back stack
                            .addNextIntentWithParentStack(upIntent)
                                    // Navigate up to the closest parent
                            .startActivities();
                } else {
                    // This activity is part of this app's task, so simply
                    // navigate up to the logical parent activity.
                    NavUtils.navigateUpTo(this, upIntent);
                }
                return true;
            case R.id.menu_navigation_accept:
                // Writes the in-memory edits, then stores the id as the current fill-up, as
                // onResume does for a newly created one.
                this.databaseUtils.update(expenseEntry);
                this.databaseUtils.refreshDatabase();
                CurrentEntryUtils.setCurrentFillupExpenseId(this, this.expenseEntry.getInternalUniqueId());
                break;
            case R.id.menu_content_discard:
                this.databaseUtils.delete(expenseEntry);
                break;
        }
        this.finish();
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        return true;
    }

}
