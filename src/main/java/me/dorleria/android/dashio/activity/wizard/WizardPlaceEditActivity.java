/*
 * Lets the user edit one place name and returns it to the caller as the "text_string" extra.
 * onCreate reads the hint, the starting text and the title from the launching intent. onResume
 * builds the auto-complete field and shows either the hint or the earlier text in it. It then
 * picks a source of suggestions: an online places adapter when there is network access, otherwise
 * a background task that collects the departure and arrival locations stored in the current
 * vehicle's trips. textString is shared by onPause, onRetainNonConfigurationInstance and onResume,
 * so typed text survives a configuration restart; done finishes with RESULT_DONE and back with
 * RESULT_BACK.
 */
package me.dorleria.android.dashio.activity.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.devspark.robototextview.widget.RobotoAutoCompleteTextView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.TreeSet;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.adapter.PlacesAutoCompleteAdapter;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.jsondatabase.JSONEntity;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.FontUtils;
import me.dorleria.android.dashio.utils.NetworkUtils;
import me.dorleria.android.dashio.utils.StringUtils;

public class WizardPlaceEditActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String LOG_TAG = "devtag: " + WizardPlaceEditActivity.class
            .getSimpleName();

    private int editTextInputType;
    /**
     * Capitalized hint. Its exact value also marks a field that still shows the hint: onClick
     * clears such a field, the text watcher keeps it at the default size, and isValidTextInput
     * rejects it.
     */
    private String hintString;
    /**
     * Text to show on the next onResume. It starts from the extras, is replaced by the retained
     * instance after a configuration restart, and is overwritten with the field contents in each
     * onPause.
     */
    private String textString;
    private String titleBarString;
    private RobotoAutoCompleteTextView editText;

    /**
     * Smallest text size and the size used for the hint or an empty field, passed to setTextSize,
     * which treats it as scaled pixels.
     */
    private int defaultTextSize = 20;
    private StringUtils stringUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Save reference to utility class
        stringUtils = new StringUtils(this);

        // Retrieve the intent and parse extras
        editTextInputType = this.getIntent().getExtras().getInt("text_input_type");
        hintString = this.getIntent().getExtras().getString("hint_string");
        // The hint is normalized once here, so every later equals() check against the field text
        // compares with the same string.
        hintString = stringUtils.capitalizeFully(hintString);
        textString = this.getIntent().getExtras().getString("text_string");
        titleBarString = this.getIntent().getExtras().getString("title_bar_string");

        this.setTitle(titleBarString);

        // Set the view layout
        this.setContentView(R.layout.activity_wizardnotesedit);

        ViewGroup godfatherView = (ViewGroup) this.getWindow().getDecorView();
        FontUtils.setRobotoFont(this, godfatherView);

        // After a configuration restart this returns the textString saved by
        // onRetainNonConfigurationInstance, which onPause refreshed. It takes the place of the
        // extras value so the text in progress is kept.
        if (this.getLastNonConfigurationInstance() != null) {
            textString = (String) this.getLastNonConfigurationInstance();
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return textString;
    }

    // on click listener
    @Override
    public void onClick(View v) {
        // A tap clears the field only while its real text equals the hint. The text then turns
        // black at the default size. onResume calls performClick, so this check also runs on every
        // resume.
        if (v == editText) {
            // delete the contents
            if (editText.getText().toString().equals(hintString)) {
                editText.setTextColor(getResources().getColor(
                        R.color.thisapp_black));
                editText.setText("");
                editText.setTextSize(defaultTextSize);
            }
        }
    }

    // What to do when the application is stopped etc etc ...
    @Override
    public void onPause() {
        super.onPause();
        // save the currently typed text so that layout changes
        // will still show the current text
        textString = editText.getText().toString();
    }

    /**
     * Get a list of previously used strings to include in autocomplete
     *
     * @return String array of strings
     */
    public String[] getStrings() {
        // Stays null when no vehicle entry matches the current vehicle id. The background task
        // then sets no adapter.
        String[] items = null;

        DatabaseUtils databaseUtils = DatabaseUtils
                .getInstance(WizardPlaceEditActivity.this);
        VehicleEntry vehicleEntry = databaseUtils
                .getVehicleEntryFromId(CurrentEntryUtils.getCurrentVehicleId(WizardPlaceEditActivity.this));


        if (null != vehicleEntry) {
            // The TreeSet removes duplicates and keeps String natural order, which is
            // case-sensitive, so "Home" and "home" are both kept.
            TreeSet<String> hashSet = new TreeSet<String>();
            // find all unique strings from history
            ArrayList<JSONEntity> listOfEntities = databaseUtils
                    .getSortedEntitiesFromOwnerByType(vehicleEntry.getInternalUniqueId(),
                                                      "trip");

            Gson gson = new Gson();
            TripEntry extractedEntry;

            // extract trip entries from JSONEntities
            if (listOfEntities.size() > 0) {

                for (JSONEntity entity : listOfEntities) {
                    // Each stored entity's JSON data is turned back into a TripEntry with Gson.
                    extractedEntry = gson.fromJson(entity.getData().toString(), TripEntry.class);

                    // offer in auto completed strings only if it is not empty
                    if (!extractedEntry.getArrivalLocation().equalsIgnoreCase(getResources().getString(R.string.default_empty))) {
                        hashSet.add(extractedEntry.getArrivalLocation());
                    }
                    if (!extractedEntry.getDepartureLocation().equalsIgnoreCase(getResources().getString(R.string.default_empty))) {
                        hashSet.add(extractedEntry.getDepartureLocation());
                    }
                }
            }
            // The set is copied in iteration order, so the array is sorted. Example: trips B→A and
            // B→C give ["A", "B", "C"].
            items = new String[hashSet.size()];
            int i = 0;
            for (String string : hashSet) {
                items[i] = string;
                i++;
            }
        }

        return items;
    }

    @Override
    public void onResume() {
        // What to do when starting the application ...
        super.onResume();

        // Build out the form layout
        editText = (RobotoAutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
        editText.setOnClickListener(this);

        // The field's size is recomputed after every edit, including the setText calls further
        // down in onResume.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                float textSize;
                if (editable.toString().equals(hintString)) {
                    textSize = (float) defaultTextSize;
                } else if (editable.length() == 0) {
                    textSize = (float) defaultTextSize;
                } else {
                    // The size shrinks by 1.8 for each character, starting from 60. Example: 10
                    // characters give 60 − 18 = 42, while 23 characters give 18.6, which the floor
                    // below raises to 20.
                    textSize = 60.0f - 1.8f * editable.length();
                    if (textSize < defaultTextSize) {
                        textSize = (float) defaultTextSize;
                    }
                }

                editText.setTextSize(textSize);
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                // The method returns false in every case, so the editor's default handling of the
                // action still runs after performDoneAction.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    performDoneAction();

                    handled = false;
                }
                return handled;
            }
        });

        // Set the text/hint and the text size depending on the previous values
        if (textString.equals(getResources().getString(R.string.default_empty))) {
            editText.setText(String.format("%s", hintString));
        } else {
            editText.setTextColor(getResources().getColor(R.color.thisapp_black));
            editText.setText(String.format("%s", textString));
        }
        // The hint is also set as a real hint, so it appears whenever the field is emptied.
        editText.setHint(hintString);
        editText.setHintTextColor(getResources().getColor(R.color.thisapp_dark_gray));

        // Make sure soft keyboard appears
        editText.setOnFocusChangeListener(onFocusChangeListener);
        // Taking focus fires the focus listener, which forces the keyboard open. performClick then
        // runs onClick, which clears a field that holds the hint.
        editText.requestFocus();
        editText.performClick();

        // Online place suggestions when connected, otherwise previously used places
        NetworkUtils networkUtils = new NetworkUtils(WizardPlaceEditActivity.this);
        if (networkUtils.hasNetworkAccess()) {
            editText.setAdapter(new PlacesAutoCompleteAdapter(
                    WizardPlaceEditActivity.this, R.layout.one_textview_listrow));
            // Online suggestions start after two typed characters. The offline list in
            // SetAutoCompleteAdapterTask starts after one.
            editText.setThreshold(2);
            editText.setOnItemClickListener(this);
        } else {
            // The database read for earlier locations runs off the UI thread. The adapter is
            // attached in onPostExecute.
            new SetAutoCompleteAdapterTask().execute();
        }

        // Use a key listener with auto-text and no capitalization
        TextKeyListener listener = TextKeyListener.getInstance(true, TextKeyListener.Capitalize.NONE);
        editText.setKeyListener(listener);

        return;
    }

    /**
     * Registered only for online suggestions and does nothing beyond the field's own handling of
     * the chosen item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Runs on both gaining and losing focus. The posted runnable sets the window's soft input mode
     * to always visible once the current UI work is done.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Force the soft keyboard to be shown
            editText.post(new Runnable() {
                @Override
                public void run() {
                    WizardPlaceEditActivity.this.getWindow()
                            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            });
        }
    };

    @Override
    public void onBackPressed() {
        // The RESULT_BACK result is set before the default back handling runs, so the caller
        // receives it.
        this.performBackAction();

        super.onBackPressed();
    }

    // perform back action (exit editing without change)
    private void performBackAction() {
        // no change on previous value
        Intent resultIntent = new Intent();
        this.setResult(IntentConstants.RESULT_BACK, resultIntent);

        finish();
    }

    // perform action for pressing the done button
    private void performDoneAction() {
        // Both branches return RESULT_DONE. Valid input sends the typed text, while an empty field
        // or one still holding the hint sends an empty string, so the caller can tell this apart
        // from back.
        if (this.isValidTextInput()) {
            // store input
            Intent resultIntent = new Intent();
            resultIntent.putExtra("text_string", editText.getText()
                    .toString());
            this.setResult(IntentConstants.RESULT_DONE, resultIntent);

            finish();
        } else {
            // set empty text
            Intent resultIntent = new Intent();
            resultIntent.putExtra("text_string", "");
            this.setResult(IntentConstants.RESULT_DONE, resultIntent);

            finish();
        }
    }

    // check for valid input
    private boolean isValidTextInput() {
        // Valid only when the field is non-empty and differs from the hint exactly. Because equals
        // is case-sensitive, typing "work" with the hint "Work" counts as valid.
        boolean isValid = false;

        if (editText.getText().length() > 0) {
            if (!editText.getText().toString().equals(hintString)) {
                isValid = true;
            }
        }

        return isValid;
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

            // Up navigation sets no result. If the parent has to be recreated in a new task, its
            // back stack is built first; otherwise the app navigates up within the existing task.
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

    /**
     * Loads suggestions from earlier trips when there is no network. getStrings runs on a
     * background thread and the adapter is set on the UI thread.
     */
    private class SetAutoCompleteAdapterTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            return getStrings();
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            // A null result, meaning no current vehicle was found, leaves the field without
            // suggestions.
            if (null != result) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        WizardPlaceEditActivity.this, R.layout.one_textview_listrow, result);

                // The field is looked up again before the adapter is attached.
                editText = (RobotoAutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);

                editText.setAdapter(adapter);
                editText.setThreshold(1);

            }
        }
    }
}
