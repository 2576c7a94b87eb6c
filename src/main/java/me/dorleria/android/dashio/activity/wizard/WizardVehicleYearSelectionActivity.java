/*
 * Lists model years from the year after the current one down to 1989, and returns the tapped year
 * as the "text_string" extra with RESULT_DONE. onResume rebuilds the list each time, using a
 * SimpleAdapter wrapped in a SwingBottomInAnimationAdapter for the slide-in effect. Back finishes
 * with RESULT_BACK, and action-bar Up navigates to the parent without a result.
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
import java.util.Calendar;
import java.util.HashMap;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.utils.FontUtils;

public class WizardVehicleYearSelectionActivity extends
        ListActivity implements AdapterView.OnItemClickListener {
    private static final String LOG_TAG = "devtag: " + WizardVehicleYearSelectionActivity.class
            .getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the title bar
        this.setTitle(R.string.select_vehicle_year);

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        // What to do when starting the application ...
        ViewGroup godfatherView = (ViewGroup) this.getWindow().getDecorView();
        // The window's font is set before the list is built, and again in populateList after the
        // adapter is attached.
        FontUtils.setRobotoFont(this, godfatherView);

        super.onResume();

        this.populateList();
    }

    // Methods to create list
    private void populateList() {
        ListView listView = this.getListView();

        // Four keys but one view id. Only "_id" is bound to the row's text view, and it is the
        // only key filled in.
        String[] from = {"_id",
                "Vehicle Make",
                "Vehicle Model",
                "Vehicle Year"};

        listView.setOnItemClickListener(this);

        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

        int[] to = {R.id.vehicle_make};

        // Populate the list adapter with labels
        SimpleAdapter adapter = new SimpleAdapter(this,
                                                  list,
                                                  R.layout.vehiclemakeselection_listrow,
                                                  from,
                                                  to);
        listView.setAdapter(adapter);

        // The current year comes from the default calendar, using the device's time zone and
        // locale.
        int year = Calendar.getInstance().get(Calendar.YEAR);

        HashMap<String, String> temp;
        // Counts down from the current year plus one to 1989 inclusive. For a current year Y this
        // gives Y − 1987 rows, newest first.
        for (int i = year + 1; i > 1988; i--) {
            temp = new HashMap<String, String>();

            // Each year is stored as text under "_id", the key the row displays.
            temp.put(from[0], String.format("%d", i));
            list.add(temp);
        }

        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        swingBottomInAnimationAdapter.setAbsListView(listView);
        // The animation wrapper replaces the plain adapter set above and reads the same filled
        // list.
        listView.setAdapter(swingBottomInAnimationAdapter);

        ViewGroup godfatherView = (ViewGroup) this.getWindow().getDecorView();
        FontUtils.setRobotoFont(this, godfatherView);
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View itemView, int itemIndex,
                            long itemNumber) {
        // The year is read from the row's displayed text, so the caller gets exactly what was
        // tapped.
        TextView item = (TextView) itemView.findViewById(R.id.vehicle_make);

        Intent intent = new Intent();
        intent.putExtra("text_string", item.getText().toString());
        this.setResult(IntentConstants.RESULT_DONE, intent);

        finish();
    }

    @Override
    public void onBackPressed() {
        // The RESULT_BACK result is set before the default back handling runs.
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
            // Up sets no result. The parent gets its back stack rebuilt in a new task when needed;
            // otherwise the app navigates up within the existing task.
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
