/*
 * Edits one vehicle record as a list screen. onResume obtains the entry (retained across a
 * configuration change, newly created, or loaded by the "uniqueId" extra), and populateList shows
 * its plate, make and year, plus a co-owner row for the owner. Tapping a row makes runEditWizard
 * start a wizard chosen by the row's title, and onActivityResult writes the returned value into
 * the in-memory entry and redraws the list. Plate, make and year edits reach the database only
 * through the accept menu item, while co-owner changes are saved at once. The action mode is
 * shared through a static field and a preference, so a resume without an explicit action reuses
 * the last one.
 */
package me.dorleria.android.dashio.activity.garage;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.wizard.WizardCoownerSelectionActivity;
import me.dorleria.android.dashio.activity.wizard.WizardLicensePlateEditActivity;
import me.dorleria.android.dashio.activity.wizard.WizardVehicleMakeSelectionActivity;
import me.dorleria.android.dashio.activity.wizard.WizardVehicleYearSelectionActivity;
import me.dorleria.android.dashio.datamodel.FriendEntry;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.FontUtils;
import me.dorleria.android.dashio.utils.PreferencesUtils;

public class VehicleEditActivity extends ListActivity implements AdapterView.OnItemClickListener {

	private static final String LOG_TAG = "dashio: " + VehicleEditActivity.class.getSimpleName();
	/**
	 * Request code of the wizard last started; runEditWizard sets it and passes it to
	 * startActivityForResult, while onActivityResult matches on the returned requestCode instead
	 * of reading this field.
	 */
	private static int wizardState = IntentConstants.ACTIVITY_NONE;
	/**
	 * Static, so it keeps the last value across instances; onCreate writes it to preferences
	 * before onResume reads the intent. Until an editor has run in this process it is 708, edit.
	 */
	private static int action = IntentConstants.ACTION_EDIT;

	private DatabaseUtils databaseUtils;
	/**
	 * Friends of the current user, reloaded on each onResume; runEditWizard builds the co-owner
	 * choices from it, so it must be loaded before any row click.
	 */
	private List<FriendEntry> friendEntries;
	/**
	 * The vehicle being edited; wizard results change it in memory only, and
	 * onRetainNonConfigurationInstance hands it to the next instance so unsaved edits survive
	 * rotation.
	 */
	private VehicleEntry dataEntry;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.vehicle);

		ViewGroup godfatherView = (ViewGroup) getWindow().getDecorView();
		FontUtils.setRobotoFont(this, godfatherView);
		// Storing the action here lets a later onResume whose intent carries ACTION_NONE recover
		// the mode from preferences.
		PreferencesUtils.setInt(this, R.string.activity_action, action);

		// Non-null only after a configuration change; when set, onResume neither creates nor
		// reloads the entry, so pending edits are kept.
		dataEntry = (VehicleEntry) getLastNonConfigurationInstance();

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		databaseUtils = DatabaseUtils.getInstance(this);

		// 708 = edit entry, 709 = new entry, 710 = activity resumed: the last action, which
		// onCreate stored, is taken again.
		action = getIntent().getExtras().getInt("action", IntentConstants.ACTION_EDIT);
		// For example, an intent carrying ACTION_NONE makes the stored preference decide the mode,
		// with edit as the default, and that value is written back.
		if (action == IntentConstants.ACTION_NONE) {
			action = PreferencesUtils.getInt(this, R.string.activity_action, IntentConstants.ACTION_EDIT);
			PreferencesUtils.setInt(this, R.string.activity_action, action);
		}

		// Both branches run only when no retained entry exists: the new mode asks databaseUtils to
		// create a vehicle, and the edit mode loads one by the "uniqueId" extra.
		if ((action == IntentConstants.ACTION_NEW) && (dataEntry == null)) {
			dataEntry = databaseUtils.createVehicle();
		} else if ((action == IntentConstants.ACTION_EDIT) && (dataEntry == null)) {
			String uniqueId = getIntent().getExtras().getString("uniqueId");
			dataEntry = databaseUtils.getVehicleEntryFromId(uniqueId);
		}

		UserEntry userEntry = databaseUtils.getUserEntry();
		// Reloaded on every resume, so friends added on another screen are offered when the user
		// comes back here.
		friendEntries = databaseUtils.getFriendEntriesFromOwner(userEntry.getInternalUniqueId(), 0);

		// The plate becomes the title only once it differs from the default_empty placeholder;
		// otherwise the title set in onCreate stays.
		if (!dataEntry.getLicensePlate().equalsIgnoreCase(getResources().getString(R.string.default_empty))) {
			setTitle(dataEntry.getLicensePlate());
		}

		populateList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Resetting the stored action here means a later resume without an action falls back to
		// the edit default.
		PreferencesUtils.setInt(this, R.string.activity_action, IntentConstants.ACTION_NONE);
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		return dataEntry;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int itemIndex, long itemNumber) {
		// Row position is ignored; the clicked row's own title text decides which wizard opens.
		runEditWizard(itemView);
	}

	private void populateList() {
		if (dataEntry != null) {

			// Generate a list of list items
			ListView listView = getListView();
			// SimpleAdapter binds "_id" to R.id.listrow_title and "Title" to R.id.listrow_text, so
			// each row shows the field label above its value; "Text" has no target view and is
			// never filled.
			String[] from = new String[]{"_id", "Title", "Text"};
			listView.setOnItemClickListener(this);
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			// A new list and adapter are built on every call, so the rows always reflect dataEntry
			// as it is at that moment.
			SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.two_textviews_listrow, from, new int[]{R.id.listrow_title, R.id.listrow_text});
			listView.setAdapter(adapter);

			UserEntry userEntry = databaseUtils.getUserEntry();
			List<VehicleEntry> vehicleEntries = databaseUtils.getVehicleEntriesFromOwner(userEntry.getInternalUniqueId(), 0);
			// When the user owns exactly one vehicle and its plate is still the placeholder, the
			// screen counts as first setup and gets a welcome title instead of the default one.
			if (vehicleEntries.size() == 1) {
				VehicleEntry vehicleEntry = vehicleEntries.iterator().next();
				if (vehicleEntry.getLicensePlate().equalsIgnoreCase(getResources().getString(R.string.default_empty))) {
					setTitle(String.format("Welcome to %s", getResources().getString(R.string.app_name)));
				}
			}

			HashMap<String, String> temp = new HashMap<String, String>();
			temp.put(from[0], String.format("%s", getResources().getString(R.string.vehicle_license_plate)));
			temp.put(from[1], String.format("%s", dataEntry.getLicensePlate()));
			list.add(temp);

			temp = new HashMap<String, String>();
			temp.put(from[0], String.format("%s", getResources().getString(R.string.vehicle_make)));
			temp.put(from[1], String.format("%s", dataEntry.getMake()));
			list.add(temp);

			temp = new HashMap<String, String>();
			temp.put(from[0], String.format("%s", getResources().getString(R.string.vehicle_year)));
			temp.put(from[1], String.format("%d", dataEntry.getYear()));
			list.add(temp);

			// The co-owner row appears only when the current user's id matches the vehicle's
			// owner, so a co-owner cannot open the co-owner wizard.
			if (userEntry.getInternalUniqueId().equalsIgnoreCase(dataEntry.getOwner())) {
				temp = new HashMap<String, String>();
				temp.put(from[0], String.format("%s", getResources().getString(R.string.coowners)));
				String coowners = "";
				// Ids with no matching friend are skipped, and the rest join as emails, one per
				// line; for example, two friends give "a@x\nb@y", and no co-owners give an empty
				// value.
				for (String id : dataEntry.getCoowners()) {
					FriendEntry friendEntry = databaseUtils.getFriendEntryFromId(id);
					if (friendEntry != null) {
						String coowner = friendEntry.getEmail();
						coowners = coowners.equalsIgnoreCase("") ? coowner : coowners + "\n" + coowner;
					}
				}
				temp.put(from[1], String.format("%s", coowners));
				list.add(temp);
			}

			// Fonts are applied again because the rows were created after onCreate styled the
			// window.
			ViewGroup godfatherView = (ViewGroup) getWindow().getDecorView();
			FontUtils.setRobotoFont(this, godfatherView);
		}
	}

	private void runEditWizard(View view) {
		// Relies on the row layout ids used by populateList; the title text is the field label
		// that is compared with the string resources below.
		TextView item = (TextView) view.findViewById(R.id.listrow_title);
		String title = item.getText().toString();
		TextView item2 = (TextView) view.findViewById(R.id.listrow_text);
		String text = item2.getText().toString();

		if (title.equalsIgnoreCase(getResources().getString(R.string.vehicle_license_plate))) {
			Intent intent = new Intent(this, WizardLicensePlateEditActivity.class);
			intent.putExtra("title_bar_string", title);
			// Plate input capitalizes characters, the current plate is prefilled, and the label
			// serves as both title and hint.
			intent.putExtra("text_input_type", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			intent.putExtra("text_string", text);
			intent.putExtra("hint_string", title);
			wizardState = IntentConstants.ACTIVITY_VEHICLE_LICENSE_PLATE;
			startActivityForResult(intent, wizardState);
		} else if (title.equalsIgnoreCase(getResources().getString(R.string.vehicle_make))) {
			Intent intent = new Intent(this, WizardVehicleMakeSelectionActivity.class);
			wizardState = IntentConstants.ACTIVITY_VEHICLE_MAKE;
			startActivityForResult(intent, wizardState);
		} else if (title.equalsIgnoreCase(getResources().getString(R.string.vehicle_year))) {
			Intent intent = new Intent(this, WizardVehicleYearSelectionActivity.class);
			wizardState = IntentConstants.ACTIVITY_VEHICLE_YEAR;
			startActivityForResult(intent, wizardState);
		} else if (title.equalsIgnoreCase(getResources().getString(R.string.coowners))) {
			// Every friend starts unchecked, keyed by email; current co-owners found among the
			// friends are then set to true before the map is sent to the selection wizard.
			HashMap<String, Boolean> listItems = new HashMap<String, Boolean>();
			for (FriendEntry friendEntry : friendEntries) {
				listItems.put(friendEntry.getEmail(), false);
			}

			// With no friends, no wizard starts and only a toast is shown.
			if (listItems.size() == 0) {
				Toast toast = Toast.makeText(this, String.format("%s", "First, add friends and then select vehicle co-owners."), Toast.LENGTH_SHORT);
				toast.show();
			} else {
				for (String id : dataEntry.getCoowners()) {
					FriendEntry friendEntry = databaseUtils.getFriendEntryFromId(id);
					if (friendEntry != null) {
						listItems.put(friendEntry.getEmail(), true);
					}
				}

				Intent intent = new Intent(this, WizardCoownerSelectionActivity.class);
				Bundle extras = new Bundle();
				extras.putSerializable("listItems", listItems);
				extras.putString("title", getResources().getString(R.string.coowners));
				intent.putExtras(extras);
				wizardState = IntentConstants.ACTIVITY_VEHICLE_COOWNER;
				startActivityForResult(intent, wizardState);
			}
		}
	}

	/**
	 * A RESULT_BACK result leaves the entry and the list untouched; any other result redraws the
	 * list, even when the request code matches no branch or the result is not RESULT_DONE.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
		// Check which request we're responding to; 700 = canceled, 703 = ok
		if (resultCode != IntentConstants.RESULT_BACK) {
			if (requestCode == IntentConstants.ACTIVITY_VEHICLE_LICENSE_PLATE) {
				if (resultCode == IntentConstants.RESULT_DONE) {
					String licensePlate = returnIntent.getExtras().getString("text_string");

					// Compared case-insensitively against all of the user's vehicles, including
					// this one. Re-entering this vehicle's own plate is accepted silently with no
					// change. Neither the default_empty placeholder nor an empty plate (the wizard's
					// answer to empty input) is ever stored as a plate.
					boolean isExistingLicensePlate = false;
					List<VehicleEntry> vehicleEntries = databaseUtils.getVehicleEntriesFromOwner(databaseUtils.getUserEntry().getInternalUniqueId(), 0);
					for (VehicleEntry vehicleEntry : vehicleEntries) {
						if (vehicleEntry.getLicensePlate().equalsIgnoreCase(licensePlate)) {
							isExistingLicensePlate = true;
							break;
						}
					}

					if (isExistingLicensePlate) {
						if (!dataEntry.getLicensePlate().equalsIgnoreCase(licensePlate)) {
							Toast toast = Toast.makeText(this, String.format("%s", getResources().getString(R.string.missing_license_plate)), Toast.LENGTH_SHORT);
							toast.show();
						}
					} else if (licensePlate.length() > 0 && !licensePlate.equalsIgnoreCase(getString(R.string.default_empty))) {
						dataEntry.setLicensePlate(licensePlate);
					}
				}
			} else if (requestCode == IntentConstants.ACTIVITY_VEHICLE_MAKE) {
				if (resultCode == IntentConstants.RESULT_DONE) {
					// The chosen make arrives in the "text_string" extra, the same key every
					// wizard here uses for its answer.
					dataEntry.setMake(returnIntent.getExtras().getString("text_string"));

					// Force selection of new vehicle model
					dataEntry.setModel(getResources().getString(R.string.default_empty));
				}
			} else if (requestCode == IntentConstants.ACTIVITY_VEHICLE_MODEL) {
				if (resultCode == IntentConstants.RESULT_DONE) {
					dataEntry.setModel(returnIntent.getExtras().getString("text_string"));
				}
			} else if (requestCode == IntentConstants.ACTIVITY_VEHICLE_YEAR) {
				if (resultCode == IntentConstants.RESULT_DONE) {
					// The year comes back as a string and is parsed; text that is not a number
					// makes Integer.parseInt throw NumberFormatException.
					dataEntry.setYear(Integer.parseInt(returnIntent.getExtras().getString("text_string")));
				}
			} else if (requestCode == IntentConstants.ACTIVITY_VEHICLE_COOWNER) {
				if (resultCode == IntentConstants.RESULT_DONE) {
					Bundle bundle = returnIntent.getExtras();
					if (bundle != null) {
						HashMap<String, Boolean> listItems = (HashMap<String, Boolean>) bundle.getSerializable("listItems");

						// Each returned email is looked up as a friend. Checked entries are added
						// and unchecked ones removed, and a toast appears only when databaseUtils
						// reports a change, so an unchanged co-owner produces no message.
						for (Map.Entry<String, Boolean> listItem : listItems.entrySet()) {
							FriendEntry friendEntry = databaseUtils.getFriendEntryFromEmail(listItem.getKey());
							if (friendEntry != null) {
								if (listItem.getValue()) {
									boolean isCoownerAdded = databaseUtils.addCoowner(dataEntry, friendEntry);
									if (isCoownerAdded) {
										Toast toast = Toast.makeText(this, String.format("%s can now access %s %d %s", friendEntry.getEmail(), dataEntry.getLicensePlate(), dataEntry.getYear(), dataEntry.getMake()), Toast.LENGTH_SHORT);
										toast.show();
									}
								} else {
									boolean isCoownerRemoved = databaseUtils.removeCoowner(dataEntry, friendEntry);
									if (isCoownerRemoved) {
										Toast toast = Toast.makeText(this, String.format("%s can no longer access %s %d %s", friendEntry.getEmail(), dataEntry.getLicensePlate(), dataEntry.getYear(), dataEntry.getMake()), Toast.LENGTH_SHORT);
										toast.show();
									}
								}
							}
						}
						// Only the co-owner list is copied onto a freshly loaded stored copy and
						// saved, so pending plate, make or year edits in dataEntry are not written
						// by this step.
						VehicleEntry storedEntry = databaseUtils.getVehicleEntryFromId(dataEntry.getInternalUniqueId());
						storedEntry.setCoowners(dataEntry.getCoowners());
						databaseUtils.update(storedEntry);
					}
				}
			}

			populateList();
		}
	}

	/**
	 * Checks the plate first and then the make, showing a toast only for the first placeholder
	 * found; model and year are not checked, and any other entry returns true.
	 */
	public boolean isValid(VehicleEntry item) {
		boolean isValid = true;

		if (item.getLicensePlate().equalsIgnoreCase(getResources().getString(R.string.default_empty))) {
			Toast toast = Toast.makeText(this, String.format("%s", getResources().getString(R.string.missing_license_plate)), Toast.LENGTH_SHORT);
			toast.show();
			isValid = false;
		} else if (item.getMake().equalsIgnoreCase(getResources().getString(R.string.default_empty))) {
			Toast toast = Toast.makeText(this, String.format("%s", getResources().getString(R.string.missing_make)), Toast.LENGTH_SHORT);
			toast.show();
			isValid = false;
		}

		return isValid;
	}

	/**
	 * Confirming deletes the vehicle and finishes the screen. Declining calls onResume directly,
	 * which reloads friends and rebuilds the list while keeping the non-null dataEntry.
	 */
	private void deleteVehicle(final VehicleEntry v) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setMessage(String.format("%s %d %s", v.getLicensePlate(), v.getYear(), v.getMake())).setTitle(String.format("%s?", getResources().getString(R.string.permanently_delete_vehicle))).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// if this button is clicked, delete the vehicle and close current activity
				databaseUtils.delete(v);
				dialog.cancel();
				finish();
			}
		}).setNeutralButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// if this button is clicked, just close the dialog box
				dialog.cancel();
				onResume();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Removes the current user, not a friend, from the co-owner list; the entry is saved only when
	 * the removal changed something, and the screen finishes either way.
	 */
	private void removeVehicle(final VehicleEntry v) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setMessage(String.format("Only the vehicle owner is allowed to delete the vehicle. Do you want to remove yourself as co-owner of %s %d %s?", v.getLicensePlate(), v.getYear(), v.getMake())).setTitle(String.format("%s?", getResources().getString(R.string.remove_coowned_vehicle))).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// if this button is clicked, remove the user as co-owner and close current activity
				UserEntry userEntry = databaseUtils.getUserEntry();
				boolean isCoownerRemoved = databaseUtils.removeCoowner(dataEntry, userEntry);
				if (isCoownerRemoved) {
					databaseUtils.update(dataEntry);
				}

				dialog.cancel();
				finish();
			}
		}).setNeutralButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// if this button is clicked, just close the dialog box
				dialog.cancel();
				onResume();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled;

		switch (item.getItemId()) {
			case android.R.id.home:
				// Up navigation only goes ahead when isValid passes, and it saves nothing, so
				// in-memory edits are not written; an invalid entry keeps the user here with a
				// toast.
				if (isValid(dataEntry)) {
					Intent upIntent = NavUtils.getParentActivityIntent(this);
					// When the parent belongs to another task, a new back stack is built;
					// otherwise navigateUpTo returns to the existing parent.
					if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
						TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
					} else {
						NavUtils.navigateUpTo(this, upIntent);
					}
				}
				isHandled = true;
				break;

			case R.id.menu_navigation_accept:
				if (isValid(dataEntry)) {
					// The entry returned by update replaces dataEntry, and its id becomes the
					// current vehicle before the screen closes.
					dataEntry = databaseUtils.update(dataEntry);
					databaseUtils.refreshDatabase();
					CurrentEntryUtils.setCurrentVehicleId(this, dataEntry.getInternalUniqueId());
					finish();
				}
				isHandled = true;
				break;

			case R.id.menu_content_discard:
				UserEntry userEntry = databaseUtils.getUserEntry();
				// Any permission other than owner, including values this switch doesn't expect,
				// goes to removeVehicle rather than deleteVehicle.
				int permission = databaseUtils.getVehiclePermission(dataEntry, userEntry);
				// 3 = owner permission
				if (permission != FriendEntry.CONNECTION_TYPE_OWNER) {
					removeVehicle(dataEntry);
				} else {
					deleteVehicle(dataEntry);
				}
				isHandled = true;
				break;

			default:
				isHandled = super.onOptionsItemSelected(item);
				break;
		}

		return isHandled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		UserEntry userEntry = databaseUtils.getUserEntry();
		List<VehicleEntry> vehicleEntries = databaseUtils.getVehicleEntriesFromOwner(userEntry.getInternalUniqueId(), 0);
		// With exactly one owned vehicle the accept_menu layout is used; otherwise edit_menu is
		// inflated.
		if (vehicleEntries.size() == 1) {
			getMenuInflater().inflate(R.menu.accept_menu, menu);
		} else {
			getMenuInflater().inflate(R.menu.edit_menu, menu);
		}

		return true;
	}
}
