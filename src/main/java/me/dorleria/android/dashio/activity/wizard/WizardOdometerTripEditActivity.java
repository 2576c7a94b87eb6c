/*
 * Lets the user edit one end of a trip, either the departure or the arrival odometer, on a row of
 * digit wheels, and keeps the other end and the trip distance in step. onCreate reads the edited
 * value, the opposite odometer and a mode from the launching intent, derives the trip distance,
 * and attaches one change listener to every visible wheel. Values are held in thousandths of a
 * display unit. The wheels show one decimal, and getWheelValue and setWheelValue convert between
 * the two. Two lock icons share toggleLock, which keeps exactly one of the opposite odometer and
 * the trip distance fixed while the wheels move. Accept returns both odometers with RESULT_DONE,
 * and Back returns RESULT_BACK with no values.
 */
package me.dorleria.android.dashio.activity.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.utils.FontUtils;

public class WizardOdometerTripEditActivity extends Activity {

	@SuppressWarnings("unused")
  private static final String LOG_TAG = "hanx: " + WizardOdometerTripEditActivity.class.getSimpleName();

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
	 * Mode from the intent's "activity" extra. Only the two trip odometer constants change
	 * behavior here. Any other value leaves both odometers at 0 and previousOdometerString null.
	 */
	private int activity;
	private int scaleFactor = 1000;
	/**
	 * originalValue is the odometer being edited and otherValue is the opposite one, both in
	 * thousandths. The wheel listener keeps otherValue equal to whichever odometer the wheels are
	 * not editing, so the label can show it.
	 */
	private long originalValue = 0;
	private long otherValue = 0;
	/**
	 * These are working copies of both ends and their difference. They start from the intent
	 * values, and the accept action returns the two odometers.
	 */
	private long departureOdometerValue = 0;
	private long arrivalOdometerValue = 0;
	private long tripDistanceValue = 0;
	private String previousOdometerString;
	
	/**
	 * After onCreate's toggleLock call exactly one of these is true. The locked quantity stays
	 * fixed and the other absorbs wheel changes.
	 */
	boolean isPreviousOdometerLocked;
	boolean isTripDistanceLocked;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		titleBarString = getIntent().getExtras().getString("title_bar_string");
		setTitle(titleBarString);

		setContentView(R.layout.activity_tripodometeredit);
		
		originalValue = getIntent().getExtras().getLong("value", originalValue);
		otherValue = getIntent().getExtras().getLong("other_value", otherValue);
		scaleFactor = getIntent().getExtras().getInt("scale_factor", scaleFactor);
		activity = getIntent().getExtras().getInt("activity", IntentConstants.ACTIVITY_EXPENSE_ODOMETER);
		// These start opposite to the intended state so that the toggleLock call below flips them:
		// the opposite odometer ends up locked and the trip distance free, and both icons are
		// painted to match. The call must follow setContentView because toggleLock looks up the
		// icon views.
		isPreviousOdometerLocked = false;
		isTripDistanceLocked = true;
		
		toggleLock();
		
		if (activity == IntentConstants.ACTIVITY_TRIP_DEPARTURE_ODOMETER) {
			
			departureOdometerValue = originalValue;
			arrivalOdometerValue = otherValue;
			
			previousOdometerString = getResources().getString(R.string.arrival_odometer);
		}
		else if (activity == IntentConstants.ACTIVITY_TRIP_ARRIVAL_ODOMETER){
			
			departureOdometerValue = otherValue;
			arrivalOdometerValue = originalValue;
			
			previousOdometerString = getResources().getString(R.string.departure_odometer);
		}
		
		// Example: departure 100000 and arrival 120500 (100.0 and 120.5) give a trip distance of
		// 20500, shown as 20.5.
		tripDistanceValue = arrivalOdometerValue - departureOdometerValue;
		
		TextView textViewPrevious = (TextView) findViewById(R.id.previous_text);
		// Dividing by 1000.0 turns thousandths into display units. The format pads to width 11
		// with one decimal and puts a leading space before positive numbers where a minus sign
		// would go.
		textViewPrevious.setText(String.format("%s: % 11.1f", previousOdometerString, (double) (otherValue / (double) 1000)));

		TextView textViewCurrent = (TextView) findViewById(R.id.trip_distance_text);
		textViewCurrent.setText(String.format("%s: % 11.1f", 
				getResources().getString(R.string.trip_distance),  
				(double) (tripDistanceValue / (double) 1000)));
		
		ImageView tripDistanceLockView = (ImageView)findViewById(R.id.trip_distance_lock);
		// Both lock icons call the same toggle, so tapping either one swaps which quantity is
		// locked. Both are never locked, or unlocked, at the same time.
		View.OnClickListener tripDistanceLockListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleLock();
			}
		};
		tripDistanceLockView.setOnClickListener(tripDistanceLockListener);

		ImageView previousOdometerLockView = (ImageView)findViewById(R.id.previous_odometer_lock);
		View.OnClickListener previousOdometerLockListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleLock();
			}
		};
		previousOdometerLockView.setOnClickListener(previousOdometerLockListener);
		
		// Runs on every wheel change. It rebuilds the edited odometer from all the wheels. Then it
		// either recomputes the trip distance, when the opposite odometer is locked, or shifts the
		// opposite odometer by the same amount, when the trip distance is locked.
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {  
            @Override  
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){  

            	if (activity == IntentConstants.ACTIVITY_TRIP_ARRIVAL_ODOMETER) {
            		
            		arrivalOdometerValue = getWheelValue();

            		if (isPreviousOdometerLocked) {
            			tripDistanceValue = arrivalOdometerValue - departureOdometerValue;
            		}
            		else if (isTripDistanceLocked) {
            			// Example: the trip distance is locked at 20000 and the arrival wheels
            			// move to 130000, so departure becomes 110000.
            			departureOdometerValue = arrivalOdometerValue - tripDistanceValue;
            		}
            		
            		// Copies the opposite odometer into otherValue so that the label refresh below
            		// shows it, including the case where the locked distance just moved it.
            		otherValue = departureOdometerValue;
            	}
            	else if (activity == IntentConstants.ACTIVITY_TRIP_DEPARTURE_ODOMETER){

            		departureOdometerValue = getWheelValue();
            		
            		if (isPreviousOdometerLocked) {
            			tripDistanceValue = arrivalOdometerValue - departureOdometerValue;
            		}
            		else if (isTripDistanceLocked) {
            			// Example: the trip distance is locked at 20000 and the departure wheels
            			// move to 105000, so arrival becomes 125000.
            			arrivalOdometerValue = departureOdometerValue + tripDistanceValue;
            		}
            		
            		otherValue = arrivalOdometerValue;
            	}
            	
        		TextView textViewPrevious = (TextView) findViewById(R.id.previous_text);
        		textViewPrevious.setText(String.format("%s: % 11.1f", previousOdometerString, (double) (otherValue / (double) 1000)));

        		TextView textViewCurrent = (TextView) findViewById(R.id.trip_distance_text);
        		textViewCurrent.setText(String.format("%s: % 11.1f", 
        				getResources().getString(R.string.trip_distance),  
        				(double) (tripDistanceValue / (double) 1000)));
        		
            }  
        };
		
		// The top and bottom wheels are hidden and get no listener. The seven visible wheels run
		// from the hundred-thousands digit down to the tenths digit, so the range shown is 0.0 to
		// 999999.9.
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
		
		// Loads the edited odometer into the wheels only after they are configured. The long is
		// narrowed to int, which is the type getWheelValue also works in.
		setWheelValue((int) originalValue);
		
		// Add navigation 'carrot' to action bar.
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		ViewGroup godfatherView = (ViewGroup) getWindow().getDecorView();
		FontUtils.setRobotoFont(this, godfatherView);

	}

	/**
	 * Swaps the lock between the opposite odometer and the trip distance. It puts the secure icon
	 * on the newly locked one and the not-secure icon on the other. Both branches set the two
	 * flags opposite to each other.
	 */
	public void toggleLock() {
		
		if (isPreviousOdometerLocked) {
			
			((ImageView)findViewById(R.id.previous_odometer_lock)).setBackgroundResource(R.drawable.device_access_not_secure);
			isPreviousOdometerLocked = false;

			((ImageView)findViewById(R.id.trip_distance_lock)).setBackgroundResource(R.drawable.device_access_secure);
			isTripDistanceLocked = true;
		}
		else {
			
			((ImageView)findViewById(R.id.previous_odometer_lock)).setBackgroundResource(R.drawable.device_access_secure);
			isPreviousOdometerLocked = true;

			((ImageView)findViewById(R.id.trip_distance_lock)).setBackgroundResource(R.drawable.device_access_not_secure);
			isTripDistanceLocked = false;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		// RESULT_BACK is set and the activity finished before the default back handling runs, so
		// the caller gets that code.
		performBackAction();
		super.onBackPressed();
	}
	
	/**
	 * Sums the visible digit wheels into thousandths. The tenths wheel counts 100 and each higher
	 * wheel counts ten times the one below it. For example, wheels 0 1 2 3 4 5 7 read as 12345700.
	 * Only multiples of 100 are added, so the hundredths and thousandths places are always 0.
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
	 * Rounds a thousandths value to the nearest tenth and spreads its digits over the wheels,
	 * lowest first. Example: 12345678 plus 50 is 12345728. Two divisions by 10 leave 123457, so
	 * the tenths wheel gets 7 and the higher wheels get 5, 4, 3, 2, 1 and 0, which shows 12345.7.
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
	 * Sets RESULT_BACK with an empty intent and finishes, so no odometer values go back.
	 */
	private void performBackAction() {

		Intent returnIntent = new Intent();
		
			setResult(IntentConstants.RESULT_BACK, returnIntent);
		
		finish();
	}

	private void performDoneAction() {

		Log.v(LOG_TAG, String.format("performDoneAction() " + departureOdometerValue + "   " + arrivalOdometerValue));
		Intent returnIntent = new Intent();
		// Both odometers are narrowed from long to int and put under these two keys alongside
		// RESULT_DONE.
		returnIntent.putExtra("departure_odometer_value", (int) departureOdometerValue);
		returnIntent.putExtra("arrival_odometer_value", (int) arrivalOdometerValue);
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
				// activity is not in the parent's task. This path calls neither performDoneAction
				// nor performBackAction.
				Intent upIntent = NavUtils.getParentActivityIntent(this);
				if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
					TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
				}
				else {
					NavUtils.navigateUpTo(this, upIntent);
				}
				break;
	
			// The accept item from the inflated menu returns both odometers.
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
