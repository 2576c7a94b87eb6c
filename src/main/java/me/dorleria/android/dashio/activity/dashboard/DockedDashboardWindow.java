package me.dorleria.android.dashio.activity.dashboard;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.utils.PreferencesUtils;
import me.dorleria.android.dashio.utils.TripUtils;
import me.dorleria.android.dashio.utils.UnitUtils;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * Compact docked dashboard shown with window id 823. It has no update timer, and tapping it
 * undocks back to the floating window.
 */
public class DockedDashboardWindow extends StandOutWindow {

    private static final String LOG_TAG = "devlog: " + DockedDashboardWindow.class.getSimpleName();

    private UnitUtils unitUtils;
    private int displayWidth;
    private int displayHeight;

    private static final double PERCENT_WIDTH = 0.12;
    private static final double PERCENT_HEIGHT = 0.12;
    private int windowWidth;
    private int windowHeight;

    private int windowXPos = 6;

    /**
    * Return the name of this application.
    */
    @Override
    public String getAppName() {
        return getResources().getString(R.string.app_name);
    }

    /**
    * Return the icon for this application.
    */
    @Override
    public int getAppIcon() {
        return R.drawable.ic_stat_list_stop_button;
    }

    /**
    * The window title is the application name.
    */
    @Override
    public String getTitle(int id) {
        return getAppName();
    }

    /**
    * Inflates the docked dashboard; tapping it undocks the dashboard.
    */
    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        final View view = ( (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE ) ).inflate( R.layout.dashboard_window_docked, frame, true );

        ImageView dockButton = (ImageView) view.findViewById( R.id.docked_window );
        dockButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v( LOG_TAG, "onClick() hide" );
                TripUtils tripUtils = new TripUtils( DockedDashboardWindow.this );
                tripUtils.undockDashboard();
            }
        });
    }

    /**
    * Sizes the window relative to the screen and places it at the saved vertical position.
    */
    @Override
    public StandOutLayoutParams getParams( int id, Window window ) {
        WindowManager wm = (WindowManager) getSystemService( WINDOW_SERVICE );
        Display display = wm.getDefaultDisplay();
        // Same API-level fallback as the floating window: getSize throws NoSuchMethodError before
        // API level 13.
        try {
            Point size = new Point();
            display.getSize( size );
            displayWidth = size.x;
            displayHeight = size.y;
        } catch ( NoSuchMethodError e ) {
            displayWidth = display.getWidth();
            displayHeight = display.getHeight();
        }

        // Square and independent of rotation. On a 1080x1920 screen this gives 1920 * 0.12 =
        // 230.4, truncated to 230.
        windowWidth = (int) ( Math.max( displayWidth, displayHeight ) * PERCENT_WIDTH );
        windowHeight = (int) ( Math.max( displayWidth, displayHeight ) * PERCENT_HEIGHT );

        // retrieve the last saved y position
        int windowYPos = PreferencesUtils.getInt( getApplicationContext(), R.string.dashboard_y_position_key, -1 );
        // Shares the y-position preference with DashboardWindow, so docking and undocking keep the
        // vertical position. An invalid value falls back to 60% of the height, e.g. 1152 on a
        // 1920-pixel screen.
        if ( ( windowYPos < 0 ) || ( windowYPos > displayHeight ) ) {
            windowYPos = (int) ( displayHeight * 0.6 );
        }
        // save the (possibly defaulted) value right now
        PreferencesUtils.setInt( getApplicationContext(), R.string.dashboard_y_position_key, windowYPos );

        // keep the window unfocused
        unfocus( window );

        // The minimum size equals the initial size, so the docked window cannot be shrunk below
        // it.
        return new StandOutLayoutParams( id, windowWidth, windowHeight, windowXPos, windowYPos, windowWidth, windowHeight );
    }

    /**
    * The flags used for displaying the window.
    */
    @Override
    public int getFlags( int id ) {
        // Unlike the floating window, FLAG_WINDOW_EDGE_LIMITS_ENABLE is not set; onMove keeps y on
        // screen instead.
        return  StandOutFlags.FLAG_BODY_MOVE_ENABLE |
                StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE |
                StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TAP;
    }

    /**
    * Return the notification title for this application id.
    *
    * @param id The id of the window that was (or will be) created.
    * @return The corresponding title for the given id.
    */
    @Override
    public String getPersistentNotificationTitle( int id ) {
        return getAppName() + " dashboard";
    }

    /**
    * Return the notification message for this application id.
    *
    * @param id The id of the window that was (or will be) created.
    * @return The corresponding message for the given id.
    */
    @Override
    public String getPersistentNotificationMessage( int id ) {
        return "Click to stop logging";
    }

    @Override
    public Notification getPersistentNotification( int id ) {
        int icon = getAppIcon();
        long when = System.currentTimeMillis();

        Context c = getApplicationContext();

        String contentTitle = getPersistentNotificationTitle( id );
        String contentText = getPersistentNotificationMessage( id );

        String tickerText = String.format( "%s", contentTitle );

        // when clicked, simply stop this logging service
        Intent notificationIntent = new Intent( getApplicationContext(), DashboardWindowControlActivity.class );
        notificationIntent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
        // Same request code and an equal intent as the floating window's notification, so
        // FLAG_UPDATE_CURRENT yields the one shared PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity( getApplicationContext(), 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return new Notification.Builder( c ).setSmallIcon( icon ).setTicker( tickerText ).setWhen( when )
                .setContentTitle( contentTitle ).setContentText( contentText ).setContentIntent( contentIntent ).build();
    }

    /**
    * Return the animation used when the window is shown.
    */
    @Override
    public Animation getShowAnimation( int id ) {
        // No update runner is started here; the docked view is static.
        if ( isExistingId( id ) ) {
            return AnimationUtils.loadAnimation( this, android.R.anim.slide_in_left );
        } else {
            return super.getShowAnimation( id );
        }
    }

    /**
    * Return the animation used when the window is closed.
    */
    @Override
    public Animation getCloseAnimation(int id) {
        return AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged( newConfig );

        // if the window is open (i.e., the window is created), then a config change
        // might reset the window's x,y positions; let's check here
        Window window = getWindow( IntentConstants.ACTIVITY_DASHBOARD_WINDOW_DOCKED );
        if ( window != null ) {

            WindowManager wm = (WindowManager) getSystemService( WINDOW_SERVICE );
            Display display = wm.getDefaultDisplay();
            try {
                Point size = new Point();
                display.getSize( size );
                displayWidth = size.x;
                displayHeight = size.y;
            } catch ( NoSuchMethodError e ) {
                displayWidth = display.getWidth();
                displayHeight = display.getHeight();
            }

            int windowYPos = PreferencesUtils.getInt( getApplicationContext(), R.string.dashboard_y_position_key, -1 );
            // Same ratio rescaling as the floating window, e.g. a saved y of 800 becomes 450 on a
            // 1920x1080 landscape screen. The result is saved, so the next rotation starts from it.
            if ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
                // the screen just became wider (and shorter)
                windowYPos = (int) ( ( (float) displayHeight ) * windowYPos / displayWidth );
            } else if ( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ) {
                // the screen just became taller (and narrower)
                windowYPos = (int) ( ( (float) displayHeight ) * windowYPos / displayWidth );
            }
            PreferencesUtils.setInt( getApplicationContext(), R.string.dashboard_y_position_key, windowYPos );

            // windowWidth and windowHeight come from the last getParams call and are reapplied
            // before the position.
            window.edit().setSize( windowWidth, windowHeight ).commit();
            window.edit().setPosition( windowXPos, windowYPos ).commit();
        }
    }

    @Override
    public void onMove( int id, Window window, View view, MotionEvent event ) {

        // keep the window within sane vertical boundaries
        if ( window.getLayoutParams().y < windowXPos ) {
            window.getLayoutParams().y = windowXPos;
        }
        // With the check above, this holds y within 6 and displayHeight - windowHeight, e.g. 6 to
        // 1690 for a 230-pixel window on a 1920-pixel-tall screen.
        if ( window.getLayoutParams().y > displayHeight - windowHeight ) {
            window.getLayoutParams().y = displayHeight - windowHeight;
        }
        // x is pinned to windowXPos, so only vertical drags take effect.
        window.edit().setPosition( windowXPos, window.getLayoutParams().y ).commit();

        // Saved under the shared key, so DashboardWindow opens at the same height after undocking.
        PreferencesUtils.setInt( getApplicationContext(), R.string.dashboard_y_position_key, window.getLayoutParams().y );
    }
}
