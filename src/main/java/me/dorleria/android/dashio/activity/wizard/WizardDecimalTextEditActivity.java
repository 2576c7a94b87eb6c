package me.dorleria.android.dashio.activity.wizard;

import android.content.Intent;
import android.text.InputType;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.math.BigDecimal;
import java.math.RoundingMode;

import me.dorleria.android.dashio.misc.IntentConstants;

/**
 * Editor for a decimal amount such as a cost or a volume, on the general WizardTextEditActivity.
 * The "text_string" extra holds the current amount with two decimals ("45.99" or "45,99"). Done
 * returns result 703 with "text_string" holding the amount in hundredths as plain digits ("4599").
 * Empty or invalid input is refused with a shake and the editor stays open. Back returns 700.
 */
public class WizardDecimalTextEditActivity extends WizardTextEditActivity {

    @Override
    public void onResume() {
        super.onResume();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    // perform action for pressing the done button
    @Override
    protected void performDoneAction() {
        // Invalid input sets no result and keeps the editor open, after isValidTextInput has
        // started the shake animation.
        if (this.isValidTextInput()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("text_string", String.valueOf(getHundredths()));
            this.setResult(IntentConstants.RESULT_DONE, resultIntent);

            finish();
        }
    }

    // check for valid input
    @Override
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
}
