/*
 * Shows a single odometer-style value on a row of digit wheels with one decimal place and returns
 * the edited value to the caller. onCreate reads the value, an optional opposite odometer and a
 * mode from the launching intent, then fills two labels. In the plain odometer mode it shows only
 * the original reading. In the two trip modes it shows the opposite odometer and the trip
 * distance. In trip modes a shared wheel listener recomputes the distance from the wheels on each
 * change, while otherValue itself never changes. Accept returns the wheel value in thousandths
 * with RESULT_DONE, and Back returns RESULT_BACK.
 */
package me.dorleria.android.dashio.activity.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.utils.FontUtils;

public class WizardOneDecimalNumberPickerActivity extends Activity {

	@SuppressWarnings("unused")
  private static final String LOG_TAG = "hanx: " + WizardOneDecimalNumberPickerActivity.class.getSimpleName();

	private String titleBarString;

	private NumberPicker number_1000000;
	private NumberPicker number_100000;
	private NumberPicker number_10000;
	private NumberPicker number_1000;
	private NumberPicker number_100;
	private NumberPicker number_10;
	private NumberPicker number_1;
	private NumberPicker number_01;
	private NumberPicker number_001;
	
	/**
	 * Mode from the intent's "activity" extra. It falls back to the plain odometer mode when the
	 * extra is absent.
	 */
	private int activity;
	private int scaleFactor = 1000;
	/**
	 * originalValue is the reading to edit and otherValue is the opposite trip odometer, both in
	 * thousandths. otherValue stays 0 when its extra is missing.
	 */
	private long originalValue = 0;
	private long otherValue = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		titleBarString = getIntent().getExtras().getString("title_bar_string");
		setTitle(titleBarString);

		setContentView(R.layout.activity_wizardonedecimalnumberpicker);
		
		originalValue = getIntent().getExtras().getLong("value", originalValue);
		otherValue = getIntent().getExtras().getLong("other_value", otherValue);
		scaleFactor = getIntent().getExtras().getInt("scale_factor", scaleFactor);
		activity = getIntent().getExtras().getInt("activity", IntentConstants.ACTIVITY_EXPENSE_ODOMETER);
		
		// The plain odometer mode has no trip distance, so the second label is hidden. The wheel
		// listener below then leaves both labels alone.
		if (activity == IntentConstants.ACTIVITY_EXPENSE_ODOMETER) {
			
			TextView textViewPrevious = (TextView) findViewById(R.id.previous_text);
			textViewPrevious.setText(String.format("%s: % 11.1f", 
					getResources().getString(R.string.odometer), (double) (originalValue / (double) 1000)));

			TextView textViewCurrent = (TextView) findViewById(R.id.current_text);
			textViewCurrent.setVisibility(View.GONE);
		}
		else if (activity == IntentConstants.ACTIVITY_TRIP_DEPARTURE_ODOMETER) {
			
			TextView textViewPrevious = (TextView) findViewById(R.id.previous_text);
			textViewPrevious.setText(String.format("%s: % 11.1f", 
					getResources().getString(R.string.arrival_odometer), (double) (otherValue / (double) 1000)));

			TextView textViewCurrent = (TextView) findViewById(R.id.current_text);
			// In departure mode the distance is the arrival minus the departure being edited. For
			// example, 120500 minus 100000 shows 20.5.
			textViewCurrent.setText(String.format("%s: % 11.1f", 
					getResources().getString(R.string.trip_distance),  
					(double) ((otherValue - originalValue) / (double) 1000)));
		}
		else if (activity == IntentConstants.ACTIVITY_TRIP_ARRIVAL_ODOMETER){
			
			TextView textViewPrevious = (TextView) findViewById(R.id.previous_text);
			textViewPrevious.setText(String.format("%s: % 11.1f", 
					getResources().getString(R.string.departure_odometer), (double) (otherValue / (double) 1000)));

			TextView textViewCurrent = (TextView) findViewById(R.id.current_text);
			// Arrival mode subtracts the other way round, so in both trip modes a positive
			// distance means arrival is ahead of departure.
			textViewCurrent.setText(String.format("%s: % 11.1f", 
					getResources().getString(R.string.trip_distance),  
					(double) ((originalValue - otherValue) / (double) 1000)));
		}
 
		// Reads the whole wheel row on each change instead of using the changed wheel's old and
		// new values, so the distance reflects every visible digit. The first label is set only
		// once, in onCreate.
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {  
            @Override  
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){  
            	
            	if (activity == IntentConstants.ACTIVITY_TRIP_ARRIVAL_ODOMETER) {
            		
        			TextView textViewCurrent = (TextView) findViewById(R.id.current_text);
        			textViewCurrent.setText(String.format("%s: % 11.1f", 
        					getResources().getString(R.string.trip_distance),  
        					(double) ((getWheelValue() - otherValue) / (double) 1000)));
            	}
            	else if (activity == IntentConstants.ACTIVITY_TRIP_DEPARTURE_ODOMETER){
            		
        			TextView textViewCurrent = (TextView) findViewById(R.id.current_text);
        			textViewCurrent.setText(String.format("%s: % 11.1f", 
        					getResources().getString(R.string.trip_distance),  
        					(double) ((otherValue - getWheelValue()) / (double) 1000)));
            	}
            }  
        };  
		
		// The top and bottom wheels are hidden and get no listener. The seven visible wheels span
		// the hundred-thousands digit to the tenths digit, so the range shown is 0.0 to 999999.9.
		number_1000000 = (NumberPicker) findViewById(R.id.number_1000000);  
		number_1000000.setMaxValue(9);  
		number_1000000.setMinValue(0);  
		number_1000000.setFocusable(true);  
		number_1000000.setFocusableInTouchMode(true);  
        number_1000000.setVisibility(View.GONE);
        
		number_100000 = (NumberPicker) findViewById(R.id.number_100000);  
		number_100000.setMaxValue(9);  
		number_100000.setMinValue(0);  
		number_100000.setFocusable(true);  
		number_100000.setFocusableInTouchMode(true);  
        number_100000.setOnValueChangedListener(listener); 
        
		number_10000 = (NumberPicker) findViewById(R.id.number_10000);  
		number_10000.setMaxValue(9);  
		number_10000.setMinValue(0);  
		number_10000.setFocusable(true);  
		number_10000.setFocusableInTouchMode(true);  
        number_10000.setOnValueChangedListener(listener); 
        
		number_1000 = (NumberPicker) findViewById(R.id.number_1000);  
		number_1000.setMaxValue(9);  
		number_1000.setMinValue(0);  
		number_1000.setFocusable(true);  
		number_1000.setFocusableInTouchMode(true);  
        number_1000.setOnValueChangedListener(listener); 
        
		number_100 = (NumberPicker) findViewById(R.id.number_100);  
		number_100.setMaxValue(9);  
		number_100.setMinValue(0);  
		number_100.setFocusable(true);  
		number_100.setFocusableInTouchMode(true);  
        number_100.setOnValueChangedListener(listener); 
        
		number_10 = (NumberPicker) findViewById(R.id.number_10);  
		number_10.setMaxValue(9);  
		number_10.setMinValue(0);  
		number_10.setFocusable(true);  
		number_10.setFocusableInTouchMode(true);  
        number_10.setOnValueChangedListener(listener); 
        
		number_1 = (NumberPicker) findViewById(R.id.number_1);  
		number_1.setMaxValue(9);  
		number_1.setMinValue(0);  
		number_1.setFocusable(true);  
		number_1.setFocusableInTouchMode(true);  
        number_1.setOnValueChangedListener(listener); 
        
		number_01 = (NumberPicker) findViewById(R.id.number_01);  
		number_01.setMaxValue(9);  
		number_01.setMinValue(0);  
		number_01.setFocusable(true);  
		number_01.setFocusableInTouchMode(true);  
        number_01.setOnValueChangedListener(listener); 
        
		number_001 = (NumberPicker) findViewById(R.id.number_001);  
		number_001.setMaxValue(9);  
		number_001.setMinValue(0);  
		number_001.setFocusable(true);  
		number_001.setFocusableInTouchMode(true);  
        number_001.setVisibility(View.GONE);
		
		// The wheels are filled only after all of them are set up. The long value is narrowed to
		// int.
		setWheelValue((int) originalValue);
		
		// Add navigation 'carrot' to action bar.
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		ViewGroup godfatherView = (ViewGroup) getWindow().getDecorView();
		FontUtils.setRobotoFont(this, godfatherView);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * RESULT_BACK is set and the activity finished before the default back handling runs, so the
	 * caller gets that code.
	 */
	@Override
	public void onBackPressed() {
		performBackAction();
		super.onBackPressed();
	}
	
	/**
	 * Sums the visible wheels into thousandths. The tenths wheel counts 100 and each higher wheel
	 * counts ten times more, so wheels 0 1 2 3 4 5 7 give 12345700. The hundredths and thousandths
	 * places are always 0.
	 */
	private int getWheelValue() {
		
		int value = 0;
		
		value += number_01.getValue() * 100;
		value += number_1.getValue() * (1 * 1000);
		value += number_10.getValue() * (10 * 1000);
		value += number_100.getValue() * (100 * 1000);
		value += number_1000.getValue() * (1000 * 1000);
		value += number_10000.getValue() * (10000 * 1000);
		value += number_100000.getValue() * (100000 * 1000);
		value += number_1000000.getValue() * (1000000 * 1000);
		
		return value;
	}

	/**
	 * Adds 50 to round to the nearest tenth, then peels off digits lowest first. Example: 12345678
	 * becomes 123457 after the first two divisions, so the wheels show 12345.7. If accepted
	 * unchanged, the value comes back as 12345700.
	 */
	private void setWheelValue(int value) {

		value += 50;	// round
		value /= 10;

		value /= 10; // .01
		number_01.setValue(value % 10);

		value /= 10; // .1
		number_1.setValue(value % 10);

		value /= 10; // 1
		number_10.setValue(value % 10);

		value /= 10; // 10
		number_100.setValue(value % 10);

		value /= 10; // 100
		number_1000.setValue(value % 10);

		value /= 10;  // 1000
		number_10000.setValue(value % 10);

		value /= 10; // 10,000
		number_100000.setValue(value % 10);

		value /= 10;  // 100,000
		number_1000000.setValue(value % 10);
	}

	/**
	 * Sets RESULT_BACK with an empty intent, so the edited value is not returned.
	 */
	private void performBackAction() {

		Intent returnIntent = new Intent();
		
			setResult(IntentConstants.RESULT_BACK, returnIntent);
		
		finish();
	}

	private void performDoneAction() {

		Intent returnIntent = new Intent();
		// The wheel total goes back under "value" as an int in thousandths, with only the tenths
		// digit and above filled.
		returnIntent.putExtra("value", getWheelValue());
		setResult(IntentConstants.RESULT_DONE, returnIntent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean rv = true;
		
		switch (item.getItemId()) {
			// Return to the previous view.
			case android.R.id.home:
				// Up navigation goes to the declared parent and rebuilds the back stack when this
				// activity is not in the parent's task. This path does not call performDoneAction
				// or performBackAction.
				Intent upIntent = NavUtils.getParentActivityIntent(this);
				if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
					TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
				}
				else {
					NavUtils.navigateUpTo(this, upIntent);
				}
				break;
	
			// The accept item from the inflated menu returns the wheel value.
			case R.id.menu_navigation_accept:
				performDoneAction();
				break;
	
			default:
				rv = super.onOptionsItemSelected(item);
				break;
		}
	
		return rv;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.wizard_text_edit_menu, menu);
	
		return true;
	}

}
