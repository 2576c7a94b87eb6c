package me.dorleria.android.dashio.activity.friends;

import android.app.Activity;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.FriendEntry;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.utils.AnalyticsUtils;
import me.dorleria.android.dashio.utils.AuthUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;

/**
 * Adds a friend by e-mail address. The friend's id is derived from the address as user ids are.
 * On success the result is 825 (ACTIVITY_FRIEND_EDIT) and the screen finishes; an empty or
 * malformed address is refused.
 */
public class FriendsListActivity3 extends Activity implements View.OnClickListener {

    private EditText emailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsUtils.logEvent(getClass().getSimpleName(), "onCreate()");
        setContentView(R.layout.activity_email_edit);

        ((TextView) findViewById(R.id.email_message)).setText(R.string.add_friend_text);
        emailEditText = (EditText) findViewById(R.id.email_edit_text);
        Button button = (Button) findViewById(R.id.email_button);
        button.setText(R.string.add);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String email = emailEditText.getText().toString().trim();
        if (email.length() == 0) {
            Toast.makeText(this, R.string.missing_email, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, R.string.invalid_email, Toast.LENGTH_SHORT).show();
            return;
        }

        DatabaseUtils databaseUtils = DatabaseUtils.getInstance(this);
        AuthUtils authUtils = new AuthUtils(this);
        // A friend added here may be made a co-owner of the user's vehicles (addCoowner takes
        // co-owner connections only).
        databaseUtils.createFriend(databaseUtils.getUserEntry(), FriendEntry.CONNECTION_TYPE_COOWNER,
                email, authUtils.getUserId(email));
        setResult(IntentConstants.ACTIVITY_FRIEND_EDIT);
        finish();
    }
}
