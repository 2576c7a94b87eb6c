/*
 * Lets the user edit one free-text value given by the launching intent and returns it as the
 * "text_string" extra. onCreate reads the input type, hint, starting text and title. onResume
 * applies the input type with auto-correction added, installs the size-adjusting watcher and the
 * done handler, and shows either the hint or the earlier text. textString carries typed text
 * through onPause, onRetainNonConfigurationInstance and the next onCreate and onResume. Done
 * finishes with RESULT_DONE and plays a shake-style animation on the layout when the input is
 * empty or still the hint; back finishes with RESULT_BACK.
 */
package me.dorleria.android.dashio.activity.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.utils.FontUtils;
import me.dorleria.android.dashio.utils.StringUtils;

public class WizardTextEditActivity extends Activity implements View.OnClickListener {
    private static final String LOG_TAG = "devtag: " + WizardTextEditActivity.class
            .getSimpleName();

    /**
     * Input type class and flags from the extras. onResume adds the auto-correct flag to it.
     */
    private int editTextInputType;
    /**
     * Capitalized hint. A field whose text equals it is treated as empty by onClick, the size
     * watcher and isValidTextInput.
     */
    private String hintString;
    /**
     * Text restored on resume. It starts from the extras, is replaced by the retained instance
     * after a restart, and is refreshed from the field in onPause.
     */
    private String textString;
    private String titleBarString;
    /**
     * Both views are looked up in onResume and are protected, so subclasses can reach them.
     */
    protected EditText editText;
    protected RelativeLayout layout;

    private int defaultTextSize = 20;
    private StringUtils stringUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stringUtils = new StringUtils(this);

        // Retrieve the intent and parse extras
        editTextInputType = this.getIntent().getExtras().getInt("text_input_type");
        hintString = this.getIntent().getExtras().getString("hint_string");
        // Normalized once, so later equals() checks against the field text all use the same
        // string.
        hintString = stringUtils.capitalizeFully(hintString);
        textString = this.getIntent().getExtras().getString("text_string");
        titleBarString = this.getIntent().getExtras().getString("title_bar_string");

        this.setTitle(titleBarString);

        // Set the view layout
        this.setContentView(R.layout.activity_wizardtextedit);

        ViewGroup godfatherView = (ViewGroup) this.getWindow().getDecorView();
        FontUtils.setRobotoFont(this, godfatherView);

        // After a configuration restart, the text saved by onPause and returned from
        // onRetainNonConfigurationInstance overrides the extras.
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
        // Only a field that still shows the hint as real text is cleared. It then turns black at
        // the default size.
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

    @Override
    public void onResume() {
        // What to do when starting the application ...
        super.onResume();

        // Build out the form layout
        layout = (RelativeLayout) findViewById(R.id.edit_text_layout);
        editText = (EditText) findViewById(R.id.edit_text);

        // Enable auto-correction on top of the requested input type
        int textInputTypeAutoCorrect = editTextInputType | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        // The bitwise OR keeps the requested class and variation bits and adds auto-correction.
        // For example, a plain text class becomes plain text with auto-correct.
        editText.setInputType(textInputTypeAutoCorrect);
        editText.setOnClickListener(this);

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
                    // The size is 60 minus 1.8 per character, with a floor of 20. Example: 5
                    // characters give 51, and 23 or more characters stay at 20.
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
                // The method returns false even after done, so the editor's default handling of
                // the action also runs.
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
        editText.setHint(hintString);
        editText.setHintTextColor(getResources().getColor(R.color.thisapp_dark_gray));

        // Make sure soft keyboard appears
        editText.setOnFocusChangeListener(onFocusChangeListener);
        // Focus triggers the listener that forces the keyboard. performClick runs onClick, which
        // clears a field that holds the hint.
        editText.requestFocus();
        editText.performClick();

        return;
    }

    /**
     * Fires on gaining and losing focus. It posts a change of the window's soft input mode to
     * always visible.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Force the soft keyboard to be shown
            editText.post(new Runnable() {
                @Override
                public void run() {
                    WizardTextEditActivity.this.getWindow()
                            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            });
        }
    };

    @Override
    public void onBackPressed() {
        // The RESULT_BACK result is set before the default back handling, so that is what the
        // caller gets.
        this.performBackAction();

        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Hide the text field before the activity is destroyed
        editText.setVisibility(View.GONE);

        super.onDestroy();
    }

    // perform back action (exit editing without change)
    private void performBackAction() {
        // no change on previous value
        Intent resultIntent = new Intent();
        this.setResult(IntentConstants.RESULT_BACK, resultIntent);

        finish();
    }

    // perform action for pressing the done button
    protected void performDoneAction() {
        // Both branches finish with RESULT_DONE. The extra holds either the typed text or an empty
        // string.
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
    protected boolean isValidTextInput() {
        boolean isValid = false;

        // The input is invalid if it is empty or still equals the hint exactly. equals is
        // case-sensitive.
        if (editText.getText().length() > 0 && !editText.getText().toString().equals(hintString)) {
            isValid = true;
        } else {
            // Invalid input plays a one-second Tada animation on the layout. performDoneAction
            // still finishes with an empty string.
            YoYo.with(Techniques.Tada).duration(1000).playOn(layout);
        }

        return isValid;
    }

    // on select option items
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = false;

        switch (item.getItemId()) {
            // Unlike the Up case, this returns whatever the superclass reports, not true.
            case R.id.menu_navigation_accept:
                this.performDoneAction();
                retValue = super.onOptionsItemSelected(item);
                break;

            // Up sets no result. If the parent needs a new task, its back stack is built;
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.wizard_text_edit_menu, menu);

        return true;
    }
}
