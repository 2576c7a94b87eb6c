/*
 * Shows one trip as a column of cards and lets the user edit it. onResume loads or creates the
 * trip entry, starts two refreshes from the GPS recording and draws the cards through updateCard.
 * updateCard runs SetTripCardTask for the editable fields and SetTripStatisticsCardTask for the
 * drive summary. Tapping a card opens a picker, a dialog or a wizard activity, and each result is
 * written into the in-memory tripEntry, then redrawn with a bounce on the changed card. The entry
 * is saved by the accept menu item and by the GPS refreshes. It is deleted on discard, and a new
 * trip is also deleted on back or up.
 */
package me.dorleria.android.dashio.activity.trips;

import android.accounts.OperationCanceledException;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.Views;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.Gson;
import com.quavavia.dashiosensor.TripSummary;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.dorleria.android.dashio.Injector;
import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.wizard.WizardNotesTripEditActivity;
import me.dorleria.android.dashio.activity.wizard.WizardOdometerTripEditActivity;
import me.dorleria.android.dashio.activity.wizard.WizardPlaceEditActivity;
import me.dorleria.android.dashio.datamodel.DatabaseEntry;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.util.SafeAsyncTask;
import me.dorleria.android.dashio.utils.AnalyticsUtils;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.FontUtils;
import me.dorleria.android.dashio.utils.NetworkUtils;
import me.dorleria.android.dashio.utils.PreferencesUtils;
import me.dorleria.android.dashio.utils.TripUtils2;
import me.dorleria.android.dashio.utils.UnitUtils;

public class CardTripEditActivity extends FragmentActivity {
    private static final String LOG_TAG = "hanx: " + CardTripEditActivity.class
            .getSimpleName();
    /**
     * Fragment tags for the pickers, so that onCreate can find and dismiss a picker the fragment
     * manager restored after recreation.
     */
    public final static String DATEPICKER_TAG = "datepicker";
    public final static String TIMEPICKER_TAG = "timepicker";
    /**
     * Created together with the activity on the main thread, so runnables posted to it from the
     * worker thread in updateTripFromGpsRecording run on the main thread and may touch views.
     */
    final Handler mHandler = new Handler();
    // Create runnable for posting
    final Runnable mUpdateResults = new Runnable() {
        // Runs after a GPS update has changed the trip. Suppose the trip has a valid GPS
        // recording, or GPS data pending or synced, yet either location still equals the default
        // empty text. Then a toast explains the gap: a reverse-geocoding error when the network is
        // reachable, otherwise no network. The cards are redrawn without animation in every case.
        public void run() {
            String defaultEmptyString = getResources().getString(R.string
                    .default_empty);
            if ((TripUtils2.isValid(CardTripEditActivity.this, tripEntry
                    .getGpsRecordingId()) || tripEntry.getGpsDataSyncStatus() ==
                    DatabaseEntry.STATE_PENDING ||
                    tripEntry.getGpsDataSyncStatus() ==
                            DatabaseEntry.STATE_SYNCED)
                    && (tripEntry.getDepartureLocation().equalsIgnoreCase
                    (defaultEmptyString)
                    || tripEntry.getArrivalLocation().equalsIgnoreCase
                    (defaultEmptyString))) {
                NetworkUtils networkUtils = new NetworkUtils(
                        CardTripEditActivity.this);
                // Network access only picks the wording of the toast; the redraw below follows
                // either way.
                if (networkUtils.hasNetworkAccess()) {
                    Toast.makeText(CardTripEditActivity.this, String.format
                            ("%s", getResources().getString(R.string
                            .error_reverse_geocoding)), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(CardTripEditActivity.this, String.format
                            ("%s", getResources().getString(R.string
                            .error_no_network)), Toast.LENGTH_SHORT).show();
                }
            }
            // null means no card bounces and the whole screen is redrawn.
            updateCard(null);
        }
    };
    /**
     * The fields below are bound by Views.inject in setContentView. Each RelativeLayout is a card
     * whose cardTitleField, cardInfoField and cardIconField children are filled by the card tasks.
     */
    @InjectView(R.id.tripTypeView)
    protected RelativeLayout tripTypeView;
    @InjectView(R.id.departureDateView)
    protected RelativeLayout departureDateView;
    @InjectView(R.id.arrivalDateView)
    protected RelativeLayout arrivalDateView;
    @InjectView(R.id.arrivalLocationView)
    protected RelativeLayout arrivalLocationView;
    @InjectView(R.id.arrivalTimeView)
    protected RelativeLayout arrivalTimeView;
    @InjectView(R.id.arrivalOdometerView)
    protected RelativeLayout arrivalOdometerView;
    @InjectView(R.id.departureLocationView)
    protected RelativeLayout departureLocationView;
    @InjectView(R.id.departureTimeView)
    protected RelativeLayout departureTimeView;
    @InjectView(R.id.departureOdometerView)
    protected RelativeLayout departureOdometerView;
    @InjectView(R.id.notesView)
    protected RelativeLayout notesView;
    @InjectView(R.id.distanceView)
    protected RelativeLayout distanceView;
    @InjectView(R.id.durationView)
    protected RelativeLayout durationView;
    @InjectView(R.id.averageSpeedView)
    protected RelativeLayout averageSpeedView;
    /**
     * Shown while the trip statistics are recomputed; it is stopped and hidden once that work
     * ends, whether it succeeds or fails.
     */
    @InjectView(R.id.progressBar)
    protected SmoothProgressBar progressBarView;
    /**
     * Holds the drive summary cards and is made visible only when the trip has summary data.
     */
    @InjectView(R.id.tripSummaryView)
    protected LinearLayout tripSummaryView;
    @InjectView(R.id.mapView)
    protected RelativeLayout mapView;
    @InjectView(R.id.averageMovingSpeedView)
    protected RelativeLayout averageMovingSpeedView;
    @InjectView(R.id.topSpeedView)
    protected RelativeLayout topSpeedView;
    @InjectView(R.id.peakAccelerationView)
    protected RelativeLayout peakAccelerationView;
    @InjectView(R.id.peakDecelerationView)
    protected RelativeLayout peakDecelerationView;
    @InjectView(R.id.totalSmoothnessValueView)
    protected RelativeLayout totalSmoothnessValueView;
    @InjectView(R.id.accelerationSmoothnessValueView)
    protected RelativeLayout accelerationSmoothnessValueView;
    @InjectView(R.id.curveSmoothnessValueView)
    protected RelativeLayout curveSmoothnessValueView;
    /**
     * Shows the total drive score, set from the truncated integer of totalSmoothnessValue.
     */
    @InjectView(R.id.totalSmoothnessValueBar)
    protected NumberProgressBar totalSmoothnessValueBar;
    /**
     * Holds the last picker shown; each card tap builds a new one.
     */
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    /**
     * These two fields are static, so the last wizard request code and the launch action are
     * shared by every instance of this activity and survive its recreation within the process.
     * wizardState is also the request code that onActivityResult switches on.
     */
    private static int wizardState = IntentConstants.ACTIVITY_NONE;
    private static int action;
    /**
     * Kept across configuration changes through onRetainCustomNonConfigurationInstance, and null
     * until onResume loads or creates it. Every card task, click handler and background refresh
     * reads and writes this same object.
     */
    private TripEntry tripEntry = null;
    private VehicleEntry vehicleEntry;
    /**
     * Scratch calendars, reloaded from tripEntry before each picker opens. The picker listeners
     * change one of them and compare the pair to keep departure strictly before arrival.
     */
    private Calendar departureCalendar;
    private Calendar arrivalCalendar;
    /**
     * Set in each onResume and kept afterwards. onActivityResult, which Android calls before
     * onResume, relies on the values from the earlier resume.
     */
    private UnitUtils unitUtils;
    private DatabaseUtils databaseUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardtripedit);
        setTitle(R.string.trip);

        ViewGroup godfatherView = (ViewGroup) getWindow().getDecorView();
        FontUtils.setRobotoFont(this, godfatherView);

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras, and a missing action extra means edit. The
        // action is also stored in preferences under activity_action until onDestroy resets it to
        // ACTION_NONE.
        action = bundle.getInt("action", IntentConstants.ACTION_EDIT);
        PreferencesUtils.setInt(this, R.string.activity_action, action);

        // Non-null only after a configuration change, when onRetainCustomNonConfigurationInstance
        // handed back the trip. onResume then skips loading or creating it, so a rotation does not
        // create a second new trip.
        tripEntry = (TripEntry) getLastCustomNonConfigurationInstance();

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The @InjectView fields are already bound by the Views.inject call in setContentView
        // above.
        Injector.inject(this);

        // Overwritten from tripEntry each time a picker opens, so the current time set here is
        // never shown.
        departureCalendar = Calendar.getInstance();
        arrivalCalendar = Calendar.getInstance();

        // A picker restored by the fragment manager is dismissed instead of reused, because its
        // listener was built by a click handler of the previous instance. The user taps the card
        // again to get a fresh picker.
        if (savedInstanceState != null) {
            DatePickerDialog dpd = (DatePickerDialog) getSupportFragmentManager
                    ().findFragmentByTag(DATEPICKER_TAG);
            if (dpd != null) {
                dpd.dismiss();
            }
            TimePickerDialog tpd = (TimePickerDialog) getSupportFragmentManager
                    ().findFragmentByTag(TIMEPICKER_TAG);
            if (tpd != null) {
                tpd.dismiss();
            }
        }

        // The handlers read tripEntry and unitUtils only when a card is clicked, and by then
        // onResume has set them.
        setupListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session spans onStart to onStop.
        AnalyticsUtils.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsUtils.endSession(this);
    }

    @Override
    public void setContentView(int layoutResId) {
        // Binds the @InjectView fields right after inflation, so they are set before onCreate
        // calls setupListeners.
        super.setContentView(layoutResId);
        Views.inject(this);
    }

    /**
     * Keeps the current trip entry across configuration changes.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return tripEntry;
    }

    /**
     * Runs on every return to the screen, including after each wizard. It refreshes the helpers,
     * loads the trip if none is held, restarts both GPS refreshes and redraws.
     */
    @Override
    protected void onResume() {
        super.onResume();

        databaseUtils = DatabaseUtils.getInstance(this);
        unitUtils = new UnitUtils(this);

        // The current vehicle is used only when a new trip is created.
        vehicleEntry = databaseUtils.getVehicleEntryFromId(CurrentEntryUtils
                .getCurrentVehicleId(this));

        // A new trip is created only when no entry was retained, so returning from a wizard or
        // rotating does not create another. The new trip also becomes the current trip.
        if (action == IntentConstants.ACTION_NEW && tripEntry == null) {
            UserEntry user = databaseUtils.getUserEntry();
            tripEntry = databaseUtils.createTrip(vehicleEntry, user);
            CurrentEntryUtils.setCurrentTripId(this, tripEntry
                    .getInternalUniqueId());
        } else if (action == IntentConstants.ACTION_EDIT && tripEntry == null) {
            // Edit mode needs the trip's uniqueId extra in the launching intent. For any action
            // other than new or edit, tripEntry has to be set already.
            String uniqueId = getIntent().getExtras().getString("uniqueId");
            tripEntry = databaseUtils.getTripEntryFromId(uniqueId);
        }

        // Both refreshes start here and finish later. Each saves the entry and redraws only when
        // it reports a change, while the redraw below shows the values known now.
        updateTripFromGpsRecording();
        updateTripStatisticsFromGpsRecording();

        updateCard(null);

        // A toast tells the user when this trip is the one being recorded. onCreateOptionsMenu
        // makes the same check to choose the accept menu.
        if (CurrentEntryUtils.getCurrentTripRecordingId(this)
                .equalsIgnoreCase(tripEntry.getInternalUniqueId())) {
            Toast.makeText(this, String.format("%s", getResources()
                    .getString(R.string.trip_ongoing)), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Runs TripUtils2.updateTripFromGpsRecording on a new plain thread, and a new thread is
     * started on every resume. Only when it reports a change is the entry saved and mUpdateResults
     * posted to the main thread, where the toast check and the redraw happen.
     */
    private void updateTripFromGpsRecording() {
        Thread t = new Thread() {
            public void run() {
                final boolean updated = TripUtils2.updateTripFromGpsRecording
                        (CardTripEditActivity.this, tripEntry);

                if (updated) {
                    // The save runs on this worker thread; only the UI work is posted.
                    databaseUtils.update(tripEntry);
                    // Post data to GUI Thread using a Handler
                    mHandler.post(mUpdateResults);
                }
            }
        };
        t.start();
    }

    private void updateTripStatisticsFromGpsRecording() {
        // The bar starts only when GPS data is not marked unavailable, yet it is stopped and
        // hidden at the end in every case. The task returns whether the statistics changed, with
        // forceRefresh false. On success a change is saved and redrawn; on failure the bar is only
        // hidden.
        if (tripEntry.getGpsDataSyncStatus() != DatabaseEntry.STATE_UNAVAILABLE) {
            progressBarView.progressiveStart();
        }
        // Load info asynchronously.
        new SafeAsyncTask<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                UserEntry user = databaseUtils.getUserEntry();
                boolean forceRefresh = false;
                return TripUtils2.updateTripStatisticsFromGpsRecording
                        (CardTripEditActivity.this, user, tripEntry,
                                forceRefresh);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                progressBarView.progressiveStop();
                progressBarView.setVisibility(View.GONE);
                if (e instanceof OperationCanceledException) {
                    return;
                }
            }

            @Override
            protected void onSuccess(Boolean updated) throws Exception {
                super.onSuccess(updated);
                // A false result leaves the database and the cards as they were.
                if (updated) {
                    databaseUtils.update(tripEntry);
                    updateCard(null);
                }
                progressBarView.progressiveStop();
                progressBarView.setVisibility(View.GONE);
            }
        }.execute();
    }

    /**
     * Add listeners to the views
     */
    private void setupListeners() {
        // The trip type is chosen in a three-button dialog instead of a wizard.
        tripTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTripTypeDialog(CardTripEditActivity.this);
            }
        });

        // The location and notes wizards get the card's title as title bar and hint, plus the
        // current text and an input type. The title is read from cardTitleField, which
        // SetTripCardTask fills, so it matches the label shown.
        arrivalLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CardTripEditActivity.this,
                        WizardPlaceEditActivity.class);

                String title = ((TextView) view.findViewById(R.id
                        .cardTitleField)).getText().toString();

                intent.putExtra("title_bar_string", title);
                // A plain text class with sentence capitalisation and auto-correct, the flags
                // combined by bitwise OR.
                intent.putExtra("text_input_type", InputType
                        .TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                        | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
                intent.putExtra("text_string", tripEntry.getArrivalLocation());
                intent.putExtra("hint_string", title);

                // The static wizardState doubles as the request code, so onActivityResult knows
                // which field the returned text belongs to.
                wizardState = IntentConstants.ACTIVITY_TRIP_ARRIVAL_LOCATION;
                startActivityForResult(intent, wizardState);
            }
        });

        departureLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = ((TextView) view.findViewById(R.id
                        .cardTitleField)).getText().toString();
                Intent intent = new Intent(CardTripEditActivity.this,
                        WizardPlaceEditActivity.class);
                intent.putExtra("title_bar_string", title);
                intent.putExtra("text_input_type", InputType
                        .TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                        | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
                intent.putExtra("text_string", tripEntry
                        .getDepartureLocation());
                intent.putExtra("hint_string", title);

                wizardState = IntentConstants.ACTIVITY_TRIP_DEPARTURE_LOCATION;
                startActivityForResult(intent, wizardState);
            }
        });

        // The odometer wizard gets the edited odometer as value and the other one as other_value,
        // both passed through unitUtils.roundFromMeters. It also gets the request code as
        // activity, which tells it which end is being edited.
        departureOdometerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = ((TextView) view.findViewById(R.id
                        .cardTitleField)).getText().toString();
                Intent intent = new Intent(CardTripEditActivity.this,
                        WizardOdometerTripEditActivity.class);
                intent.putExtra("title_bar_string", title);
                intent.putExtra("value",
                        unitUtils.roundFromMeters(tripEntry
                                .getDepartureOdometer()));
                intent.putExtra("other_value",
                        unitUtils.roundFromMeters(tripEntry
                                .getArrivalOdometer()));

                wizardState = IntentConstants.ACTIVITY_TRIP_DEPARTURE_ODOMETER;
                intent.putExtra("activity", wizardState);
                startActivityForResult(intent, wizardState);

            }
        });

        // Mirrors the departure case with value and other_value swapped. The result still carries
        // both odometers, and onActivityResult stores both.
        arrivalOdometerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = ((TextView) view.findViewById(R.id
                        .cardTitleField)).getText().toString();
                Intent intent = new Intent(CardTripEditActivity.this,
                        WizardOdometerTripEditActivity.class);
                intent.putExtra("title_bar_string", title);
                intent.putExtra("value",
                        unitUtils.roundFromMeters(tripEntry
                                .getArrivalOdometer()));
                intent.putExtra("other_value",
                        unitUtils.roundFromMeters(tripEntry
                                .getDepartureOdometer()));

                wizardState = IntentConstants.ACTIVITY_TRIP_ARRIVAL_ODOMETER;
                intent.putExtra("activity", wizardState);
                startActivityForResult(intent, wizardState);

            }
        });

        notesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = ((TextView) view
                        .findViewById(R.id.cardTitleField))
                        .getText().toString();

                Intent intent = new Intent(CardTripEditActivity.this,
                        WizardNotesTripEditActivity.class);

                intent.putExtra("title_bar_string", title);
                // Notes use only the sentence-capitalisation flag, without the text class or
                // auto-correct.
                intent.putExtra("text_input_type", InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                intent.putExtra("text_string", tripEntry.getNotes());
                intent.putExtra("hint_string", title);

                // Notes use the ACTIVITY_EXPENSE_NOTE request code, and onActivityResult matches
                // that same constant.
                wizardState = IntentConstants.ACTIVITY_EXPENSE_NOTE;
                startActivityForResult(intent, wizardState);
            }
        });

        mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CardTripEditActivity.this,
                        MapReviewActivity.class);

                // The whole trip entry is passed as a Gson JSON string under trip_entry. On
                // RESULT_DONE, onActivityResult only redraws the cards and reads nothing from the
                // result.
                Gson gson = new Gson();
                String jsonTripEntry = gson.toJson(tripEntry);
                intent.putExtra("trip_entry", jsonTripEntry);

                wizardState = IntentConstants.ACTIVITY_TRIP_MAP_REVIEW;
                startActivityForResult(intent, wizardState);
            }
        });

        departureDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both calendars are reloaded from the stored timestamps first, so a date rejected
                // earlier leaves no trace in them.
                departureCalendar.setTimeInMillis(tripEntry
                        .getEventTimestampStart());
                arrivalCalendar.setTimeInMillis(tripEntry
                        .getEventTimestampEnd());

                DatePickerDialog.OnDateSetListener datePickerDialogListener =
                        new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog,
                            int year, int month, int day) {
                        departureCalendar.set(Calendar.YEAR, year);
                        departureCalendar.set(Calendar.MONTH, month);
                        departureCalendar.set(Calendar.DAY_OF_MONTH, day);

                        // Only a departure strictly before the arrival is kept; otherwise the pick
                        // is dropped silently and the card stays unchanged. For example, with
                        // arrival on the 12th at 09:00, moving the departure to the 13th at the
                        // same 08:00 puts it after the arrival, so nothing changes.
                        if (departureCalendar.before(arrivalCalendar)) {
                            // Only the in-memory entry changes. The timestamp reaches the database
                            // when the trip is accepted or a GPS refresh saves the entry.
                            tripEntry.setEventTimestampStart
                                    (departureCalendar.getTimeInMillis());
                            updateCard(departureDateView);
                        }
                    }
                };

                // Opens on the current departure date. The listener changes only year, month and
                // day, so the time of day in departureCalendar is kept.
                datePickerDialog = DatePickerDialog.newInstance
                        (datePickerDialogListener,
                        departureCalendar.get(Calendar.YEAR),
                        departureCalendar.get(Calendar.MONTH),
                        departureCalendar.get(Calendar.DAY_OF_MONTH), false);

                // The user's first-day-of-week setting is matched case-insensitively against the
                // resource names for Saturday, Sunday and Monday; any other value leaves the
                // dialog's default.
                UserEntry user = DatabaseUtils.getInstance(CardTripEditActivity.this).getUserEntry();
                if (user.getFirstDayOfWeek().equalsIgnoreCase(getResources().getString(R.string.saturday))) {
                    datePickerDialog.setFirstDayOfWeek(Calendar.SATURDAY);
                } else if (user.getFirstDayOfWeek().equalsIgnoreCase(getResources().getString(R.string.sunday))) {
                    datePickerDialog.setFirstDayOfWeek(Calendar.SUNDAY);
                } else if (user.getFirstDayOfWeek().equalsIgnoreCase(getResources().getString(R.string.monday))) {
                    datePickerDialog.setFirstDayOfWeek(Calendar.MONDAY);
                }

                // Vibration is turned off, and a single tap on a day closes the dialog.
                datePickerDialog.setVibrate(false);
                int year = departureCalendar.get(Calendar.YEAR);
                // A 41-year window centred on the shown year: Y-20 through Y+20, at most 2037 (library limit).
                datePickerDialog.setYearRange(year - 20, Math.min(year + 20, 2037));
                datePickerDialog.setCloseOnSingleTapDay(true);
                datePickerDialog.show(getSupportFragmentManager(),
                        DATEPICKER_TAG);
            }
        });

        arrivalDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                departureCalendar.setTimeInMillis(tripEntry
                        .getEventTimestampStart());
                arrivalCalendar.setTimeInMillis(tripEntry
                        .getEventTimestampEnd());

                DatePickerDialog.OnDateSetListener datePickerDialogListener =
                        new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog,
                            int year, int month, int day) {
                        // The same rule from the other end: the new arrival date must still be
                        // after the departure, or nothing is stored.
                        arrivalCalendar.set(Calendar.YEAR, year);
                        arrivalCalendar.set(Calendar.MONTH, month);
                        arrivalCalendar.set(Calendar.DAY_OF_MONTH, day);

                        if (departureCalendar.before(arrivalCalendar)) {
                            tripEntry
                                    .setEventTimestampEnd(arrivalCalendar
                                            .getTimeInMillis());
                            updateCard(arrivalDateView);
                        }
                    }
                };

                datePickerDialog = DatePickerDialog.newInstance
                        (datePickerDialogListener,
                        arrivalCalendar.get(Calendar.YEAR),
                        arrivalCalendar.get(Calendar.MONTH),
                        arrivalCalendar.get(Calendar.DAY_OF_MONTH), false);

                UserEntry user = DatabaseUtils.getInstance(CardTripEditActivity.this).getUserEntry();
                if (user.getFirstDayOfWeek().equalsIgnoreCase(getResources().getString(R.string.saturday))) {
                    datePickerDialog.setFirstDayOfWeek(Calendar.SATURDAY);
                } else if (user.getFirstDayOfWeek().equalsIgnoreCase(getResources().getString(R.string.sunday))) {
                    datePickerDialog.setFirstDayOfWeek(Calendar.SUNDAY);
                } else if (user.getFirstDayOfWeek().equalsIgnoreCase(getResources().getString(R.string.monday))) {
                    datePickerDialog.setFirstDayOfWeek(Calendar.MONDAY);
                }

                datePickerDialog.setVibrate(false);
                // The same year window as the departure picker, centred on the arrival year
                // instead.
                int year = arrivalCalendar.get(Calendar.YEAR);
                datePickerDialog.setYearRange(year - 20, Math.min(year + 20, 2037));
                datePickerDialog.setCloseOnSingleTapDay(true);
                datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
            }
        });

        departureTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                departureCalendar.setTimeInMillis(tripEntry
                        .getEventTimestampStart());
                arrivalCalendar.setTimeInMillis(tripEntry
                        .getEventTimestampEnd());
                // The picker follows the device's 12/24-hour setting, while the card text is
                // always formatted as HH:mm.
                boolean is24HourFormat = DateFormat.is24HourFormat
                        (CardTripEditActivity.this);

                TimePickerDialog.OnTimeSetListener timePickerDialogListener =
                        new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view,
                            int hourOfDay, int minute) {
                        // Only hour and minute change, and the date and seconds already in
                        // departureCalendar stay. For example, with departure and arrival on the
                        // same day and arrival at 10:00, picking 11:00 for the departure is
                        // rejected.
                        departureCalendar.set(Calendar.HOUR_OF_DAY,
                                hourOfDay);
                        departureCalendar.set(Calendar.MINUTE, minute);

                        if (departureCalendar.before(arrivalCalendar)) {
                            tripEntry
                                    .setEventTimestampStart
                                            (departureCalendar
                                                    .getTimeInMillis());
                            updateCard(departureTimeView);
                        }
                    }
                };

                timePickerDialog = TimePickerDialog
                        .newInstance(timePickerDialogListener,
                        departureCalendar.get(Calendar.HOUR_OF_DAY),
                        departureCalendar.get(Calendar.MINUTE),
                        is24HourFormat, false);

                timePickerDialog.setVibrate(false);
                timePickerDialog.show(getSupportFragmentManager(),
                        TIMEPICKER_TAG);
            }
        });

        arrivalTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                departureCalendar.setTimeInMillis(tripEntry
                        .getEventTimestampStart());
                arrivalCalendar.setTimeInMillis(tripEntry
                        .getEventTimestampEnd());
                boolean is24HourFormat = DateFormat.is24HourFormat
                        (CardTripEditActivity.this);

                TimePickerDialog.OnTimeSetListener timePickerDialogListener =
                        new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view,
                            int hourOfDay, int minute) {
                        // The arrival must stay strictly after the departure, so a time equal to
                        // the departure is rejected as well.
                        arrivalCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        arrivalCalendar.set(Calendar.MINUTE, minute);

                        if (departureCalendar.before(arrivalCalendar)) {
                            tripEntry.setEventTimestampEnd(arrivalCalendar
                                    .getTimeInMillis());
                            updateCard(arrivalTimeView);
                        }
                    }
                };

                timePickerDialog = TimePickerDialog.newInstance
                        (timePickerDialogListener,
                        arrivalCalendar.get(Calendar.HOUR_OF_DAY),
                        arrivalCalendar.get(Calendar.MINUTE), is24HourFormat,
                        false);

                timePickerDialog.setVibrate(false);
                timePickerDialog.show(getSupportFragmentManager(),
                        TIMEPICKER_TAG);
            }
        });

    }

    /**
     * Redraws the whole screen from tripEntry with two AsyncTasks, one for the editable cards and
     * one for the drive summary. view names the card just changed and gets a one-second BounceIn
     * after drawing: always from SetTripCardTask, and from SetTripStatisticsCardTask only when
     * summary data exists. null skips the animation. Nothing is saved here.
     */
    private void updateCard(View view) {
        SetTripCardTask setTripCardTask = new SetTripCardTask(this,
                tripEntry, view);
        setTripCardTask.execute();
        SetTripStatisticsCardTask setTripStatisticsCardTask = new
                SetTripStatisticsCardTask(this, tripEntry, view);
        setTripStatisticsCardTask.execute();
    }

    /**
     * Set the trip type and keep it updated in the tripEntry
     */
    private void setTripTypeDialog(final Context context) {
        // The negative button sets business, the neutral button private and the positive button
        // other. Each one sets the type on tripEntry, redraws with a bounce on the trip type card
        // and closes the dialog. The message view and the buttons get the Roboto font only after
        // show(), since an AlertDialog creates those views when it is shown.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);

        // set message
        alertDialogBuilder.setMessage(
                getResources().getString(R.string.trip_type))
                .setNegativeButton(
                        getResources().getString(R.string.type_business),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int id) {
                                tripEntry.setTripType(TripEntry.TRIP_TYPE_BUSINESS);
                                updateCard(tripTypeView);
                                dialog.cancel();
                            }
                        }
                )
                .setNeutralButton(
                        getResources().getString(R.string.type_private),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int id) {
                                tripEntry.setTripType(TripEntry.TRIP_TYPE_PRIVATE);
                                updateCard(tripTypeView);
                                dialog.cancel();
                            }
                        }
                )
                .setPositiveButton(
                        getResources().getString(R.string.type_other),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int id) {
                                tripEntry.setTripType(TripEntry.TRIP_TYPE_OTHER);
                                updateCard(tripTypeView);
                                dialog.cancel();
                            }
                        }
                );

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

        TextView textView = (TextView) alertDialog.findViewById(android.R
                .id.message);
        FontUtils.setRobotoFont(context, textView);
        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        FontUtils.setRobotoFont(context, button);
        button = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        FontUtils.setRobotoFont(context, button);
        button = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        FontUtils.setRobotoFont(context, button);
    }

    /**
     * Called when a wizard activity returns. We take the intent result from
     * the bundle and get the value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent returnIntent) {

        // Every branch acts only on RESULT_DONE, so a wizard closed any other way leaves tripEntry
        // as it was. Each branch writes the returned value into tripEntry and redraws with a
        // bounce on the matching card. The map review branch only redraws.
        if (requestCode == IntentConstants.ACTIVITY_TRIP_MAP_REVIEW) {
            if (resultCode == IntentConstants.RESULT_DONE) {
                updateCard(null);
            }
        } else if (requestCode == IntentConstants.ACTIVITY_TRIP_DEPARTURE_LOCATION) {
            if (resultCode == IntentConstants.RESULT_DONE) {
                // The text wizards return their value under text_string.
                tripEntry.setDepartureLocation(returnIntent.getExtras()
                        .getString("text_string"));
                updateCard(departureLocationView);
            }
        } else if (requestCode == IntentConstants.ACTIVITY_TRIP_ARRIVAL_LOCATION) {
            if (resultCode == IntentConstants.RESULT_DONE) {
                tripEntry.setArrivalLocation(returnIntent.getExtras()
                        .getString("text_string"));
                updateCard(arrivalLocationView);
            }
        } else if (requestCode == IntentConstants.ACTIVITY_TRIP_DEPARTURE_ODOMETER) {
            if (resultCode == IntentConstants.RESULT_DONE) {
                // Either odometer wizard returns both odometers. Both are converted with
                // unitUtils.convertToMeters and stored, whichever card was tapped.
                int departureOdometerValue = returnIntent.getExtras()
                        .getInt("departure_odometer_value");
                tripEntry
                        .setDepartureOdometer(unitUtils
                                .convertToMeters(departureOdometerValue));
                int arrivalOdometerValue = returnIntent.getExtras()
                        .getInt("arrival_odometer_value");
                tripEntry.setArrivalOdometer(unitUtils
                        .convertToMeters(arrivalOdometerValue));

                updateCard(departureOdometerView);
            }
        } else if (requestCode == IntentConstants.ACTIVITY_TRIP_ARRIVAL_ODOMETER) {
            // The same as the departure branch, except for which card bounces.
            if (resultCode == IntentConstants.RESULT_DONE) {
                int departureOdometerValue = returnIntent.getExtras()
                        .getInt("departure_odometer_value");
                tripEntry
                        .setDepartureOdometer(unitUtils
                                .convertToMeters(departureOdometerValue));
                int arrivalOdometerValue = returnIntent.getExtras()
                        .getInt("arrival_odometer_value");
                tripEntry.setArrivalOdometer(unitUtils
                        .convertToMeters(arrivalOdometerValue));

                updateCard(arrivalOdometerView);
            }
        } else if (requestCode == IntentConstants.ACTIVITY_EXPENSE_NOTE) {
            if (resultCode == IntentConstants.RESULT_DONE) {
                // The notes text comes back under the same text_string key as the locations.
                tripEntry.setNotes(returnIntent.getExtras().getString(
                        "text_string"));
                updateCard(notesView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the action stored in onCreate to ACTION_NONE.
        PreferencesUtils.setInt(this, R.string.activity_action,
                IntentConstants.ACTION_NONE);
    }

    /**
     * If back is pressed, a newly created trip is deleted.
     */
    @Override
    public void onBackPressed() {
        // super finishes the activity first. A trip created by this screen is then deleted, while
        // an edited trip stays in the database.
        super.onBackPressed();
        if (action == IntentConstants.ACTION_NEW) {
            databaseUtils.delete(tripEntry);
        }
    }

    /**
     * Handle up navigation, accept and discard.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up deletes a new trip and navigates to the parent without calling finish here. Discard
        // deletes the trip whether it is new or edited. Accept saves the entry, refreshes the
        // database and makes this trip the current one. Every case except Up, unknown items
        // included, ends in finish().
        switch (item.getItemId()) {
            case android.R.id.home:
                if (action == IntentConstants.ACTION_NEW) {
                    databaseUtils.delete(tripEntry);
                }
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    // This activity is NOT part of this app's task, so create
                    // a new task
                    // when navigating up, with a synthesized back stack.
                    TaskStackBuilder.create(this)
                            // Add all of this activity's parents to the back
                            // stack
                            .addNextIntentWithParentStack(upIntent)
                            // Navigate up to the closest parent
                            .startActivities();
                } else {
                    // This activity is part of this app's task, so simply
                    // navigate up to the logical parent activity.
                    NavUtils.navigateUpTo(this, upIntent);
                }
                return true;

            case R.id.menu_content_discard:
                // Discard deletes an existing trip being edited as well, not only a new one.
                databaseUtils.delete(tripEntry);
                break;
            // Accept is the menu path that writes in-memory edits to the database.
            case R.id.menu_navigation_accept:
                databaseUtils.update(tripEntry);
                databaseUtils.refreshDatabase();
                CurrentEntryUtils.setCurrentTripId(this,
                        tripEntry.getInternalUniqueId());
                break;
            default:
                break;
        }
        finish();
        return true;

    }

    /**
     * Inflates the accept menu for a trip being recorded, else the edit menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // tripEntry may not be loaded yet when the menu is first built, hence the null check. A
        // trip currently being recorded gets accept_menu, and any other trip gets edit_menu.
        if (tripEntry != null && CurrentEntryUtils.getCurrentTripRecordingId(
                this)
                .equalsIgnoreCase(tripEntry.getInternalUniqueId())) {
            getMenuInflater().inflate(R.menu.accept_menu, menu);
        } else {
            getMenuInflater().inflate(R.menu.edit_menu, menu);
        }
        return true;
    }

    /**
     * Formats the trip into display strings in doInBackground and writes them into the cards in
     * onPostExecute. The entry is held as a reference, so edits made in the meantime may show up
     * in the result.
     */
    private class SetTripCardTask extends AsyncTask<Void, Void, TripCardData> {
        Context context;
        TripEntry entry;
        View view;

        /**
         * Captures the trip and the card to animate at the moment it is created.
         */
        public SetTripCardTask(Context context, TripEntry entry, View view) {
            super();
            this.context = context;
            this.entry = entry;
            this.view = view;
        }

        @Override
        protected TripCardData doInBackground(Void... params) {
            // -3 is a slightly higher priority than the default of 0, since lower numbers run
            // sooner.
            android.os.Process.setThreadPriority(-3);

            String distanceUnit = unitUtils.getDistanceUnitShort();

            // The formatters use the default locale, and the card text is always in 24-hour time.
            SimpleDateFormat fullDateFormat = new SimpleDateFormat("d MMM yyyy HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

            int type = entry.getTripType();
            // Any type other than business or private is shown as other.
            String tripType = context.getResources().getString(R.string.type_other);
            if (type == TripEntry.TRIP_TYPE_BUSINESS) {
                tripType = context.getResources().getString(R.string.type_business);
            } else if (type == TripEntry.TRIP_TYPE_PRIVATE) {
                tripType = context.getResources().getString(R.string.type_private);
            }

            TripCardData cardData = new TripCardData();
            cardData.internalUniqueId = entry.getInternalUniqueId();
            cardData.tripType = tripType;
            cardData.notes = entry.getNotes();
            cardData.arrivalLocation = entry.getArrivalLocation();
            cardData.departureLocation = entry.getDepartureLocation();
            // Each odometer is the value from roundFromMeters divided by 1000 and shown with one
            // decimal and the short distance unit. For example, 12345 gives 12.3.
            cardData.arrivalOdometer = String.format("%.1f %s",
                    (unitUtils.roundFromMeters(entry
                            .getArrivalOdometer()) / 1000.0), distanceUnit);
            cardData.departureOdometer = String.format("%.1f %s",
                    (unitUtils.roundFromMeters(entry
                            .getDepartureOdometer()) / 1000.0), distanceUnit);

            // The distance is the odometer difference in meters, which is negative when the
            // arrival reading is lower. It is shown with no decimals, so a rounded 12600 gives 13.
            long distanceMeters = entry.getArrivalOdometer()
                    - entry.getDepartureOdometer();
            cardData.distance = String.format("%.0f %s", unitUtils.roundFromMeters(distanceMeters) / 1000.0, distanceUnit);

            long durationMs = entry.getEventTimestampEnd() - entry.getEventTimestampStart();
            // Speed is computed only for a positive duration; otherwise it stays empty and
            // onPostExecute hides the average speed card. Meters divided by milliseconds times
            // 1000 gives meters per second: 30000 m over 1800000 ms is 16.67 m/s. That value is
            // then scaled by the unit's conversion factor.
            if (durationMs > 0) {
                float speed = (float) distanceMeters / (float) durationMs * 1000.0f;
                cardData.speed = String.format("%.0f %s", (double) unitUtils.getSpeedConversionFactor() * speed, unitUtils.getSpeedUnit());
            }

            // The duration is shown as hours:minutes, with minutes zero-padded and hours taken
            // modulo 24. For example, 5400000 ms is 90 minutes, giving minutes 30 and hours 1, so
            // the card reads 1:30.
            int minutes = (int) ((durationMs / (1000 * 60)) % 60);
            int hours = (int) ((durationMs / (1000 * 60 * 60)) % 24);
            cardData.duration = String.format("%d:%02d", hours, minutes);
            // Times and dates come from the start and end timestamps, and the Full variants hold
            // date and time together.
            cardData.departureTime = String.format("%s", timeFormat.format(new Date(entry.getEventTimestampStart())));
            cardData.departureDate = String.format("%s", dateFormat.format(new Date(entry.getEventTimestampStart())));
            cardData.departureDateFull = String.format("%s", fullDateFormat.format(new Date(entry.getEventTimestampStart())));
            cardData.arrivalTime = String.format("%s", timeFormat.format(new Date(entry.getEventTimestampEnd())));
            cardData.arrivalDate = String.format("%s", dateFormat.format(new Date(entry.getEventTimestampEnd())));
            cardData.arrivalDateFull = String.format("%s", fullDateFormat.format(new Date(entry.getEventTimestampEnd())));

            return cardData;
        }

        @Override
        protected void onPostExecute(TripCardData cardData) {
            super.onPostExecute(cardData);

            // Each card gets its title from resources, its value from cardData and an icon. For
            // trip type, times and notes the icon is made INVISIBLE, which keeps its space. This
            // runs on the main thread, so the views are touched only here.
            TextView cardTitleField = (TextView) tripTypeView
                    .findViewById(R.id.cardTitleField);
            cardTitleField.setText(getString(R.string.trip_type));
            TextView cardInfoField = (TextView) tripTypeView
                    .findViewById(R.id.cardInfoField);
            cardInfoField.setText(cardData.tripType);
            cardInfoField.setTextColor(getResources().getColor
                    (R.color.light_green_500));
            ImageView cardIconField = (ImageView) tripTypeView
                    .findViewById(R.id.cardIconField);
            cardIconField.setVisibility(View.INVISIBLE);

            cardTitleField = (TextView) departureDateView
                    .findViewById(R.id.cardTitleField);
            cardTitleField.setText(getString(R.string.departure_date));
            cardInfoField = (TextView) departureDateView
                    .findViewById(R.id.cardInfoField);
            cardInfoField.setText(cardData.departureDate);
            cardIconField = (ImageView) departureDateView
                    .findViewById(R.id.cardIconField);
            cardIconField.setImageResource(R.drawable.icon_clock);

            cardTitleField = (TextView) arrivalDateView
                    .findViewById(R.id.cardTitleField);
            cardTitleField.setText(getString(R.string.arrival_date));
            cardInfoField = (TextView) arrivalDateView
                    .findViewById(R.id.cardInfoField);
            cardInfoField.setText(cardData.arrivalDate);
            cardIconField = (ImageView) arrivalDateView
                    .findViewById(R.id.cardIconField);
            cardIconField.setImageResource(R.drawable.icon_clock);

            cardTitleField = (TextView) arrivalLocationView
                    .findViewById(R.id.cardTitleField);
            cardTitleField.setText(getString(R.string.arrival_location));
            cardInfoField = (TextView) arrivalLocationView
                    .findViewById(R.id.cardInfoField);
            cardInfoField.setText(cardData.arrivalLocation);
            cardIconField = (ImageView) arrivalLocationView
                    .findViewById(R.id.cardIconField);
            cardIconField.setImageResource(R.drawable.icon_to);

            cardTitleField = (TextView) arrivalOdometerView
                    .findViewById(R.id.cardTitleField);
            cardTitleField.setText(getString(R.string.arrival_odometer));
            cardInfoField = (TextView) arrivalOdometerView
                    .findViewById(R.id.cardInfoField);
            cardInfoField.setText(cardData.arrivalOdometer);
            cardIconField = (ImageView) arrivalOdometerView
                    .findViewById(R.id.cardIconField);
            cardIconField.setImageResource(R.drawable.icon_odometer);

            cardTitleField = (TextView) arrivalTimeView
                    .findViewById(R.id.cardTitleField);
            cardTitleField.setText(getString(R.string.arrival_time));
            cardInfoField = (TextView) arrivalTimeView
                    .findViewById(R.id.cardInfoField);
            cardInfoField.setText(cardData.arrivalTime);
            cardIconField = (ImageView) arrivalTimeView
                    .findViewById(R.id.cardIconField);
            cardIconField.setVisibility(View.INVISIBLE);

            cardTitleField = (TextView) departureLocationView
                    .findViewById(R.id.cardTitleField);
            cardTitleField.setText(getString(R.string.departure_location));
            cardInfoField = (TextView) departureLocationView
                    .findViewById(R.id.cardInfoField);
            cardInfoField.setText(cardData.departureLocation);
            cardIconField = (ImageView) departureLocationView
                    .findViewById(R.id.cardIconField);
            cardIconField.setImageResource(R.drawable.icon_from);

            cardTitleField = (TextView) departureOdometerView
                    .findViewById(R.id.cardTitleField);
            cardTitleField.setText(getString(R.string.departure_odometer));
            cardInfoField = (TextView) departureOdometerView
                    .findViewById(R.id.cardInfoField);
            cardInfoField.setText(cardData.departureOdometer);
            cardIconField = (ImageView) departureOdometerView
                    .findViewById(R.id.cardIconField);
            cardIconField.setImageResource(R.drawable.icon_odometer);

            cardTitleField = (TextView) departureTimeView
                    .findViewById(R.id.cardTitleField);
            cardTitleField.setText(getString(R.string.departure_time));
            cardInfoField = (TextView) departureTimeView
                    .findViewById(R.id.cardInfoField);
            cardInfoField.setText(cardData.departureTime);
            cardIconField = (ImageView) departureTimeView
                    .findViewById(R.id.cardIconField);
            cardIconField.setVisibility(View.INVISIBLE);

            cardTitleField = (TextView) notesView
                    .findViewById(R.id.cardTitleField);
            cardTitleField.setText(getString(R.string.notes));
            cardInfoField = (TextView) notesView
                    .findViewById(R.id.cardInfoField);
            cardInfoField.setText(cardData.notes);
            cardIconField = (ImageView) notesView
                    .findViewById(R.id.cardIconField);
            cardIconField.setVisibility(View.INVISIBLE);

            // The derived cards (distance, duration and average speed) get a translucent yellow
            // background.
            distanceView.setBackgroundColor(getResources().getColor(R.color
                    .yellow_500_transparent));
            cardTitleField = (TextView) distanceView
                    .findViewById(R.id.cardTitleField);
            cardTitleField.setText(getString(R.string.distance));
            cardInfoField = (TextView) distanceView
                    .findViewById(R.id.cardInfoField);
            cardInfoField.setText(cardData.distance);
            cardIconField = (ImageView) distanceView
                    .findViewById(R.id.cardIconField);
            cardIconField.setImageResource(R.drawable.icon_distance);

            durationView.setBackgroundColor(getResources().getColor(R.color
                    .yellow_500_transparent));
            cardTitleField = (TextView) durationView
                    .findViewById(R.id.cardTitleField);
            cardTitleField.setText(getString(R.string.duration));
            cardInfoField = (TextView) durationView
                    .findViewById(R.id.cardInfoField);
            cardInfoField.setText(cardData.duration);
            cardIconField = (ImageView) durationView
                    .findViewById(R.id.cardIconField);
            cardIconField.setImageResource(R.drawable.icon_clock);

            // speed stays at its empty default when the duration was not positive. The card is
            // hidden then, and shown again on a later redraw with a valid duration.
            if (cardData.speed.equalsIgnoreCase("")) {
                averageSpeedView.setVisibility(View.GONE);
            } else {
                averageSpeedView.setVisibility(View.VISIBLE);
                averageSpeedView.setBackgroundColor(getResources().getColor(R
                        .color.yellow_500_transparent));
                cardTitleField = (TextView) averageSpeedView
                        .findViewById(R.id.cardTitleField);
                cardTitleField.setText(getString(R.string.average_speed));
                cardInfoField = (TextView) averageSpeedView
                        .findViewById(R.id.cardInfoField);
                cardInfoField.setText(cardData.speed);
                cardIconField = (ImageView) averageSpeedView
                        .findViewById(R.id.cardIconField);
                cardIconField.setImageResource(R.drawable.icon_speed);
            }

            // Bounces the card the user just changed; null means a full redraw with no animation.
            if (view != null) {
                YoYo.with(Techniques.BounceIn).duration(1000).playOn(view);
            }

        }

    }

    /**
     * Draws the drive summary. doInBackground only raises the thread priority and passes the entry
     * through, so all the work happens in onPostExecute on the main thread.
     */
    private class SetTripStatisticsCardTask extends AsyncTask<Void, Void, TripEntry> {
        Context context;
        TripEntry entry;
        View view;

        public SetTripStatisticsCardTask(Context context, TripEntry entry, View view) {
            super();
            this.context = context;
            this.entry = entry;
            this.view = view;
        }

        @Override
        protected TripEntry doInBackground(Void... params) {
            android.os.Process.setThreadPriority(-3);

            // The entry is returned unchanged.
            return entry;
        }

        @Override
        protected void onPostExecute(TripEntry entry) {
            super.onPostExecute(entry);

            // With no summary, or with hasData false, nothing changes: the summary cards keep
            // their previous state and no bounce plays.
            TripSummary ts = entry.getTripSummary();
            if (ts != null && ts.hasData) {
                tripSummaryView.setVisibility(View.VISIBLE);

                averageMovingSpeedView.setBackgroundColor(getResources().getColor(R
                        .color.light_green_500_transparent));
                TextView cardTitleField = (TextView) averageMovingSpeedView
                        .findViewById(R.id.cardTitleField);
                cardTitleField.setText(getString(R.string.average_moving_speed));
                TextView cardInfoField = (TextView) averageMovingSpeedView
                        .findViewById(R.id.cardInfoField);
                // Summary speeds are scaled by the unit's conversion factor and shown with no
                // decimals.
                String value = String.format("%.0f %s", (double) unitUtils.getSpeedConversionFactor() * (float) ts.averageMovingSpeed, unitUtils.getSpeedUnit());
                cardInfoField.setText(value);
                ImageView cardIconField = (ImageView) averageMovingSpeedView
                        .findViewById(R.id.cardIconField);
                cardIconField.setImageResource(R.drawable.icon_speed);
                cardIconField.setVisibility(View.INVISIBLE);

                topSpeedView.setBackgroundColor(getResources().getColor(R
                        .color.light_green_500_transparent));
                cardTitleField = (TextView) topSpeedView
                        .findViewById(R.id.cardTitleField);
                cardTitleField.setText(getString(R.string.top_speed));
                cardInfoField = (TextView) topSpeedView
                        .findViewById(R.id.cardInfoField);
                value = String.format("%.0f %s", (double) unitUtils.getSpeedConversionFactor() * (float) ts.topSpeed, unitUtils.getSpeedUnit());
                cardInfoField.setText(value);
                cardIconField = (ImageView) topSpeedView
                        .findViewById(R.id.cardIconField);
                cardIconField.setImageResource(R.drawable.icon_speed);
                cardIconField.setVisibility(View.INVISIBLE);

                // Peak acceleration and deceleration are filled in but kept GONE, so of these
                // cards only the speeds and the total score show.
                peakAccelerationView.setVisibility(View.GONE);
                peakAccelerationView.setBackgroundColor(getResources().getColor(R
                        .color.light_green_500_transparent));
                cardTitleField = (TextView) peakAccelerationView
                        .findViewById(R.id.cardTitleField);
                cardTitleField.setText(getString(R.string.peak_acceleration));
                cardInfoField = (TextView) peakAccelerationView
                        .findViewById(R.id.cardInfoField);
                // unitUtils formats the acceleration together with its unit.
                cardInfoField.setText(unitUtils.getAccelerationAsStringWithUnit((float) ts.peakAcceleration));
                cardIconField = (ImageView) peakAccelerationView
                        .findViewById(R.id.cardIconField);
                cardIconField.setImageResource(R.drawable.icon_speed);
                cardIconField.setVisibility(View.INVISIBLE);

                peakDecelerationView.setVisibility(View.GONE);
                peakDecelerationView.setBackgroundColor(getResources().getColor(R
                        .color.light_green_500_transparent));
                cardTitleField = (TextView) peakDecelerationView
                        .findViewById(R.id.cardTitleField);
                cardTitleField.setText(getString(R.string.peak_deceleration));
                cardInfoField = (TextView) peakDecelerationView
                        .findViewById(R.id.cardInfoField);
                cardInfoField.setText(unitUtils.getAccelerationAsStringWithUnit((float) ts.peakDeceleration));
                cardIconField = (ImageView) peakDecelerationView
                        .findViewById(R.id.cardIconField);
                cardIconField.setImageResource(R.drawable.icon_speed);
                cardIconField.setVisibility(View.INVISIBLE);

                // The bar gets the truncated score, and the text gets a rounded one with a leading
                // space and a width of 4. For example, 87.6 sets the bar to 87 and the text to two
                // spaces followed by 88.
                totalSmoothnessValueBar.setProgress((int) ts.totalSmoothnessValue);
                totalSmoothnessValueView.setBackgroundColor(getResources().getColor(R
                        .color.light_green_500_transparent));
                cardTitleField = (TextView) totalSmoothnessValueView
                        .findViewById(R.id.cardTitleField);
                cardTitleField.setText(getString(R.string.total_drive_score));
                cardInfoField = (TextView) totalSmoothnessValueView
                        .findViewById(R.id.cardInfoField);
                cardInfoField.setText(String.format("% 4.0f", ts.totalSmoothnessValue));
                cardIconField = (ImageView) totalSmoothnessValueView
                        .findViewById(R.id.cardIconField);
                cardIconField.setImageResource(R.drawable.icon_speed);
                cardIconField.setVisibility(View.INVISIBLE);

                // The component scores are filled in but hidden, like the peaks.
                accelerationSmoothnessValueView.setVisibility(View.GONE);
                accelerationSmoothnessValueView.setBackgroundColor(getResources().getColor(R
                        .color.light_green_500_transparent));
                cardTitleField = (TextView) accelerationSmoothnessValueView
                        .findViewById(R.id.cardTitleField);
                cardTitleField.setText(getString(R.string.acceleration_drive_score));
                cardInfoField = (TextView) accelerationSmoothnessValueView
                        .findViewById(R.id.cardInfoField);
                cardInfoField.setText(String.format("% 4.0f", ts.accelerationSmoothnessValue));
                cardIconField = (ImageView) accelerationSmoothnessValueView
                        .findViewById(R.id.cardIconField);
                cardIconField.setImageResource(R.drawable.icon_speed);
                cardIconField.setVisibility(View.INVISIBLE);

                curveSmoothnessValueView.setVisibility(View.GONE);
                curveSmoothnessValueView.setBackgroundColor(getResources().getColor(R
                        .color.light_green_500_transparent));
                cardTitleField = (TextView) curveSmoothnessValueView
                        .findViewById(R.id.cardTitleField);
                cardTitleField.setText(getString(R.string.curve_handling_drive_score));
                cardInfoField = (TextView) curveSmoothnessValueView
                        .findViewById(R.id.cardInfoField);
                cardInfoField.setText(String.format("% 4.0f", ts.curveSmoothnessValue));
                cardIconField = (ImageView) curveSmoothnessValueView
                        .findViewById(R.id.cardIconField);
                cardIconField.setImageResource(R.drawable.icon_speed);
                cardIconField.setVisibility(View.INVISIBLE);

                // The map card appears only when GPS data is pending or synced. It reads
                // tripEntry, which is the same object as entry. It is never hidden here, so once
                // shown it stays shown for the life of the view.
                if (tripEntry.getGpsDataSyncStatus() == DatabaseEntry.STATE_SYNCED ||
                        tripEntry.getGpsDataSyncStatus() == DatabaseEntry.STATE_PENDING) {
                    // Show map
                    mapView.setVisibility(View.VISIBLE);
                    mapView.setBackgroundColor(getResources().getColor(R
                            .color.light_green_500_transparent));
                    cardTitleField = (TextView) mapView
                            .findViewById(R.id.cardTitleField);
                    cardTitleField.setText(getString(R.string.map));
                    cardInfoField = (TextView) mapView
                            .findViewById(R.id.cardInfoField);
                    cardIconField = (ImageView) mapView
                            .findViewById(R.id.cardIconField);
                    cardIconField.setImageResource(R.drawable.location_place);
                }

                // This bounce plays only when summary data exists, and it comes on top of the
                // bounce from SetTripCardTask on the same view.
                if (view != null) {
                    YoYo.with(Techniques.BounceIn).duration(1000).playOn(view);
                }
            }

        }

    }

    /**
     * A plain holder passed from doInBackground to onPostExecute. Every field starts as an empty
     * string, so an unset value shows as blank text. speed relies on this to signal that no
     * average could be computed.
     */
    private class TripCardData {
        String internalUniqueId = "";
        String tripType = "";
        String arrivalLocation = "";
        String departureDateFull = "";
        String departureDate = "";
        String departureTime = "";
        String departureLocation = "";
        String notes = "";
        String arrivalOdometer = "";
        String arrivalDateFull = "";
        String arrivalDate = "";
        String arrivalTime = "";
        String departureOdometer = "";
        String speed = "";
        String distance = "";
        String duration = "";
    }

}
