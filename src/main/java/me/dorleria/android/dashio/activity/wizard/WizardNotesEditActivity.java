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
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.devspark.robototextview.widget.RobotoAutoCompleteTextView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.TreeSet;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.FillupExpenseEntry;
import me.dorleria.android.dashio.datamodel.GenericExpenseEntry;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.jsondatabase.JSONEntity;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.FontUtils;
import me.dorleria.android.dashio.utils.StringUtils;

/**
 * This class manages entries into a notes or text field on an autocompletetextview.
 * It is intended to be subclassed by more specific classes.
 */
public class WizardNotesEditActivity extends Activity implements View.OnClickListener
{
    private static final String LOG_TAG = "appdev: " + WizardNotesEditActivity.class.getSimpleName();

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
            // The retained string wins over the intent's "text_string", since it reflects the
            // latest typing before the configuration change.
            textString = (String)getLastNonConfigurationInstance();
        }

        // Enables the home button as up navigation, handled by onOptionsItemSelected under
        // android.R.id.home.
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * This class only encaps the text itself, nothing else really needed to keep between
     * orientation changes.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Hands back the text that onPause last read from the field, so an orientation change
        // keeps the user's edit rather than the value the intent first supplied.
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
     * Search the database and compile some sane, unique options for the notes entry field. This
     * is a slow method, probably relies a lot on the size of the database involved. Which could
     * be a bit big I suppose. But it'd be hard to go out of UI spec on this because 99.9% of
     * users won't load a huge list of entries anyhow.  Also, this is a big Util.
     */
    public String[] getStrings()
    {
        // Null only when the current vehicle cannot be found, which makes onPostExecute leave the
        // adapter unset. A vehicle with no entries gives an empty array.
        String[] returnStrings = null;
        DatabaseUtils databaseUtils = DatabaseUtils.getInstance(this);
        String currentVehicleId = CurrentEntryUtils.getCurrentVehicleId(this);
        VehicleEntry entry = databaseUtils.getVehicleEntryFromId(currentVehicleId);

        if(entry != null)
        {
            // The one sorted set merges notes from trips, fillups and generic expenses. Identical
            // notes from different entry types appear once. Case still matters, so "Oil" and "oil"
            // are both kept.
            TreeSet<String> tempNotesSet = new TreeSet<String>();

            // Walk all the trips and find out their notes, then do the same for fillup
            // and generic expense entries.
            ArrayList<JSONEntity> tripEntries = databaseUtils.getSortedEntitiesFromOwnerByType(
                    entry.getInternalUniqueId(),
                    "trip");
            Gson gson = new Gson();
            if(tripEntries.size() > 0)
            {
                for(JSONEntity jentity : tripEntries)
                {
                    TripEntry tentry = gson.fromJson(jentity.getData().toString(), TripEntry.class);
                    // Notes equal to default_empty, ignoring case, stand for an empty note and are
                    // skipped.
                    if(!tentry.getNotes().equalsIgnoreCase(getResources().getString(R.string.default_empty)))
                    { tempNotesSet.add(tentry.getNotes()); }
                }
            }

            // The list variable is reused for fillup entries. Their notes go into the same set.
            tripEntries = databaseUtils.getSortedEntitiesFromOwnerByType(
                    entry.getInternalUniqueId(),
                    "fillup");
            if(tripEntries.size() > 0)
            {
                for(JSONEntity jentity : tripEntries)
                {
                    FillupExpenseEntry fentry = gson.fromJson(jentity.getData().toString(), FillupExpenseEntry.class);
                    if(!fentry.getNotes().equalsIgnoreCase(getResources().getString(R.string.default_empty)))
                    { tempNotesSet.add(fentry.getNotes()); }
                }
            }

            // The list variable is reused again for generic expense entries.
            tripEntries = databaseUtils.getSortedEntitiesFromOwnerByType(
                    entry.getInternalUniqueId(),
                    "expense");
            if(tripEntries.size() > 0)
            {
                for(JSONEntity jentity : tripEntries)
                {
                    GenericExpenseEntry eentry = gson.fromJson(jentity.getData().toString(), GenericExpenseEntry.class);
                    if(!eentry.getNotes().equalsIgnoreCase(getResources().getString(R.string.default_empty)))
                    { tempNotesSet.add(eentry.getNotes()); }
                }
            }

            // Make up a datatype to be compatible with the adapter.
            returnStrings = new String[tempNotesSet.size()];

            int i = 0;
            for(String string : tempNotesSet)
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
                    // Posted to the view's queue so it runs after the focus change. It runs
                    // whether focus was gained or lost and requests an always-visible soft
                    // keyboard.
                    WizardNotesEditActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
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
                // The hint shown as text, and an empty field, both stay at the default size.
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
                    // The font shrinks by 1.8 per character from a base of 60. For example 10
                    // characters give 42 and 22 give 20.4. At 23 characters or more the value
                    // falls under 20 and is clamped to defaultTextSize.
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
                // Returning false does not consume the action, so the default editor behaviour
                // still follows.
                return false;
            }
        });

        // If query is default empty string, set the text view to hint.
        if(textString.equals(getResources().getString(R.string.default_empty)))
        {
            // Without a saved note the hint is inserted as real text. onClick and isValidTextInput
            // both treat text equal to hintString as no input.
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
        // Calling performClick triggers onClick at once. When the field holds the hint string,
        // that empties it and turns it black, leaving the setHint placeholder in view.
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
        // Back reports 700 and carries no "text_string" extra, unlike a done result.
        setResult(IntentConstants.RESULT_BACK, resultIntent);
        finish();
    }

    /**
     * Done actions when the user hits the checkmark at the top.
     */
    private void performDoneAction()
    {
        // Only collect valid input.
        if(isValidTextInput())
        {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("text_string", editText.getText().toString());
            // Both done branches report 703. Invalid input sends an empty "text_string" rather
            // than the hint text.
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
        // Input counts only when the field is non-empty and differs from the hint string.
        return ((editText.getText().length() > 0 && !(editText.getText().toString().equals(hintString))));
    }

    /**
     * Service the accept and up navigation items on the options menu.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean returnValue = true;

        switch (item.getItemId())
        {
            // The accept item ends the entry exactly like the keyboard's done action.
            case R.id.menu_navigation_accept:
                performDoneAction();
                break;

            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // Rebuilds the parent back stack when this activity was started outside the app's
                // own task. Otherwise it returns to the existing parent.
                if (NavUtils.shouldUpRecreateTask(this, upIntent))
                { TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities(); }
                else
                { NavUtils.navigateUpTo(this, upIntent); }
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * Inflate the text edit options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.wizard_text_edit_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    /**
     * Crude private class to set up the autocomplete list of strings into the text view.
     */
    private class SetAutoCompleteAdapterTask extends AsyncTask<Void, Void, String[]>
    {
        @Override
        protected String[] doInBackground(Void... voids)
        {
            // Runs in the background, because getStrings decodes every trip, fillup and expense
            // entry of the current vehicle.
            return getStrings();
        }

        @Override
        protected void onPostExecute(String[] strings)
        {
            super.onPostExecute(strings);

            if(strings != null)
            {
                ArrayAdapter adapter = new ArrayAdapter(WizardNotesEditActivity.this, R.layout.one_textview_listrow, strings);
                editText = (RobotoAutoCompleteTextView)findViewById(R.id.autoCompleteTextView1);
                editText.setAdapter(adapter);
                // Suggestions start showing after a single typed character.
                editText.setThreshold(1);
            }
        }
    }
}
