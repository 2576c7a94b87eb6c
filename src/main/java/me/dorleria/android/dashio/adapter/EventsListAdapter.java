/*
 * Turns a list of JSON-backed entities into animated cards, picking a fillup, expense or trip
 * layout from each entity's type string, matched without regard to case. getView first has newView
 * inflate a base card and nest the type's layout inside it. bindView then starts an AsyncTask that
 * deserializes the entity with Gson off the UI thread into a small object of preformatted strings,
 * which onPostExecute writes into the card's views. setUnits caches the unit labels and helper
 * objects, and notifyDataSetChanged rebuilds the shared fillup list that fillup cards scan to
 * estimate fuel consumption.
 */
package me.dorleria.android.dashio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.quavavia.dashiosensor.TripSummary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.trips.MapReviewActivity;
import me.dorleria.android.dashio.datamodel.DatabaseEntry;
import me.dorleria.android.dashio.datamodel.FillupExpenseEntry;
import me.dorleria.android.dashio.datamodel.GenericExpenseEntry;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.jsondatabase.JSONEntity;
import me.dorleria.android.dashio.utils.FillupUtils;
import me.dorleria.android.dashio.utils.FontUtils;
import me.dorleria.android.dashio.utils.UnitUtils;

/**
 * Also registered as a click listener; any click opens the map review screen regardless of which
 * card was tapped.
 */
public class EventsListAdapter extends ArrayAdapter<JSONEntity> implements View.OnClickListener{
	private static final String LOG_TAG = "hanx: " + EventsListAdapter.class.getSimpleName();

	// for the date/time string
	private SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy HH:mm");

	// for the time part of the string
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Every fillup entity in the adapter, deserialized; each fillup card's background task reads
	 * it to pick the fillups that lie up to 1000 km before that card's odometer reading. It is
	 * filled only by the four-argument constructor or by notifyDataSetChanged.
	 */
	private Vector<FillupExpenseEntry> fillupExpenseEntries;

	private Context context;
	private LayoutInflater inflater;
	private UnitUtils unitUtils;
	private FillupUtils fillupUtils;
	private String fuelConsumptionUnitShort;
	private String distanceUnitShort;
	private String currencyUnit;
	private String volumeUnitShort;

	/**
	 * Keeps the application context, not the activity, for later resource lookups, but takes the
	 * inflater from the activity.
	 */
	public EventsListAdapter(Activity context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context.getApplicationContext();
		inflater = context.getLayoutInflater();
		setUnits();
	}

	/**
	 * The caller supplies the fillup list up front, so fillup cards can be bound before the first
	 * notifyDataSetChanged.
	 */
	public EventsListAdapter(Activity context, int textViewResourceId,
							 ArrayList<JSONEntity> items,
							 Vector<FillupExpenseEntry> fillupExpenseEntries) {
		super(context, textViewResourceId, items);
		this.fillupExpenseEntries = fillupExpenseEntries;
		this.context = context.getApplicationContext();
		inflater = context.getLayoutInflater();
		setUnits();
	}

	/**
	 * Reloads the units and rebuilds the list of fillup entries used for the fuel consumption calculation.
	 */
	@Override
	public void notifyDataSetChanged(){
		// The superclass is notified before the fillup list is rebuilt; the list only has to be
		// ready when getView later starts the card tasks.
		super.notifyDataSetChanged();

		setUnits();

		Gson gson = new Gson();
		// create a list of all the fillup events
		fillupExpenseEntries = new Vector<FillupExpenseEntry>();
		// Scans every item currently held by the adapter, so the fuel-consumption window always
		// sees the full fillup history rather than only visible rows.
		for (int i = 0 ;i < getCount(); i++)
		{
			JSONEntity entity = getItem(i);
			if (entity.getType().equalsIgnoreCase("fillup")) {
				FillupExpenseEntry fillupExpenseEntry = gson.fromJson(entity.getData().toString(), FillupExpenseEntry.class);
				fillupExpenseEntries.add(fillupExpenseEntry);
			}
		}

	}

	/**
	 * Builds new FillupUtils and UnitUtils and re-reads the short unit labels, so the next refresh
	 * shows units that have changed since the adapter was created.
	 */
	public void setUnits() {
		fillupUtils = new FillupUtils(context);
		unitUtils = new UnitUtils(context);
		distanceUnitShort = unitUtils.getDistanceUnitShort();
		currencyUnit = unitUtils.getCurrencyUnit();
		volumeUnitShort = unitUtils.getVolumeUnitShort();
		fuelConsumptionUnitShort = unitUtils.getFuelConsumptionUnitShort();
	}

	/**
	 * return a view for the card
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused: each call inflates a new card, starts its background fill and
		// plays a one-second fade-in-up animation on it.
		View v = newView(context, position, parent);
		bindView(v, context, position);
		YoYo.with(Techniques.FadeInUp)
				.duration(1000)
				.playOn(v);

		return v;
	}

	/**
	 * The base card is inflated without a parent, so layout params are set by hand at the end. A
	 * type that is not fillup, expense or trip gets only the empty base card.
	 */
	public View newView(Context context, int position, ViewGroup parent)
	{
		// this will be returned
		View view = LayoutInflater.from(context).inflate(getBaseCardContent(), null);
		// this is the layout for the current event
		// and is added to the base card layout
		JSONEntity entity = getItem(position);
		if (entity.getType().equalsIgnoreCase("fillup")) {
			FrameLayout frameLayout = (FrameLayout)view.findViewById(R.id.cardContent);
			// create the clone layout from a resource
			View newView = inflater.inflate(R.layout.feed_card_fillup, null, false);
			frameLayout.addView(newView);
		}
		else if (entity.getType().equalsIgnoreCase("expense")) {
			FrameLayout frameLayout = (FrameLayout)view.findViewById(R.id.cardContent);
			// create the clone layout from a resource
			View newView = inflater.inflate(R.layout.feed_card_expenses, null, false);
			frameLayout.addView(newView);
		}
		else if (entity.getType().equalsIgnoreCase("trip")) {
			FrameLayout frameLayout = (FrameLayout)view.findViewById(R.id.cardContent);
			// create the clone layout from a resource
			View newView = inflater.inflate(R.layout.feed_card_manual_trip, null, false);
			frameLayout.addView(newView);
		}

		// Full width and content height; without these the card, inflated with a null parent,
		// would carry no list layout params.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		return(view);
	}

	/**
	 * The view is filled asynchronously, so the card first appears with its layout defaults and
	 * its text arrives after the task finishes. Unknown types start no task.
	 */
	public void bindView(View v, Context ctxt, int position)
	{
		JSONEntity entity = getItem(position);
		if (entity.getType().equalsIgnoreCase("fillup")) {
			new SetFillupCardTask(v, ctxt, entity).execute();
		}
		else if (entity.getType().equalsIgnoreCase("expense")) {
			new SetExpenseCardTask(v, ctxt, entity).execute();
		}
		else  if (entity.getType().equalsIgnoreCase("trip")) {
			new SetTripCardTask(v, ctxt, entity).execute();
		}
	}

	private int getBaseCardContent()
	{
		return(R.layout.feed_card_empty);
	}


	/**
	 * Preformatted strings for a fillup card. Each defaults to "", and onPostExecute hides the
	 * price, consumption and note rows while their string stays empty.
	 */
	private class FillupCardData
	{
		String internalUniqueId = "";
		String cost = "";
		String time = "";
		String notes = "";
		String odometer = "";
		String price = "";
		String volume = "";
		String fuelConsumption = "";
	}


	private class SetFillupCardTask extends AsyncTask<Void, Void, FillupCardData> {

		View v;
		Context ctxt;
		JSONEntity entity;

		public SetFillupCardTask(View v, Context ctxt, JSONEntity entity) {
			this.v = v;
			this.ctxt = ctxt;
			this.entity = entity;
		}

		@Override
		protected FillupCardData doInBackground(Void... params) {

			// raise the priority of the worker thread
			android.os.Process.setThreadPriority(-3);

			// deserialize the JSON
			Gson gson = new Gson();
			// The fillup is read from the entity's JSON data, not from the shared fillup list.
			FillupExpenseEntry entry = gson.fromJson(entity.getData().toString(), FillupExpenseEntry.class);

			FillupCardData cardData = new FillupCardData();
			cardData.internalUniqueId = entry.getInternalUniqueId();
			// date and time
			cardData.time = String.format("%s",
					dateFormat.format(new Date(entry.getEventTimestampStart())));
			// The odometer is stored in meters; the converted value is divided by 1000 and printed
			// with no decimals, e.g. a converted value of 123456 shows as "123" plus the unit
			// label.
			cardData.odometer =  String.format( "%.0f %s", unitUtils.roundFromMeters(entry.getOdometer())/1000.0, distanceUnitShort );

			// cost
			cardData.cost =  String.format( "%s %.2f", currencyUnit, entry.getCost() / 100.0);
			String notes = "";
			if (entry.getNotes() != null && !entry.getNotes().equals("")) {
				notes = entry.getNotes();
			}
			String vendor = "";
			if (entry.getVendor() != null && !entry.getVendor().equals("")) {
				vendor = entry.getVendor();
			}
			// Vendor and notes go on separate lines; if only notes exist, the text starts with an
			// empty line.
			if (!notes.equalsIgnoreCase("") || !vendor.equalsIgnoreCase("")) {
				cardData.notes = String.format("%s\n%s", vendor, notes);
			}

			// volume
			cardData.volume = String.format( "%.2f %s", unitUtils.roundFromLiters(entry.getVolume())/1000.0, volumeUnitShort );

			// This guard keeps a zero volume from dividing by zero; price then stays empty and its
			// row is hidden.
			if (entry.getVolume() > 0)
			{
				// Unit price is cost divided by converted volume, both scaled down by 100 and
				// 1000. For example, a cost of 6000 and a converted volume of 40000 give 60.00 /
				// 40.0 = 1.50.
				double price = (entry.getCost() / 100.0) / (unitUtils.convertFromLiters(entry.getVolume()) / 1000.0);
				cardData.price = String.format( "%.2f %s/%s", price, currencyUnit, volumeUnitShort );
			}

			// calculate the fuel consumption from the fillups up to 1000km before this one
			Vector<FillupExpenseEntry> currentFillupExpenseEntries = new Vector<FillupExpenseEntry>();
			long distanceToCheck = 1000000; //this is  1000km in meters
			long odometer = entry.getOdometer();
			// Keeps fillups whose odometer is 0 to 1,000,000 m at or below this one, including
			// this fillup itself if it is in the list. For a fillup at 50,000,000 m, entries from
			// 49,000,000 to 50,000,000 m qualify, and later fillups are left out.
			for (FillupExpenseEntry currentEntry : fillupExpenseEntries)
			{
				long odometerDifference = odometer - currentEntry.getOdometer();
				if (odometerDifference >= 0 && odometerDifference <= distanceToCheck)
				{
					currentFillupExpenseEntries.add(currentEntry);
				}
			}
			FillupUtils.FuelStatisticsData fuelStatisticsData =
					fillupUtils.getLatestFuelConsumption(currentFillupExpenseEntries);

			// check value has required quality, and was recorded not too long ago
			int maxDistanceSinceLastMeasurement = 1000000; // 1000km in meters
			// Consumption is shown only when both volume and distance are nonzero, the estimated
			// error is under 0.01, and the measurement's odometer lies less than 1000 km before
			// this fillup; otherwise the string stays empty and the row is hidden.
			if (fuelStatisticsData.volume != 0 &&
					fuelStatisticsData.distance != 0 &&
					fuelStatisticsData.estimatedError < 0.01f &&
					(entry.getOdometer() - fuelStatisticsData.odometer) < maxDistanceSinceLastMeasurement) {
				cardData.fuelConsumption = String.format( "%s %s",
						unitUtils.getFuelConsumptionAsString(fuelStatisticsData.volume,
																fuelStatisticsData.distance), fuelConsumptionUnitShort );
			}

			return cardData;
		}

		@Override
		protected void onPostExecute(FillupCardData cardData) {
			super.onPostExecute(cardData);

			// cost
			TextView cost = (TextView)v.findViewById(R.id.cost);
			cost.setText(cardData.cost);

			// title
			TextView title = (TextView)v.findViewById(R.id.title);
			title.setText(ctxt.getResources().getString(R.string.fillup));

			// date and time
			TextView date = (TextView)v.findViewById(R.id.date);
			date.setText(cardData.time);

			// odometer
			View linearLayout = v.findViewById(R.id.odometer);
			((ImageView)linearLayout.findViewById(R.id.image_field)).setBackgroundResource(R.drawable.icon_odometer);
			((TextView)linearLayout.findViewById(R.id.text_field)).setText(cardData.odometer);

			// volume
			linearLayout = v.findViewById(R.id.volume);
			((ImageView)linearLayout.findViewById(R.id.image_field)).setBackgroundResource(R.drawable.icon_fillup);
			((TextView)linearLayout.findViewById(R.id.text_field)).setText(cardData.volume);

			// price
			linearLayout = v.findViewById(R.id.unit_price);
			// An empty price means the volume was zero, so the unit price row is removed from the
			// layout.
			if (cardData.price.equalsIgnoreCase("")) {
				linearLayout.setVisibility(View.GONE);
			}
			else {
				((ImageView)linearLayout.findViewById(R.id.image_field)).setBackgroundResource(R.drawable.icon_expense);
				((TextView)linearLayout.findViewById(R.id.text_field)).setText(cardData.price);
			}

			// fuel
			linearLayout = v.findViewById(R.id.fuel_consumption);
			if (cardData.fuelConsumption.equalsIgnoreCase("")) {
				linearLayout.setVisibility(View.GONE);
			}
			else {
				((ImageView)linearLayout.findViewById(R.id.image_field)).setBackgroundResource(R.drawable.icon_fillup);
				((TextView)linearLayout.findViewById(R.id.text_field)).setText(cardData.fuelConsumption);
			}

			// notes
			TextView note = (TextView)v.findViewById(R.id.note);
			if (!cardData.notes.equalsIgnoreCase("")) {
				note.setText(cardData.notes);
				note.setVisibility(View.VISIBLE);
			} else {
				note.setVisibility(View.GONE);
			}

			((TextView)v.findViewById(R.id.itemType)).setText("fillup");
			// the item id is stored in a hidden field
			TextView itemIdText = ((TextView)v.findViewById(R.id.itemId));
			itemIdText.setText(cardData.internalUniqueId);

			// The font is applied last so it covers every text view the steps above have filled.
			FontUtils.setRobotoFont(ctxt, v);
		}
	}

	/**
	 * Preformatted strings for an expense card; an empty notes string hides the note view.
	 */
	private class ExpenseCardData
	{
		String internalUniqueId = "";
		String cost = "";
		String time = "";
		String notes = "";
		String odometer = "";
	}

	private class SetExpenseCardTask extends AsyncTask<Void, Void, ExpenseCardData> {

		View v;
		Context ctxt;
		JSONEntity entity;

		public SetExpenseCardTask(View v, Context ctxt, JSONEntity entity) {
			this.v = v;
			this.ctxt = ctxt;
			this.entity = entity;
		}

		@Override
		protected ExpenseCardData doInBackground(Void... params) {

			// raise the priority of the worker thread
			android.os.Process.setThreadPriority(-3);

			// deserialize the JSON
			Gson gson = new Gson();
			// Expenses deserialize to GenericExpenseEntry but are formatted the same way as
			// fillups for date, odometer and cost.
			GenericExpenseEntry entry = gson.fromJson(entity.getData().toString(), GenericExpenseEntry.class);

			ExpenseCardData cardData = new ExpenseCardData();
			cardData.internalUniqueId = entry.getInternalUniqueId();
			// date and time
			cardData.time = String.format("%s",
					dateFormat.format(new Date(entry.getEventTimestampStart())));
			cardData.odometer =  String.format( "%.0f %s", unitUtils.roundFromMeters(entry.getOdometer())/1000.0, distanceUnitShort );

			// cost
			cardData.cost =  String.format( "%s %.2f", currencyUnit, entry.getCost() / 100.0);
			String notes = "";
			if (entry.getNotes() != null && !entry.getNotes().equals("")) {
				notes = entry.getNotes();
			}
			String vendor = "";
			if (entry.getVendor() != null && !entry.getVendor().equals("")) {
				vendor = entry.getVendor();
			}
			// Unlike fillup cards, vendor and notes go on one line separated by three spaces.
			if (!notes.equalsIgnoreCase("") || !vendor.equalsIgnoreCase("")) {
				cardData.notes = String.format("%s   %s", vendor, notes);
			}

			return cardData;
		}

		@Override
		protected void onPostExecute(ExpenseCardData cardData) {
			super.onPostExecute(cardData);

			// title
			TextView title = (TextView)v.findViewById(R.id.title);
			title.setText(ctxt.getResources().getString(R.string.expense));

			// date and time
			TextView date = (TextView)v.findViewById(R.id.date);
			date.setText(cardData.time);

			// cost
			TextView cost = (TextView)v.findViewById(R.id.cost);
			cost.setText(cardData.cost);

			// odometer
			View linearLayout = v.findViewById(R.id.odometer);
			((ImageView)linearLayout.findViewById(R.id.image_field)).setBackgroundResource(R.drawable.icon_odometer);
			((TextView)linearLayout.findViewById(R.id.text_field)).setText(cardData.odometer);

			// notes
			TextView note = (TextView)v.findViewById(R.id.note);
			if (!cardData.notes.equalsIgnoreCase("")) {
				note.setText(cardData.notes);
				note.setVisibility(View.VISIBLE);
			} else {
				note.setVisibility(View.GONE);
			}

			((TextView)v.findViewById(R.id.itemType)).setText("expense");
			// the item id is stored in a hidden field
			TextView itemIdText = ((TextView)v.findViewById(R.id.itemId));
			itemIdText.setText(cardData.internalUniqueId);

			FontUtils.setRobotoFont(ctxt, v);
		}
	}


	/**
	 * Preformatted trip values. totalSmoothnessValue starts at 1001 as a sentinel, and
	 * onPostExecute hides the summary panel while it is still 1001.
	 */
	private class TripCardData
	{
		Boolean hasGpsData = false;
		String internalUniqueId = "";
		String tripType = "";
		String arrivalLocation = "";
		String time = "";
		String departureLocation = "";
		String notes = "";
		String odometer = "";
		String speed = "";
		String distance = "";
		String duration = "";
		int totalSmoothnessValue = 1001; // mark it as not set
	}

	private class SetTripCardTask extends AsyncTask<Void, Void, TripCardData> {

		View v;
		Context ctxt;
		JSONEntity entity;

		public SetTripCardTask(View v, Context ctxt, JSONEntity entity) {
			this.v = v;
			this.ctxt = ctxt;
			this.entity = entity;
		}

		@Override
		protected TripCardData doInBackground(Void... params) {

			// raise the priority of the worker thread
			android.os.Process.setThreadPriority(-3);

			// deserialize the JSON
			Gson gson = new Gson();
			TripEntry entry = gson.fromJson(entity.getData().toString(), TripEntry.class);

			// get the trip-title
			int tripType = entry.getTripType();
			// Any trip type other than business or private gets the generic "other" title.
			String tripTypeString = ctxt.getResources().getString(R.string.type_other);
			if (tripType == TripEntry.TRIP_TYPE_BUSINESS) {
				tripTypeString = ctxt.getResources().getString(R.string.type_business);
			} else if (tripType == TripEntry.TRIP_TYPE_PRIVATE) {
				tripTypeString = ctxt.getResources().getString(R.string.type_private);
			}

			TripCardData cardData = new TripCardData();
			// gps data is available once it has been synced
			cardData.hasGpsData = (entry.getGpsDataSyncStatus() == DatabaseEntry.STATE_PENDING ||
					entry.getGpsDataSyncStatus() == DatabaseEntry.STATE_SYNCED);
			cardData.internalUniqueId = entry.getInternalUniqueId();
			cardData.tripType = tripTypeString;
			cardData.notes = entry.getNotes();
			cardData.arrivalLocation = entry.getArrivalLocation();
			cardData.departureLocation = entry.getDepartureLocation();
			// The card shows the arrival odometer; distance is arrival minus departure, both in
			// meters and formatted like the fillup odometer.
			cardData.odometer = String.format( "%.0f %s", unitUtils.roundFromMeters(entry.getArrivalOdometer()) / 1000.0, distanceUnitShort );

			long distanceInMeters  = entry.getArrivalOdometer() - entry.getDepartureOdometer();
			cardData.distance = String.format( "%.0f %s", unitUtils.roundFromMeters(distanceInMeters) / 1000.0, distanceUnitShort );

			long durationInMilliSeconds = entry.getEventTimestampEnd() - entry.getEventTimestampStart();
			// Speed is left empty for zero or negative durations, which avoids a division by zero
			// and hides the speed row.
			if (durationInMilliSeconds > 0) {
				// Meters per millisecond times 1000 gives meters per second; e.g. 30000 m over
				// 1,800,000 ms gives about 16.67 m/s, which is then scaled by the unit's
				// conversion factor.
				float speed = (distanceInMeters / (float) durationInMilliSeconds) * 1000.0f;
				cardData.speed = String.format("%.0f %s", (double) unitUtils.getSpeedConversionFactor() * speed, unitUtils.getSpeedUnit());
			}

			// Minutes wrap at 60 and hours at 24, so 5,400,000 ms shows as "1:30" and a 25-hour
			// trip shows as "1:00".
			int minutes = (int) ((durationInMilliSeconds / (1000 * 60)) % 60);
			int hours = (int) ((durationInMilliSeconds / (1000 * 60 * 60)) % 24);
			cardData.duration = String.format("%d:%02d", hours, minutes);
			// The start is printed with the full date and time pattern and the end with the time
			// only, joined by a hyphen.
			cardData.time = String.format("%s-%s",
					dateFormat.format(new Date(entry.getEventTimestampStart())),
					timeFormat.format(new Date(entry.getEventTimestampEnd())));

			TripSummary tripSummary = entry.getTripSummary();
			// The smoothness value is cast to int, truncating any fraction; without a summary
			// holding data, the 1001 sentinel stays.
			if (tripSummary != null && tripSummary.hasData) {
				cardData.totalSmoothnessValue = (int) tripSummary.totalSmoothnessValue;
			}

			return cardData;
		}

		@Override
		protected void onPostExecute(TripCardData cardData) {
			super.onPostExecute(cardData);

			TextView title = (TextView)v.findViewById(R.id.title);
			title.setText(cardData.tripType);

			// Trip notes and locations are hidden when they equal the app's default-empty string
			// rather than "".
			String empty = ctxt.getResources().getString(R.string.default_empty);

			TextView note = (TextView)v.findViewById(R.id.note);
			// A null note is also hidden, since trip notes are copied straight from the entry.
			if (cardData.notes != null && !cardData.notes.equals(empty)) {
				note.setText(cardData.notes);
				note.setVisibility(View.VISIBLE);

			} else {
				note.setVisibility(View.GONE);
			}


			if (!cardData.departureLocation.equalsIgnoreCase(empty)) {
				((TextView)v.findViewById(R.id.from)).setText(cardData.departureLocation);
				v.findViewById(R.id.from).setVisibility(View.VISIBLE);
			}
			else {
				v.findViewById(R.id.from).setVisibility(View.GONE);
			}
			if (!cardData.arrivalLocation.equalsIgnoreCase(empty)) {
				((TextView)v.findViewById(R.id.to)).setText(cardData.arrivalLocation);
				v.findViewById(R.id.to).setVisibility(View.VISIBLE);
			}
			else {
				v.findViewById(R.id.to).setVisibility(View.GONE);
			}

			TextView date = (TextView)v.findViewById(R.id.date);
			date.setText(cardData.time);

			LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.odometer);
			((ImageView)linearLayout.findViewById(R.id.image_field)).setBackgroundResource(R.drawable.icon_odometer);
			((TextView)linearLayout.findViewById(R.id.text_field)).setText(cardData.odometer);

			LinearLayout tripInfoLayout = (LinearLayout) v.findViewById(R.id.tripInfoView);
			linearLayout = (LinearLayout) v.findViewById(R.id.distance);
			((ImageView)linearLayout.findViewById(R.id.image_field)).setBackgroundResource(R.drawable.icon_distance);
			((TextView)linearLayout.findViewById(R.id.text_field)).setText(cardData.distance);

			linearLayout = (LinearLayout) v.findViewById(R.id.duration);
			((ImageView)linearLayout.findViewById(R.id.image_field)).setBackgroundResource(R.drawable.icon_clock);
			((TextView)linearLayout.findViewById(R.id.text_field)).setText(cardData.duration);

			linearLayout = (LinearLayout) v.findViewById(R.id.speed);
			if (cardData.speed.equalsIgnoreCase("")) {
				linearLayout.setVisibility(View.GONE);
			}
			else {
				((ImageView)linearLayout.findViewById(R.id.image_field)).setBackgroundResource(R.drawable.icon_speed);
				((TextView)linearLayout.findViewById(R.id.text_field)).setText(cardData.speed);
			}

			((TextView)v.findViewById(R.id.itemType)).setText("trip");
			// the item id is stored in a hidden field
			TextView itemIdText = ((TextView)v.findViewById(R.id.itemId));
			itemIdText.setText(cardData.internalUniqueId);

			FontUtils.setRobotoFont(ctxt, v);

			LinearLayout tripSummaryView = (LinearLayout) v.findViewById(R.id.tripSummaryView);
			// Bands: 1001 hides the panel, above 900 is green, above 750 is yellow, and anything
			// else is red; e.g. 850 gives yellow and exactly 900 also gives yellow.
			if (cardData.totalSmoothnessValue == 1001) {
				tripSummaryView.setVisibility(View.GONE);
			}
			else if (cardData.totalSmoothnessValue > 900) {
				tripSummaryView.setBackgroundColor(ctxt.getResources().getColor(R.color.light_green_500_transparent));
			}
			else if (cardData.totalSmoothnessValue > 750) {
				tripSummaryView.setBackgroundColor(ctxt.getResources().getColor(R.color.yellow_500_transparent));
			}
			else {
				tripSummaryView.setBackgroundColor(ctxt.getResources().getColor(R.color.red_500_transparent));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Opens the map review screen with no extras, using the application context kept by the
		// constructor.
		Intent intent = new Intent(context, MapReviewActivity.class);
		context.startActivity(intent);
	}
}
