/*
 * Lets the user pick a date range on the statistics layout and shows it, without computing any
 * statistics. Two buttons open date pickers through showDialog and onCreateDialog. Each pick sets
 * fields on the range calendars from smh and calls updateDisplay, which relabels both buttons; the
 * same relabelling runs on every resume. smh has to be created in onCreate before any resume or
 * dialog reads from it.
 */
package me.dorleria.android.dashio.activity.statistics;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.utils.FontUtils;

public class StatisticsActivityOld extends Activity  {

    private static final String LOG_TAG = "appdev: " + StatisticsActivityOld.class.getSimpleName();

    /**
     * Dialog ids that the two buttons pass to showDialog and that onCreateDialog switches on.
     */
    static final int FROM_BUTTON_ID = 1;
    static final int TO_BUTTON_ID = 2;

	private Button mFromDate;
    private Button mToDate;

    /**
     * Supplies the two range calendars that the buttons display and the listeners edit.
     */
    private StatsLocalModelHelper smh;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.statisticssummary);
        // Uses only the plain statistics title, with no vehicle details.
        setTitle(getResources().getString(R.string.title_statistics));
        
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
        // window tree.
        ViewGroup godfatherView = (ViewGroup) getWindow().getDecorView();
        FontUtils.setRobotoFont(this, godfatherView);
    }
    
    @Override
	protected void onResume()
    {
    	Log.i(LOG_TAG, "onResume()");
    	super.onResume();
    	// Relabels the buttons each time the screen comes back.
    	updateDisplay();
    }

	protected void updateDisplay()
    {
		Log.d(LOG_TAG, "updateDisplay()");

        // Looks the buttons up again by the same ids instead of using mFromDate and mToDate.
        Button fromDate = (Button) findViewById(R.id.StatisticsDateFromButton);
        updateCalendarButton(fromDate, smh.getDateFrom());
        Button toDate = (Button) findViewById(R.id.StatisticsDateToButton);
        updateCalendarButton(toDate, smh.getDateTo());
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
                	// Moves the start of the range to 00:00:00 of the picked day, then relabels
                	// the buttons.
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
     * showDialog calls this the first time each id is shown and then reuses that dialog, so the
     * picker opens on the range bound from that moment. Other ids return null.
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
    
}
