/*
 * Shows statistics for the current vehicle over a date range picked with two date buttons, as
 * trip, fill-up and expense cards. Each resume or date pick goes through updateDisplay, which
 * relabels the buttons, shows a processing message, starts the progress bar and launches
 * SetStatisticsCardsTask. That task computes the totals in smh off the UI thread, then fills the
 * three cards, hides the summary text or replaces it with a no-entries message, and stops the bar.
 * smh is shared by the buttons, dialogs, date listeners and the task. setContentView must run
 * before updateDisplay, because it is where progressBarView gets injected.
 */
package me.dorleria.android.dashio.activity.statistics;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Views;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.utils.AnalyticsUtils;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.FontUtils;
import me.dorleria.android.dashio.utils.UnitUtils;

public class StatisticsActivity extends Activity  {

    private static final String LOG_TAG = "appdev: " + StatisticsActivity.class.getSimpleName();

    /**
     * Dialog ids that the two buttons pass to showDialog and that onCreateDialog switches on.
     */
    static final int FROM_BUTTON_ID = 1;
    static final int TO_BUTTON_ID = 2;

	private Button mFromDate;
    private Button mToDate;
    /**
     * Holds the selected range calendars and, after computeStatisticsData, the totals in its data
     * field. The buttons, dialogs, listeners and background task all read it.
     */
    private StatsLocalModelHelper smh;
    private DatabaseUtils databaseUtils;
    private String vehicleId;
    private VehicleEntry vehicleEntry;
    /**
     * Root of the statistics layout. Every card, row and summary-text lookup in the update methods
     * and the task goes through it.
     */
    private View view;
    /**
     * Filled by Views.inject from the overridden setContentView, not by a findViewById call in
     * onCreate.
     */
    @InjectView(R.id.progressBarSummary) protected SmoothProgressBar progressBarView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AnalyticsUtils.logEvent(this.getClass().getSimpleName(), "onCreate()");
        setContentView(R.layout.statisticssummary);
        // findViewById can only find this view once setContentView has inflated the layout just
        // above.
        view = findViewById(R.id.statisticslayout);
        databaseUtils = DatabaseUtils.getInstance(this);
    	vehicleId = CurrentEntryUtils.getCurrentVehicleId(this);
    	// The title below reads the licence plate from this entry, so this lookup has to come
    	// before setTitle.
    	vehicleEntry = databaseUtils.getVehicleEntryFromId(vehicleId);
        setTitle(String.format("%s %s", getResources().getString(R.string.title_statistics), vehicleEntry.getLicensePlate()));
    	smh = new StatsLocalModelHelper();
        
        // capture our View elements
        mFromDate = (Button) findViewById(R.id.StatisticsDateFromButton);
        mToDate = (Button) findViewById(R.id.StatisticsDateToButton);
 
        // add a click listener to the button
        mFromDate.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		showDialog(FROM_BUTTON_ID);
			}
        	});
        mToDate.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		showDialog(TO_BUTTON_ID);
        	}
           });
        
        // Passes the window's decor view to FontUtils.setRobotoFont, so the call covers the whole
        // window tree, including both buttons.
        ViewGroup godfatherView = (ViewGroup) getWindow().getDecorView();
        FontUtils.setRobotoFont(this, godfatherView);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Injection must follow super.setContentView so that progressBarView is found in the newly
        // inflated layout. Without it the field stays null, and updateDisplay calls
        // progressiveStart on it.
        super.setContentView(layoutResID);
        Views.inject(this);
    }
    
    @Override
	protected void onResume()
    {
    	super.onResume();
    	// Recomputes the statistics on every resume, so returning to the screen shows current data
    	// for the selected range.
    	updateDisplay();
    }

	/**
	 * Relabels both date buttons, shows "Processing...", starts the progress bar and runs a new
	 * SetStatisticsCardsTask. The task's onPostExecute stops the bar and either hides the text or
	 * replaces it.
	 */
	protected void updateDisplay()
    {
        AnalyticsUtils.logEvent(this.getClass().getSimpleName(), "updateDisplay()");
        updateCalendarButton(mFromDate, smh.getDateFrom());
        updateCalendarButton(mToDate, smh.getDateTo());
        view.findViewById(R.id.StatisticsTextSummary).setVisibility(View.VISIBLE);
        ((TextView)view.findViewById(R.id.StatisticsTextSummary)).setText("Processing...");
        FontUtils.setRobotoFont(this, view);
        progressBarView.progressiveStart();

        SetStatisticsCardsTask task = new SetStatisticsCardsTask(view, this);
        task.execute();
    }
	
    /**
     * Fills one card per trip type with distance, duration and speed rows. The count checks set
     * each card's visibility first, but the distance checks further down run later and decide the
     * final state. A type with trips but a distance of zero or less therefore ends up hidden.
     */
    public void updateTripCard(StatisticsData data, Context context) {
        if (data.nBusinessTrips <= 0) {
            view.findViewById(R.id.stat_card_trip_business).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.stat_card_trip_business).setVisibility(View.VISIBLE);
        }

        if (data.nPrivateTrips <= 0) {
            view.findViewById(R.id.stat_card_trip_private).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.stat_card_trip_private).setVisibility(View.VISIBLE);
        }


        if (data.nOtherTrips <= 0) {
            view.findViewById(R.id.stat_card_trip_other).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.stat_card_trip_other).setVisibility(View.VISIBLE);
        }

        UnitUtils unitUtils = new UnitUtils(context);

        long totalDistance = data.endOdometer - data.startOdometer;
        long totalOdo = data.privateDistance + data.businessDistance + data.otherDistance;

        long totalDuration = data.businessDuration;

        String distanceString;
        String speedString = "";
        String durationString;

        // updating business card
        long distance = data.businessDistance;
        long duration = data.businessDuration;

        if (distance <= 0) {
            view.findViewById(R.id.stat_card_trip_business).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.stat_card_trip_business).setVisibility(View.VISIBLE);
            // The value from roundFromMeters is divided by 1000.0 and printed with one decimal,
            // followed by the short distance unit.
            distanceString = String.format("%.1f %s", (unitUtils.roundFromMeters(distance)/1000.0), unitUtils.getDistanceUnitShort());

            // Speed is computed only for a positive duration, which also keeps the division below
            // from dividing by zero. Otherwise speedString stays empty and the speed row is
            // hidden.
            if (duration > 0) {
                // The cast makes this float division. Distance per millisecond times 1000 gives
                // distance per second: 36000 over 3600000 ms is 0.01, which becomes 10.0 before
                // getSpeedConversionFactor scales it.
                float fspeed = ((float)distance/duration) * 1000;
                speedString = String.format("%.1f %s", (double) unitUtils.getSpeedConversionFactor() * fspeed, unitUtils.getSpeedUnit());
            }

            // Duration is in milliseconds. 5400000 shows as "1:30", and 25 hours as "25:00".
            int minutes = (int) ((duration / (1000 * 60)) % 60);
            int hours   = (int) (duration / (1000 * 60 * 60));

            durationString = String.format("%d:%02d", hours, minutes);

            View v = view.findViewById(R.id.distance_business);
            ((ImageView) v.findViewById(R.id.image_field)).setBackgroundResource(R.drawable.icon_distance);
            ((TextView) v.findViewById(R.id.text_field)).setText(distanceString);

            v = view.findViewById(R.id.duration_business);
            ((ImageView) v.findViewById(R.id.image_field)).setBackgroundResource(R.drawable.icon_clock);
            ((TextView) v.findViewById(R.id.text_field)).setText(durationString);

            v = view.findViewById(R.id.speed_business);
            // An empty speedString means no speed was computed for this card.
            if (speedString.equalsIgnoreCase("")) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(View.VISIBLE);
                ((ImageView) v.findViewById(R.id.image_field)).setBackgroundResource(R.drawable.icon_speed);
                ((TextView) v.findViewById(R.id.text_field)).setText(speedString);
            }
        }

        // updating private card
        speedString = "";
        // speedString was reset just above so that the business card's speed cannot make this card
        // show its speed row when its own duration is zero.
        distance = data.privateDistance;
        duration = data.privateDuration;

        if (distance <= 0) {
            view.findViewById(R.id.stat_card_trip_private).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.stat_card_trip_private).setVisibility(View.VISIBLE);
            distanceString = String.format("%.1f %s", (unitUtils.roundFromMeters(distance)/1000.0), unitUtils.getDistanceUnitShort());

            if (duration > 0) {
                float fspeed = ((float)distance/duration) * 1000;
                speedString = String.format("%.1f %s", (double) unitUtils.getSpeedConversionFactor() * fspeed, unitUtils.getSpeedUnit());
            }

            // Same hours:minutes split as on the business card. Hours are not wrapped at 24.
            int minutes = (int) ((duration / (1000 * 60)) % 60);
            int hours   = (int) (duration / (1000 * 60 * 60));

            durationString = String.format("%d:%02d", hours, minutes);

            View v = view.findViewById(R.id.distance_private);
            ((ImageView) v.findViewById(R.id.image_field)).setBackgroundResource(R.drawable.icon_distance);
            ((TextView) v.findViewById(R.id.text_field)).setText(distanceString);

            v = view.findViewById(R.id.duration_private);
            ((ImageView) v.findViewById(R.id.image_field)).setBackgroundResource(R.drawable.icon_clock);
            ((TextView) v.findViewById(R.id.text_field)).setText(durationString);

            v = view.findViewById(R.id.speed_private);
            if (speedString.equalsIgnoreCase("")) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(View.VISIBLE);
                ((ImageView) v.findViewById(R.id.image_field)).setBackgroundResource(R.drawable.icon_speed);
                ((TextView) v.findViewById(R.id.text_field)).setText(speedString);
            }
        }

        // updating other card
        speedString = "";
        // speedString starts empty again here, so only this card's own duration decides whether
        // its speed row appears.
        distance = data.otherDistance;
        duration = data.otherDuration;

        if (distance <= 0) {
            view.findViewById(R.id.stat_card_trip_other).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.stat_card_trip_other).setVisibility(View.VISIBLE);
            distanceString = String.format("%.1f %s", (unitUtils.roundFromMeters(distance)/1000.0), unitUtils.getDistanceUnitShort());

            if (duration > 0) {
                float fspeed = ((float)distance/duration) * 1000;
                speedString = String.format("%.1f %s", (double) unitUtils.getSpeedConversionFactor() * fspeed, unitUtils.getSpeedUnit());
            }

            // Minutes are what remains after whole hours: 4500000 ms is 75 minutes, shown as
            // "1:15".
            int minutes = (int) ((duration / (1000 * 60)) % 60);
            int hours   = (int) (duration / (1000 * 60 * 60));

            durationString = String.format("%d:%02d", hours, minutes);

            View v = view.findViewById(R.id.distance_other);
            ((ImageView) v.findViewById(R.id.image_field)).setBackgroundResource(R.drawable.icon_distance);
            ((TextView) v.findViewById(R.id.text_field)).setText(distanceString);

            v = view.findViewById(R.id.duration_other);
            ((ImageView) v.findViewById(R.id.image_field)).setBackgroundResource(R.drawable.icon_clock);
            ((TextView) v.findViewById(R.id.text_field)).setText(durationString);

            v = view.findViewById(R.id.speed_other);
            if (speedString.equalsIgnoreCase("")) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(View.VISIBLE);
                ((ImageView) v.findViewById(R.id.image_field)).setBackgroundResource(R.drawable.icon_speed);
                ((TextView) v.findViewById(R.id.text_field)).setText(speedString);
            }
        }
    }

    /**
     * Hides the fill-up card when there are no fill-up expenses. Otherwise it shows the total cost
     * and volume, plus unit price and average consumption rows, each hidden when it can't be
     * computed.
     */
    public void updateFillupCard(StatisticsData data, Context context) {

        if (data.nFillupExpenses <= 0) {
            view.findViewById(R.id.stat_card_fillup).setVisibility(View.GONE);

        } else {
            view.findViewById(R.id.stat_card_fillup).setVisibility(View.VISIBLE);

            UnitUtils unitUtils = new UnitUtils(context);
            // Costs are held in hundredths. 12345 prints as 123.45 after the currency unit.
            String costString = String.format("%s %.2f", unitUtils.getCurrencyUnit(), data.costFillupExpenses / 100.0);
            // The value from roundFromLiters is divided by 1000.0 and printed with two decimals
            // before the short volume unit.
            String volumeString = String.format("%.2f %s", unitUtils.roundFromLiters(data.volumeFillupExpenses) / 1000.0, unitUtils.getVolumeUnitShort());
            String unitPriceString = "";
            String avgConsumptionString = "";

            // Both totals must be positive: a zero volume would divide by zero, and a zero cost
            // would give a price of 0.00.
            if (data.volumeFillupExpenses > 0 && data.costFillupExpenses > 0) {
                // Example: a cost of 6000 is 60.00. If convertFromLiters returns 40000, that is
                // 40.000, so the unit price is 1.50 currency per volume unit.
                double unitPrice = (data.costFillupExpenses / 100.0) / (unitUtils.convertFromLiters(data.volumeFillupExpenses) / 1000.0);
                unitPriceString = String.format("%.2f %s/%s",
                        unitPrice, unitUtils.getCurrencyUnit(), unitUtils.getVolumeUnitShort());
            }
            int volFullFillupExpenses = data.volumeFullFillupExpenses;
            int distFulldFillupExpenses = data.distanceFullFillupExpenses;
            // Uses only the full fill-up totals, in the user's consumption unit: 5000 over
            // 100000 m gives "5.00 l/100 km", or "20.00 km/l". A distance of zero leaves the row
            // hidden.
            if (distFulldFillupExpenses > 0) {
                avgConsumptionString = String.format("%s %s",
                        unitUtils.getFuelConsumptionAsString(volFullFillupExpenses, distFulldFillupExpenses),
                        unitUtils.getFuelConsumptionUnitShort());
            }

            ((TextView) view.findViewById(R.id.title_fillup)).setText(context.getResources().getString(R.string.fillup));
            ((TextView) view.findViewById(R.id.cost_fillup)).setText(costString);

            View v = view.findViewById(R.id.volume);
            ((ImageView)v.findViewById(R.id.image_field)).setBackgroundResource(R.drawable.icon_fillup);
            ((TextView) v.findViewById(R.id.text_field)).setText(volumeString);

            v = view.findViewById(R.id.unit_price);
            // Empty means the volume or the cost total was zero, so no price was formatted.
            if (unitPriceString.equalsIgnoreCase("")) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(View.VISIBLE);
                ((ImageView) v.findViewById(R.id.image_field)).setBackgroundResource(R.drawable.icon_expense);
                ((TextView) v.findViewById(R.id.text_field)).setText(unitPriceString);
            }

            v = view.findViewById(R.id.fuel_consumption);
            // Empty means the full fill-up distance was zero or less.
            if (avgConsumptionString.equalsIgnoreCase("")) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(View.VISIBLE);
                ((ImageView)v.findViewById(R.id.image_field)).setBackgroundResource(R.drawable.icon_fillup);
                ((TextView) v.findViewById(R.id.text_field)).setText(avgConsumptionString);
            }
        }
    }

    /**
     * Hides the expense card when there are no generic expenses. Otherwise it shows only a title
     * and the total in hundredths of the currency, so 2550 prints as 25.50.
     */
    public void updateExpenseCard(StatisticsData data, Context context) {
        if (data.nGenericExpenses <= 0) {
            view.findViewById(R.id.stat_card_expense).setVisibility(View.GONE);

        } else {
            view.findViewById(R.id.stat_card_expense).setVisibility(View.VISIBLE);

            UnitUtils unitUtils = new UnitUtils(context);

            ((TextView) view.findViewById(R.id.title_expense)).setText(context.getResources().getString(R.string.expense));
            ((TextView) view.findViewById(R.id.cost_expense)).setText(String.format("%s %.2f", unitUtils.getCurrencyUnit(), data.costGenericExpenses/100.0));
        }
    }

    /**
     * Uses the default locale: the day without a leading zero, the short month name and a
     * four-digit year.
     */
    private void updateCalendarButton(Button picker, Calendar calendar) {
    	DateFormat df = new SimpleDateFormat("d MMM yyyy");
    	String formattedDate = df.format(calendar.getTime());
    	picker.setText(formattedDate);
    }
    
	// the callback received when a date is selected
    private DatePickerDialog.OnDateSetListener mDateFromSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                	// Moves the start of the range to 00:00:00 of the picked day. updateDisplay
                	// then relabels the button and recomputes the statistics.
                	Calendar calendar = smh.getDateFrom();
                	calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                	calendar.set(Calendar.MONTH, monthOfYear);
                	calendar.set(Calendar.YEAR, year);
                	calendar.set(Calendar.HOUR_OF_DAY, 0);
                	calendar.set(Calendar.MINUTE, 0);
                	calendar.set(Calendar.SECOND, 0);
                    updateDisplay();
                }
            };
	
    // the callback received when a date is selected
    private DatePickerDialog.OnDateSetListener mDateToSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                	// The end of the range is set to 23:59:59, so the whole picked day falls
                	// inside the range.
                	Calendar calendar = smh.getDateTo();
                	calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                	calendar.set(Calendar.MONTH, monthOfYear);
                	calendar.set(Calendar.YEAR, year);
                	calendar.set(Calendar.HOUR_OF_DAY, 23);
                	calendar.set(Calendar.MINUTE, 59);
                	calendar.set(Calendar.SECOND, 59);
                    updateDisplay();
                }
            };

    /**
     * showDialog calls this the first time each id is shown and reuses that dialog afterwards, so
     * the picker's first date is the range bound at that moment. Unknown ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch(id) {
        case FROM_BUTTON_ID:
        	Calendar cal1 = smh.getDateFrom();
            dialog = new DatePickerDialog(this,
                        mDateFromSetListener,
                        cal1.get(Calendar.YEAR),
                        cal1.get(Calendar.MONTH),
                        cal1.get(Calendar.DAY_OF_MONTH));
            break;
        case TO_BUTTON_ID:
        	Calendar cal = smh.getDateTo();
            dialog = new DatePickerDialog(this,
                        mDateToSetListener,
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));

            break;
        default:
        	dialog = null;
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    
	/**
	 * Handles only the Up button; every other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;
		
        switch (item.getItemId()) {
        case android.R.id.home:
            // This is called when the Home (Up) button is pressed
            // in the Action Bar.
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            // When the parent belongs to another task, a new back stack is built from the parent
            // chain and started. Otherwise the activity navigates up within its own task.
            if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
            } else {
                NavUtils.navigateUpTo(this, upIntent);
            }
            retValue = true;
            break;
        default:
            retValue = super.onOptionsItemSelected(item);
        }
        
        return retValue;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates statistics_menu. Returning true makes the menu show.
		getMenuInflater().inflate(R.menu.statistics_menu, menu);
		return true;
	}

    /**
     * Computes the statistics on a background thread and fills the cards on the UI thread. view
     * and mContext are the root layout and the activity, captured when updateDisplay creates the
     * task.
     */
    private class SetStatisticsCardsTask extends AsyncTask<Void, Void, StatisticsData> {
        View view;
        Context mContext;

        public SetStatisticsCardsTask(View view, Context context) {
            this.view = view;
            this.mContext = context;
        }

        @Override
        protected StatisticsData doInBackground(Void... params) {
            // Runs off the UI thread. The result is read back from smh.data rather than returned
            // by computeStatisticsData.
            smh.computeStatisticsData(mContext);
            return smh.data;
        }

        @Override
        protected void onPostExecute(StatisticsData data) {
            super.onPostExecute(data);

            // Card updates are skipped when no context was given, but the progress bar is stopped
            // in either case.
            if (mContext != null) {
                //UPDATE STAT CARDS
                updateTripCard(data, mContext);
                updateFillupCard(data, mContext);
                updateExpenseCard(data, mContext);

                //SHOW NO DATA TEXT IF THERE ARE NO STATISTICS TO SHOW
                if (smh.data.nGenericExpenses + smh.data.nFillupExpenses +
                        smh.data.nBusinessTrips + smh.data.nPrivateTrips + smh.data.nOtherTrips > 0) {
                    // Reached when the five counts add up to more than zero, for example one
                    // fill-up and nothing else. The summary text is then only needed for the empty
                    // case.
                    view.findViewById(R.id.StatisticsTextSummary).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.StatisticsTextSummary).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.StatisticsTextSummary)).setText("No entries found for the selected period");
                }
                FontUtils.setRobotoFont(mContext, view);
            }
            // Pairs with progressiveStart in updateDisplay.
            progressBarView.progressiveStop();
        }
    }

}
