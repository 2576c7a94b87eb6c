/*
 * Shows the intro layout and makes the activity the done button's click listener; the click stores
 * a preference value and closes the screen.
 */
package me.dorleria.android.dashio.activity.swipeview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.utils.AnalyticsUtils;
import me.dorleria.android.dashio.utils.PreferencesUtils;

/**
 * A short introduction. Its done button marks the intro as seen, so MainActivity no longer opens
 * it, and finishes.
 */
public class IntroActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsUtils.logEvent(getClass().getSimpleName(), "onCreate()");
        setContentView(R.layout.activity_intro);
        findViewById(R.id.intro_done_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Saves SHOW_INTRO_SCREEN_INDEX under the intro key. A back press finishes the screen
        // without this write.
        PreferencesUtils.setInt(this, R.string.show_swipe_view_intro_key,
                IntentConstants.SHOW_INTRO_SCREEN_INDEX);
        finish();
    }
}
