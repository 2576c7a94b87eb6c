package me.dorleria.android.dashio.activity.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.devspark.robototextview.widget.RobotoAutoCompleteTextView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.TreeSet;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.jsondatabase.JSONEntity;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.FontUtils;
import me.dorleria.android.dashio.utils.StringUtils;

/**
 * This class records a names/places (Locations) in an autocompletetextview.
 */
public class WizardLocationEditActivity extends Activity implements View.OnClickListener
{
    private static final String LOG_TAG = "appdev: " + WizardLocationEditActivity.class.getSimpleName();

    private StringUtils stringUtils;
    private int editTextInputType;
    private String hintString;
    private String textString;
    private String titleBarString;
    private RobotoAutoCompleteTextView editText;

    private int defaultTextSize = 20;


    /**
     * When this class is created, set up locals and either restore it's state or
     * set it fresh with we have from the input intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        stringUtils = new StringUtils(this);

        editTextInputType = this.getIntent().getExtras().getInt("text_input_type");
        hintString = this.getIntent().getExtras().getString("hint_string");
        hintString = stringUtils.capitalizeFully(hintString);
        textString = this.getIntent().getExtras().getString("text_string");
        titleBarString = this.getIntent().getExtras().getString("title_bar_string");
        setTitle(titleBarString);

        setContentView(R.layout.activity_wizardnotesedit);

        // Apply the root font for the activity
        ViewGroup godfatherView = (ViewGroup) getWindow().getDecorView();
        FontUtils.setRobotoFont(this, godfatherView);

        if(getLastNonConfigurationInstance() != null)
        {
            // A string retained across a configuration change replaces the intent's "text_string",
            // because it holds the user's latest edit.
            textString = (String)getLastNonConfigurationInstance();
        }
    }

    /**
     * This class only encaps the text itself, nothing else really needed to keep between
     * orientation changes.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Returns the text that onPause last copied out of the field. A rotation then restores
        // what the user typed, not the intent's original value.
        return textString;
    }

    /**
     * Clear the text field and set it to black if we touch it and it looks like the hint string.
     */
    @Override
    public void onClick(View v)
    {
        if(v == editText)
        {
            if(editText.getText().toString().equals(hintString))
            {
                editText.setTextColor(getResources().getColor(R.color.thisapp_black));
                editText.setText(""); // clear that prompt text value
                editText.setTextSize(defaultTextSize);
            }
        }
    }

    /**
     * When paused, we want to store the text field string for restore later.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        textString = editText.getText().toString();
    }

    /**
     * Search the database and compile some sane, unique options for the location field. This
     * is a slow method, probably relies a lot on the size of the database involved. Which could
     * be a bit big I suppose. But it'd be hard to go out of UI spec on this because 99.9% of
     * users won't load a huge list of entries anyhow.  Also, this is a big Util.
     */
    public String[] getStrings()
    {
        // Stays null when no vehicle is found, so onPostExecute skips the adapter. A vehicle with
        // no trips yields an empty array instead.
        String[] returnStrings = null;
        DatabaseUtils databaseUtils = DatabaseUtils.getInstance(this);
        String currentVehicleId = CurrentEntryUtils.getCurrentVehicleId(this);
        VehicleEntry entry = databaseUtils.getVehicleEntryFromId(currentVehicleId);

        if(entry != null)
        {
            // The TreeSet drops exact duplicates and sorts the suggestions. The check is
            // case-sensitive, so "Home" and "home" both stay.
            TreeSet<String> tempArrivalLocationSet = new TreeSet<String>();

            // Walk all the trips and collect their arrival and departure locations.
            ArrayList<JSONEntity> tripEntries = databaseUtils.getSortedEntitiesFromOwnerByType(
                                                                       entry.getInternalUniqueId(),
                                                                       "trip");
            Gson gson = new Gson();
            if(tripEntries.size() > 0)
            {
                for(JSONEntity entity : tripEntries)
                {
                    TripEntry tentry = gson.fromJson(entity.getData().toString(), TripEntry.class);
                    // A location equal to the default_empty string, ignoring case, means no value
                    // and is left out.
                    if(!tentry.getArrivalLocation().equalsIgnoreCase(getResources().getString(R.string.default_empty)))
                    { tempArrivalLocationSet.add(tentry.getArrivalLocation()); }
                    if(!tentry.getDepartureLocation().equalsIgnoreCase(getResources().getString(R.string.default_empty)))
                    { tempArrivalLocationSet.add(tentry.getDepartureLocation()); }
                }
            }

            // Make up a datatype to be compatible with the adapter.
            returnStrings = new String[tempArrivalLocationSet.size()];

            int i = 0;
            for(String string : tempArrivalLocationSet)
            {
                returnStrings[i] = string;
                i++;
            }
        }

        return returnStrings;
    }

    /**
     * If we get focus, we'll want to gloss up it's text field a bit.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener()
    {
        public void onFocusChange(View view, boolean hasF)
        {
            //Request the keyboard to show on the wizard start because this is likely an edit field.
            editText.post(new Runnable()
            {
                public void run()
                {
                    // Posted so it runs after the focus change. It fires on both gaining and
                    // losing focus and asks for the soft keyboard to be always visible.
                    WizardLocationEditActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            });
        }
    };

    /**
     * This is called to restart the activity, probably only after tombstoning the thing.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        editText = (RobotoAutoCompleteTextView)findViewById(R.id.autoCompleteTextView1);
        editText.setOnClickListener(this);

        //set the listener so we can shrink the text as it gets longer.
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) { }

            @Override
            public void afterTextChanged(Editable text)
            {
                float textSize = defaultTextSize;
                // Hint text and an empty field both keep the default size, so the placeholder
                // never shows enlarged.
                if(text.toString().equals(hintString))
                {
                    textSize = defaultTextSize;
                }
                else if(text.length() == 0)
                {
                    textSize = defaultTextSize;
                }
                else
                {
                    // Shrinks the font as the text grows. 5 characters give 60 - 9 = 51 and 20
                    // characters give 24. From 23 characters on the result drops below 20 and is
                    // held at defaultTextSize.
                    textSize = 60 - (text.length() * 1.8f);
                    if(textSize < defaultTextSize)
                    { textSize = defaultTextSize; }
                }
                editText.setTextSize(textSize);
            }
        });

        // this sets the onEditotAction for the autocomplete text view, because of course
        // for some reason it breaks with the autocomplete stuff and doesn't listen for a done
        // action on the keyboard.  Doh!
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event)
            {
                switch (actionId)
                {
                    case EditorInfo.IME_ACTION_DONE:
                        performDoneAction();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the action unconsumed, so the view's default editor
                // handling still runs.
                return false;
            }
        });

        // If query is default empty string, set the text view to hint.
        if(textString.equals(getResources().getString(R.string.default_empty)))
        {
            // With no saved value the hint goes in as real text. onClick and isValidTextInput
            // treat text equal to hintString as empty.
            editText.setText(String.format("%s", hintString));
        }
        else
        {
            editText.setTextColor(getResources().getColor(R.color.thisapp_black));
            editText.setText(String.format("%s", textString));
        }

        editText.setHint(hintString);
        editText.setHintTextColor(getResources().getColor(R.color.thisapp_dark_gray));
        editText.setOnFocusChangeListener(onFocusChangeListener);

        editText.requestFocus();
        // performClick calls onClick directly. If the field was just filled with the hint string,
        // this clears it to empty black text, and the setHint placeholder shows instead.
        editText.performClick();

        // Kick off a little background thread for the autocomplete to query stuff.
        new SetAutoCompleteAdapterTask().execute();

        // Auto-text on, with no automatic capitalization.
        TextKeyListener input = TextKeyListener.getInstance(true, TextKeyListener.Capitalize.NONE);
        editText.setKeyListener(input);
    }

    /**
     * Actions when the user hits the back button.  Usually including finishing this activity.
     */
    @Override
    public void onBackPressed()
    {
        performBackAction();
        super.onBackPressed();
    }

    private void performBackAction()
    {
        Intent resultIntent = new Intent();
        // Back reports 700 with no "text_string" extra, so the caller can tell a cancel from a
        // finished entry.
        setResult(IntentConstants.RESULT_BACK, resultIntent);
        finish();
    }

    /**
     * Done actions when the user finishes the entry from the keyboard.
     */
    private void performDoneAction()
    {
        // Only collect valid input.
        if(isValidTextInput())
        {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("text_string", editText.getText().toString());
            // Done always reports 703. The extra carries the typed text, or an empty string when
            // only the hint or nothing was entered.
            setResult(IntentConstants.RESULT_DONE, resultIntent);
            finish();
        }
        else
        {
            // Here, input is invalid but we're done.  So we pass emptyString back as the answer.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("text_string", "");
            setResult(IntentConstants.RESULT_DONE, resultIntent);
            finish();
        }
    }

    /**
     * Make sure this field is sane and the user actually put stuff in it.
     */
    private boolean isValidTextInput()
    {
        // Valid means non-empty and not just the hint string shown as text.
        return ((editText.getText().length() > 0 && !(editText.getText().toString().equals(hintString))));
    }

    /**
     * Crude private class to set up the autocomplete list of strings into the text view.
     */
    private class SetAutoCompleteAdapterTask extends AsyncTask<Void, Void, String[]>
    {
        @Override
        protected String[] doInBackground(Void... voids)
        {
            // Runs off the UI thread, because getStrings decodes every trip of the current
            // vehicle.
            return getStrings();
        }

        @Override
        protected void onPostExecute(String[] strings)
        {
            super.onPostExecute(strings);

            if(strings != null)
            {
                ArrayAdapter adapter = new ArrayAdapter(WizardLocationEditActivity.this, R.layout.one_textview_listrow, strings);
                editText = (RobotoAutoCompleteTextView)findViewById(R.id.autoCompleteTextView1);
                editText.setAdapter(adapter);
                // Suggestions drop down after the first typed character.
                editText.setThreshold(1);
            }
        }
    }

}
