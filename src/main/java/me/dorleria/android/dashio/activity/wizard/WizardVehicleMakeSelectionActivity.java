/*
 * Lists the vehicle makes from VehicleUtils, followed by one "other" entry, and returns the tapped
 * row's text as the "text_string" extra with RESULT_DONE. onResume reapplies the Roboto font and
 * rebuilds the list every time. The SimpleAdapter is filled after it is attached and is then
 * wrapped in a SwingBottomInAnimationAdapter so rows slide in from the bottom. Back finishes with
 * RESULT_BACK, and action-bar Up navigates to the parent without setting a result.
 */
package me.dorleria.android.dashio.activity.wizard;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.utils.FontUtils;
import me.dorleria.android.dashio.utils.VehicleUtils;

public class WizardVehicleMakeSelectionActivity extends
        ListActivity implements AdapterView.OnItemClickListener {
    private static final String LOG_TAG = "devtag: " + WizardVehicleMakeSelectionActivity.class
            .getSimpleName();

    private VehicleUtils vehicleUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the title bar
        this.setTitle(R.string.select_vehicle_make);

        this.vehicleUtils = new VehicleUtils(this);

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        // What to do when starting the application ...
        ViewGroup godfatherView = (ViewGroup) this.getWindow().getDecorView();
        FontUtils.setRobotoFont(this, godfatherView);

        super.onResume();

        this.populateList();
    }

    // Methods to create list
    private void populateList() {
        ListView listView = this.getListView();

        // Only the first key, "_id", is paired with the single view id, so each row shows just the
        // value stored under "_id".
        String[] from = {"_id",
                "Vehicle Make"};
        int[] to = {R.id.vehicle_make};

        listView.setOnItemClickListener(this);

        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        // The adapter keeps a reference to list. Rows added after setAdapter still appear, because
        // the wrapper set below reads the same data.
        SimpleAdapter adapter = new SimpleAdapter(this,
                                                  list,
                                                  R.layout.vehiclemakeselection_listrow,
                                                  from,
                                                  to);
        listView.setAdapter(adapter);

        HashMap<String, String> temp;
        ArrayList<String> items = this.vehicleUtils.getAvailableMakes();

        for (String item : items) {
            temp = new HashMap<String, String>();
            temp.put(from[0], String.format("%s", item));
            list.add(temp);
        }

        // The "other" entry is always added last, after every available make.
        temp = new HashMap<String, String>();
        temp.put(from[0], String.format("%s", this.getResources()
                .getString(R.string.other)));
        list.add(temp);

        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        // The wrapper needs the list view in order to animate rows as they come into view.
        swingBottomInAnimationAdapter.setAbsListView(listView);
        listView.setAdapter(swingBottomInAnimationAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View itemView, int itemIndex,
                            long itemNumber) {
        // The returned string is read from the row's visible text, so it matches exactly what the
        // user tapped.
        TextView item = (TextView) itemView.findViewById(R.id.vehicle_make);

        Intent intent = new Intent();
        intent.putExtra("text_string", item.getText().toString());
        this.setResult(IntentConstants.RESULT_DONE, intent);

        finish();
    }

    @Override
    public void onBackPressed() {
        // The RESULT_BACK result is set before the default back handling finishes the activity.
        this.performBackAction();

        super.onBackPressed();
    }

    // perform back action (exit without selection)
    private void performBackAction() {
        Intent resultIntent = new Intent();
        this.setResult(IntentConstants.RESULT_BACK, resultIntent);

        finish();
    }

    // on select option items
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = false;

        switch (item.getItemId()) {
            // Up navigation sets no result. If the parent has to be recreated, a new task with its
            // back stack is started.
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                retValue = true;
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

}
