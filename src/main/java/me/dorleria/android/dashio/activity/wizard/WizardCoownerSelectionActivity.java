package me.dorleria.android.dashio.activity.wizard;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.utils.FontUtils;

/**
 * Lists the friends' emails of the "listItems" extra (email to "is co-owner") with a check per
 * row, checked for the current co-owners. Accept returns result 703 with the "listItems" map
 * holding the checked state of every email, and back returns 700.
 */
public class WizardCoownerSelectionActivity extends ListActivity {
    private static final String LOG_TAG = "devtag: " + WizardCoownerSelectionActivity.class
            .getSimpleName();

    private ArrayList<String> emails;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = this.getIntent().getExtras();
        HashMap<String, Boolean> listItems = (HashMap<String, Boolean>) extras.getSerializable("listItems");

        // Set the title bar
        this.setTitle(extras.getString("title"));

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Emails in alphabetical order. The list keeps its checks across a configuration change.
        emails = new ArrayList<String>(new TreeSet<String>(listItems.keySet()));
        ListView listView = this.getListView();
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, emails));
        for (int i = 0; i < emails.size(); i++) {
            listView.setItemChecked(i, listItems.get(emails.get(i)));
        }
    }

    @Override
    public void onResume() {
        ViewGroup godfatherView = (ViewGroup) this.getWindow().getDecorView();
        FontUtils.setRobotoFont(this, godfatherView);

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        this.performBackAction();

        super.onBackPressed();
    }

    // perform back action (exit without change)
    private void performBackAction() {
        Intent resultIntent = new Intent();
        this.setResult(IntentConstants.RESULT_BACK, resultIntent);

        finish();
    }

    // perform action for pressing the done button
    private void performDoneAction() {
        SparseBooleanArray checked = this.getListView().getCheckedItemPositions();
        HashMap<String, Boolean> listItems = new HashMap<String, Boolean>();
        for (int i = 0; i < emails.size(); i++) {
            listItems.put(emails.get(i), checked.get(i));
        }

        Bundle extras = new Bundle();
        extras.putSerializable("listItems", listItems);
        Intent resultIntent = new Intent();
        resultIntent.putExtras(extras);
        this.setResult(IntentConstants.RESULT_DONE, resultIntent);

        finish();
    }

    // on select option items
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = false;

        switch (item.getItemId()) {
            case R.id.menu_navigation_accept:
                this.performDoneAction();
                retValue = true;
                break;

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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.wizard_text_edit_menu, menu);

        return true;
    }
}
