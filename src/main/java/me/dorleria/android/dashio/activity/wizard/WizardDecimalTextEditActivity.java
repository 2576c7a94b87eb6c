package me.dorleria.android.dashio.activity.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.math.BigDecimal;
import java.math.RoundingMode;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.utils.FontUtils;

/**
 * Editor for a decimal amount such as a cost or a volume. The "text_string" extra holds the
 * current amount with two decimals ("45.99" or "45,99"). Done returns result 703 with
 * "text_string" holding the amount in hundredths as plain digits ("4599"). Empty or invalid input
 * is refused with a shake and the editor stays open. Back returns 700.
 */
public class WizardDecimalTextEditActivity extends Activity {
    private static final String LOG_TAG = "devtag: " + WizardDecimalTextEditActivity.class
            .getSimpleName();

    private String textString;
    private String titleBarString;
    protected EditText editText;
    protected RelativeLayout layout;

    private int defaultTextSize = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve the intent and parse extras
        textString = this.getIntent().getExtras().getString("text_string");
        titleBarString = this.getIntent().getExtras().getString("title_bar_string");

        this.setTitle(titleBarString);

        // Set the view layout
        this.setContentView(R.layout.activity_wizardtextedit);

        ViewGroup godfatherView = (ViewGroup) this.getWindow().getDecorView();
        FontUtils.setRobotoFont(this, godfatherView);

        if (this.getLastNonConfigurationInstance() != null) {
            // Text kept across a configuration change replaces the "text_string" extra.
            textString = (String) this.getLastNonConfigurationInstance();
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return textString;
    }

    @Override
    public void onPause() {
        super.onPause();
        // save the currently typed text so that layout changes
        // will still show the current text
        textString = editText.getText().toString();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Build out the form layout
        layout = (RelativeLayout) findViewById(R.id.edit_text_layout);
        editText = (EditText) findViewById(R.id.edit_text);

        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    performDoneAction();
                }
                return false;
            }
        });

        editText.setTextColor(getResources().getColor(R.color.thisapp_black));
        editText.setTextSize(defaultTextSize);
        editText.setText(textString);
        editText.setSelection(editText.getText().length());

        // Make sure soft keyboard appears
        editText.requestFocus();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onBackPressed() {
        this.performBackAction();

        super.onBackPressed();
    }

    // perform back action (exit editing without change)
    private void performBackAction() {
        // no change on previous value
        Intent resultIntent = new Intent();
        this.setResult(700, resultIntent);

        finish();
    }

    // perform action for pressing the done button
    protected void performDoneAction() {
        // Invalid input sets no result and keeps the editor open, after isValidTextInput has
        // started the shake animation.
        if (this.isValidTextInput()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("text_string", String.valueOf(getHundredths()));
            this.setResult(703, resultIntent);

            finish();
        }
    }

    // check for valid input
    protected boolean isValidTextInput() {
        boolean isValid = getHundredths() >= 0;

        if (!isValid) {
            // Invalid input shakes the layout for one second.
            YoYo.with(Techniques.Tada).duration(1000).playOn(layout);
        }

        return isValid;
    }

    // The typed amount in hundredths, rounded half up; -1 when it is empty, not a non-negative
    // number, or too large for an int. Both "." and "," are taken as the decimal separator.
    private int getHundredths() {
        int hundredths = -1;
        try {
            BigDecimal amount = new BigDecimal(editText.getText().toString().trim().replace(',', '.'));
            if (amount.signum() >= 0) {
                hundredths = amount.movePointRight(2).setScale(0, RoundingMode.HALF_UP).intValueExact();
            }
        } catch (NumberFormatException e) {
            hundredths = -1;
        } catch (ArithmeticException e) {
            hundredths = -1;
        }
        return hundredths;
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
