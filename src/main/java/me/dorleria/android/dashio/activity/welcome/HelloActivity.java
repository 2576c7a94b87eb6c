package me.dorleria.android.dashio.activity.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.utils.AnalyticsUtils;
import me.dorleria.android.dashio.utils.AuthUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;

/**
 * First-run screen: the user gives an e-mail address, from which the local user entry is created,
 * and the screen finishes. MainActivity opens it whenever no user entry exists.
 */
public class HelloActivity extends Activity implements View.OnClickListener {

    /**
     * Intent extra holding a Type name.
     */
    public static final String TYPE_KEY = "hello_type";

    /**
     * How the screen was opened.
     */
    public enum Type {
        FOREGROUND
    }

    private EditText emailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsUtils.logEvent(getClass().getSimpleName(), "onCreate()");
        setContentView(R.layout.activity_email_edit);

        ((TextView) findViewById(R.id.email_message)).setText(R.string.hello_text);
        emailEditText = (EditText) findViewById(R.id.email_edit_text);
        Button button = (Button) findViewById(R.id.email_button);
        button.setText(R.string.hello_start);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String email = emailEditText.getText().toString().trim();
        if (email.length() == 0) {
            Toast.makeText(this, R.string.missing_email, Toast.LENGTH_SHORT).show();
            return;
        }

        // The user id is derived from the address, so the same address always gives the same id.
        AuthUtils authUtils = new AuthUtils(this);
        DatabaseUtils.getInstance(this).createUser(email, authUtils.getUserId(email));
        finish();
    }
}
