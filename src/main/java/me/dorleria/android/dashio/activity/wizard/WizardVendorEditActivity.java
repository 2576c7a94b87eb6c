/*
 * Edits one vendor name for a wizard step and hands it back to the caller as a result. Hint,
 * starting text and title come from intent extras. On each resume the text box is wired up, filled
 * and given an auto-complete source: a places adapter when the network is reachable, otherwise a
 * background task that collects vendor names already stored for the current vehicle. The typed
 * text is kept in textString across onPause and rotation so that onResume can refill the box. The
 * keyboard Done action or the accept menu item returns RESULT_DONE, and back returns RESULT_BACK.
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
import android.view.WindowManager.LayoutParams;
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
import me.dorleria.android.dashio.datamodel.FillupExpenseEntry;
import me.dorleria.android.dashio.datamodel.GenericExpenseEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.jsondatabase.JSONEntity;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.FontUtils;
import me.dorleria.android.dashio.utils.NetworkUtils;
import me.dorleria.android.dashio.utils.StringUtils;

public class WizardVendorEditActivity extends Activity
                                      implements View.OnClickListener,
                                                 AdapterView.OnItemClickListener {
    @SuppressWarnings("unused") private static final String LOG_TAG = "dashio: " + WizardVendorEditActivity.class.getSimpleName();
    
    /**
     * Starting and minimum text size: used while the box shows the hint or is empty, and as the
     * floor for the length-based sizing in onResume.
     */
    private int defaultTextSize = 20;   // default textbox size
    private RobotoAutoCompleteTextView editText;
    private String hintString;
    /**
     * Text to show in the box: first the extra, then the retained value after rotation, and
     * refreshed from the box in every onPause.
     */
    private String textString;
    private String titleBarString;
    private int editTextInputType;
    private StringUtils stringUtils;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        // setup the string utilities
        stringUtils = new StringUtils(this);

        // pull intent extras
        editTextInputType = getIntent().getExtras().getInt("text_input_type");
        hintString = getIntent().getExtras().getString("hint_string");
        // The hint is capitalized before any use, so the comparisons in onClick, afterTextChanged
        // and isValidTextInput are made against this capitalized form.
        hintString = stringUtils.capitalizeFully(hintString);

        textString = getIntent().getExtras().getString("text_string");
        titleBarString = getIntent().getExtras().getString("title_bar_string");
        setTitle(titleBarString);

        this.setContentView(R.layout.activity_wizardnotesedit);

        ViewGroup godfatherView = (ViewGroup)getWindow().getDecorView();        
        FontUtils.setRobotoFont(this, godfatherView);
        
        //restore existing values if they have changed
        if (getLastNonConfigurationInstance() != null)
        {
            // After a configuration change, the text retained from the previous instance replaces
            // the text from the extra.
            textString = (String)getLastNonConfigurationInstance();
        }   

        // action bar
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Used to restore the text string when the screen is rotated
     */
    public Object onRetainNonConfigurationInstance()
    {
        // onPause has already copied the box contents into textString by this point, so the
        // returned value is what the user had typed.
        return textString;
    }

    @Override
    /**
     * Click event for the edittext
     */
    public void onClick(View v) {
        if (v == editText) {
            // only process the click when using defaults
            String currentText = editText.getText().toString();
            // The box holds the hint as real text when onResume prefilled it, so the first click
            // clears it and switches to black text at the default size.
            if (currentText.equals(hintString)) {
                editText.setTextColor(getResources().getColor(R.color.thisapp_black));
                editText.setText("");
                editText.setTextSize(defaultTextSize);
            }
        }
    }
    
    /**
     * onPause() for the activity
     */
    public void onPause() {
        super.onPause();

        // keep the current text for when the activity resumes
        textString = editText.getText().toString();
    }

    // collects the unique vendor names of the current vehicle for auto complete
    public String[] getStrings() {
        // Stays null when no vehicle matches the current id, and SetAutoCompleteAdapterTask then
        // leaves the adapter unset.
        String[] allStrings = null;

        DatabaseUtils tempDb = DatabaseUtils.getInstance(this);
        VehicleEntry vEntry = tempDb.getVehicleEntryFromId(CurrentEntryUtils.getCurrentVehicleId(this));
        if (vEntry != null) {

            // get all strings here - place in a sorted set to prevent dupes
            TreeSet<String> treeSet = new TreeSet<String>();

            // read all of the trip entries
            ArrayList<JSONEntity> jsonEntryList;
            jsonEntryList = tempDb.getSortedEntitiesFromOwnerByType(vEntry.getInternalUniqueId(), "trip");

            // store all the unique entries
            Gson gson = new Gson();
            // read all of the fillup entries
            jsonEntryList = tempDb.getSortedEntitiesFromOwnerByType(vEntry.getInternalUniqueId(), "fillup");
            if (jsonEntryList.size() > 0) {
                for (JSONEntity jsonEntry : jsonEntryList) {
                    // decode the fillup entry
                    FillupExpenseEntry expenseEntry = gson.fromJson(jsonEntry.getData().toString(), FillupExpenseEntry.class);
                    // Entries whose vendor matches the default_empty placeholder, ignoring case,
                    // are skipped. The TreeSet drops exact duplicates only, so "Shell", "Shell"
                    // and "shell" leave two names.
                    if (expenseEntry.getVendor().equalsIgnoreCase(getResources().getString(R.string.default_empty)) == false) {
                        treeSet.add(expenseEntry.getVendor());
                    }
                }
            }

            // read all of the expense entries
            jsonEntryList = tempDb.getSortedEntitiesFromOwnerByType(vEntry.getInternalUniqueId(), "expense");
            if (jsonEntryList.size() > 0) {
                for (JSONEntity jsonEntry : jsonEntryList) {
                    // decode the expense entry
                    GenericExpenseEntry expenseEntry = gson.fromJson(jsonEntry.getData().toString(), GenericExpenseEntry.class);
                    if (expenseEntry.getVendor().equalsIgnoreCase(getResources().getString(R.string.default_empty)) == false) {
                        treeSet.add(expenseEntry.getVendor());
                    }
                }
            }

            // copy the string array
            allStrings = new String[treeSet.size()];
            // The array keeps the TreeSet's ascending order, so suggestions appear sorted.
            int index = 0;
            for (String str : treeSet) {
                allStrings[index] = str;
                index++;
            }
        }

        return allStrings;
    }

    /**
     * onResume() for the activity
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onResume() {
        super.onResume();

        // edit text
        editText = (RobotoAutoCompleteTextView) this.findViewById(R.id.autoCompleteTextView1);
        editText.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            float size;
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            public void afterTextChanged(Editable s) {

                // Text equal to the hint, and empty text, both use the default size.
                if (s.toString().equals(hintString)) {
                    size = defaultTextSize;//start from the default size
                } else if (s.length() == 0) {
                    size = defaultTextSize;
                } else {
                    // try to adjust the size based on the string length
                    size = 60.0f - 1.8f * s.length();
                    // Longer text shrinks linearly: 10 characters give 60 - 18 = 42, 22 give 20.4,
                    // and 23 give 18.6, which is clamped up to 20, so every length of 23 or more
                    // uses 20.
                    if (size < defaultTextSize)
                        size = defaultTextSize;
                }

                // finally set the appropriate sized
                editText.setTextSize(size);
            }
        });

        // setup the edit text box
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // perform the action
                    performDoneAction();
                }
                // Returning false leaves the editor's default handling of the action in place,
                // even after performDoneAction has finished the activity.
                return false;
            }
        });

        // When the text matches the default_empty placeholder, the hint is written in as real
        // text, which onClick clears later. Any other text is shown in black.
        if (textString.equals(getResources().getString(R.string.default_empty))) {
            editText.setText(String.format("%s", hintString));
        } else {
            editText.setTextColor(getResources().getColor(R.color.thisapp_black));
            editText.setText(String.format("%s", textString));
        }
        editText.setHint(hintString);
        editText.setHintTextColor(getResources().getColor(R.color.thisapp_dark_gray));

        // force the keyboard
        editText.setOnFocusChangeListener(onFocusChangeListener);
        editText.requestFocus();
        // The click goes through onClick, so a box prefilled with the hint is cleared at once and
        // focused for typing.
        editText.performClick();

        NetworkUtils networkUtils = new NetworkUtils(this);
        if (networkUtils.hasNetworkAccess()) {
            editText.setAdapter(new PlacesAutoCompleteAdapter(this, R.layout.one_textview_listrow));
            // Online suggestions start after two typed characters. The offline list in
            // SetAutoCompleteAdapterTask starts after one.
            editText.setThreshold(2);

            editText.setOnItemClickListener(this);
        } else {
            // Without network access, the vendor names are read from the database through
            // getStrings on a background thread.
            new SetAutoCompleteAdapterTask().execute();
        }

        // key listeners
        {
            // Key listener with auto-text on and no automatic capitalization.
            final TextKeyListener input = TextKeyListener.getInstance(true, TextKeyListener.Capitalize.NONE);
            editText.setKeyListener(input);
        }
    }

    @Override
    /**
     * Item click listener
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    /**
     * Runs getStrings off the UI thread and attaches the resulting names as an array adapter in
     * onPostExecute, which runs on the UI thread.
     */
    private class SetAutoCompleteAdapterTask extends AsyncTask<Void,Void,String[]> {
        @Override
        protected String[] doInBackground(Void...params) {
            return getStrings( );
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            if (result != null) {
                ArrayAdapter adapter = new ArrayAdapter(WizardVendorEditActivity.this, R.layout.one_textview_listrow, result);
                // The view is looked up again by id before the adapter is set.
                editText = (RobotoAutoCompleteTextView) WizardVendorEditActivity.this.findViewById(R.id.autoCompleteTextView1);
                editText.setAdapter(adapter);
                editText.setThreshold(1);
            }
        }
    }

    /**
     * Runs on both gaining and losing focus. The mode change is posted so that it runs after the
     * current focus event, keeping the soft keyboard shown.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            editText.post(new Runnable() {
                public void run() {  
                    getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); // keep the soft keyboard visible
                }  
            });  
        }
    };

    public void onBackPressed () {
        // RESULT_BACK is set and finish is called before the default back handling runs.
        performBackAction();
        super.onBackPressed();
    }
    private void performBackAction() {
        Intent intent = new Intent();
        setResult(IntentConstants.RESULT_BACK, intent);
        finish();
    }

    /**
     * Input that fails validation still returns RESULT_DONE, but with an empty text_string, so
     * callers must treat "" as nothing entered.
     */
    private void performDoneAction() {
        if (isValidTextInput()) {
            Intent intent = new Intent();
            intent.putExtra("text_string", editText.getText().toString());
            setResult(IntentConstants.RESULT_DONE, intent);
            finish();
        } else {
            // cancel the action
            Intent intent = new Intent();
            intent.putExtra("text_string", "");
            setResult(IntentConstants.RESULT_DONE, intent);
            finish();
        }
    }

    private boolean isValidTextInput() {
        // Valid only when the box is non-empty and does not still hold the prefilled hint.
        if ((editText.getText().length() > 0) &&
            (editText.getText().toString().equals(hintString) == false)) {
            return true;
        } else {
            // invalid input
            return false;
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            // The accept menu item follows the same path as the keyboard Done action.
            case R.id.menu_navigation_accept:
                this.performDoneAction();
                break;
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // Rebuilds the parent task stack when up navigation would leave this app's task;
                // otherwise it navigates up within the current task.
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(upIntent)
                        .startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.wizard_text_edit_menu, menu);
        return true;
    }
}
