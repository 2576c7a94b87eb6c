package me.dorleria.android.dashio.activity.dashboard;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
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
import android.widget.TextView;

import com.quavavia.dashiosensor.AlgoParameters;
import com.quavavia.dashiosensor.DashioSensor;
import com.quavavia.dashiosensor.TripInfoSignal;

import javax.inject.Inject;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.utils.FontUtils;
import me.dorleria.android.dashio.utils.PreferencesUtils;
import me.dorleria.android.dashio.utils.TripUtils;
import me.dorleria.android.dashio.utils.UnitUtils;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * Floating dashboard shown with window id 822. While it is visible, a Handler redraws it from the
 * sensor's trip info once a second. Tapping it or swiping it left docks it.
 */
public class DashboardWindow extends StandOutWindow {

    private static final String LOG_TAG = "devlog: " + DashboardWindow.class.getSimpleName();
    private static final int DEBUG = 0;

    @Inject
    protected Context appContext;

    private Handler locationUpdateHandler;
    private LocationUpdateRunner locationUpdateRunner;

    private UnitUtils unitUtils;

    private int displayWidth;
    private int displayHeight;

    private DashioSensor dashioSensor;

    private static final double PERCENT_WIDTH = 0.18;
    private static final double PERCENT_HEIGHT = 0.18;
    private int windowWidth;
    private int windowHeight;

    private int COUNTER = 0;
    private int windowXPos = 8;

    private int accelerationIconAlertLevel = -1;
    private int accelerationTextAlertLevel = -1;
    private int curveHandlingIconAlertLevel = -1;
    private int curveHandlingTextAlertLevel = -1;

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
    * Inflates the dashboard card into the frame; tapping the icon or the text docks the dashboard.
    */
    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        // Inflated with attachToRoot true, so the returned view is the frame itself and the
        // lookups below search the whole card.
        final View view = ( (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE ) ).inflate( R.layout.dashboard_window_card, frame, true );

        ImageView imageViewDockButton = (ImageView) view.findViewById( R.id.dashboard_info_icon );
        imageViewDockButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TripUtils tripUtils = new TripUtils( DashboardWindow.this );
                tripUtils.dockDashboard();
            }
        });

        TextView textViewDockButton = (TextView) view.findViewById( R.id.dashboard_info_text );
        textViewDockButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TripUtils tripUtils = new TripUtils( DashboardWindow.this );
                tripUtils.dockDashboard();
            }
        });

        // run() reads dashioSensor.tripInfoSignal, so this has to be assigned before the first
        // tick of the update runner.
        dashioSensor = DashioSensor.getInstance();

        FontUtils.setRobotoFont( this, view );

        unitUtils = new UnitUtils( this );
    }

    /**
    * Sizes the window relative to the screen and places it at the saved vertical position.
    */
    @Override
    public StandOutLayoutParams getParams( int id, Window window ) {
        WindowManager wm = (WindowManager) getSystemService( WINDOW_SERVICE );
        Display display = wm.getDefaultDisplay();
        // Display.getSize exists only from API level 13. On older platforms the call throws
        // NoSuchMethodError and the older getWidth/getHeight are used instead.
        try {
            Point size = new Point();
            display.getSize( size );
            displayWidth = size.x;
            displayHeight = size.y;
        } catch ( NoSuchMethodError e ) {
            displayWidth = display.getWidth();
            displayHeight = display.getHeight();
        }

        // Both sides use the larger screen dimension, so the window is square and keeps its size
        // across rotation. A 1080x1920 screen gives 1920 * 0.18 = 345.6, truncated to 345.
        windowWidth = (int) ( Math.max( displayWidth, displayHeight ) * PERCENT_WIDTH );
        windowHeight = (int) ( Math.max( displayWidth, displayHeight ) * PERCENT_HEIGHT );

        // retrieve the last saved y position
        int windowYPos = PreferencesUtils.getInt( getApplicationContext(), R.string.dashboard_y_position_key, -1 );
        // A missing preference (-1) or a position below the screen falls back to 20% of the
        // height, e.g. 384 on a 1920-pixel-tall display.
        if ( ( windowYPos < 0 ) || ( windowYPos > displayHeight ) ) {
            windowYPos = (int) ( displayHeight * 0.2 );
        }
        // save the (possibly defaulted) value right now
        PreferencesUtils.setInt( getApplicationContext(), R.string.dashboard_y_position_key, windowYPos );

        // keep the window unfocused
        unfocus( window );

        int minWidth = 10;
        int minHeight = 10;
        // x is always the fixed windowXPos; only y comes from preferences.
        return new StandOutWindow.StandOutLayoutParams( id, windowWidth, windowHeight, windowXPos, windowYPos, minWidth, minHeight );
    }

    /**
    * The flags used for displaying the window.
    */
    @Override
    public int getFlags( int id ) {
        return  StandOutFlags.FLAG_BODY_MOVE_ENABLE |
                StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE |
                StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TAP |
                StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;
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
    public Intent getPersistentNotificationIntent( int id ) {
        // return a null intent, since we overrode the base class's persistent notification
        // creation routine
        return null;
    }

    @Override
    public Notification getPersistentNotification( int id ) {
        int icon = getAppIcon();
        long when = System.currentTimeMillis();

        String contentTitle = getPersistentNotificationTitle( id );
        String contentText = getPersistentNotificationMessage( id );

        String tickerText = String.format( "%s", contentTitle );

        // when clicked, simply stop this logging service
        Intent notificationIntent = new Intent( this, DashboardWindowControlActivity.class );
        notificationIntent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
        // Request code 0 with FLAG_UPDATE_CURRENT. The docked window builds an equal intent, so
        // both notifications resolve to one shared PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity( this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );

        return new Notification.Builder( this ).setSmallIcon( icon ).setTicker( tickerText ).setWhen( when )
                .setContentTitle( contentTitle ).setContentText( contentText ).setContentIntent( contentIntent ).build();
    }

    private void start() {
        Log.v( LOG_TAG, "start()" );
        // A new Handler is created on each start and binds to the calling thread's Looper, so the
        // runner and draw() execute on that thread. The first draw comes one second after the
        // window is shown.
        locationUpdateHandler = new Handler();
        locationUpdateRunner = new LocationUpdateRunner();
        locationUpdateHandler.postDelayed( locationUpdateRunner, 1000 );
    }

    private void stop() {
        Log.v( LOG_TAG, "stop()" );
        // Removes the pending self-reposting runner. start() must have run first, since
        // locationUpdateHandler is only assigned there.
        locationUpdateHandler.removeCallbacks( locationUpdateRunner );
    }

    /**
    * Starts the periodic dashboard update and returns the show animation.
    */
    @Override
    public Animation getShowAnimation( int id ) {
        // Showing the window starts the once-a-second redraw and getCloseAnimation stops it, so
        // the timer lives only as long as the window.
        start();
        if ( isExistingId( id ) ) {
            return AnimationUtils.loadAnimation( this, android.R.anim.slide_in_left );
        } else {
            return super.getShowAnimation( id );
        }
    }

    /**
    * Stops the periodic dashboard update and returns the close animation.
    */
    @Override
    public Animation getCloseAnimation(int id) {
        stop();
        return AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged( newConfig );

        // if the window is open (i.e., the window is created), then a config change
        // might reset the window's x,y positions; let's check here
        Window window = getWindow( IntentConstants.ACTIVITY_DASHBOARD_WINDOW );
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
            // Rescales the saved y by the ratio of the new sides. For example, landscape 1920x1080
            // with a saved y of 800 gives 1080 * 800 / 1920 = 450. The result is applied to the
            // window and saved, so the next draw keeps it.
            if ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
                // the screen just became wider (and shorter)
                windowYPos = (int) ( ( (float) displayHeight ) * windowYPos / displayWidth );
            } else if ( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ) {
                // the screen just became taller (and narrower)
                windowYPos = (int) ( ( (float) displayHeight ) * windowYPos / displayWidth );
            }
            PreferencesUtils.setInt( getApplicationContext(), R.string.dashboard_y_position_key, windowYPos );

            window.edit().setPosition( windowXPos, windowYPos ).commit();
        }
    }

    @Override
    public void onMove( int id, Window window, View view, MotionEvent event ) {

        // keep the window within sane vertical boundaries
        if ( window.getLayoutParams().y < windowXPos ) {
            window.getLayoutParams().y = windowXPos;
        }
        // Together with the check above, this holds y within windowXPos and displayHeight -
        // windowHeight, e.g. 8 to 1575 for a 345-pixel window on a 1920-pixel-tall screen.
        if ( window.getLayoutParams().y > displayHeight - windowHeight ) {
            window.getLayoutParams().y = displayHeight - windowHeight;
        }
        // x is pinned to windowXPos, so dragging only moves the window vertically.
        window.edit().setPosition( windowXPos, window.getLayoutParams().y ).commit();

        // Every move persists y. draw() repositions from this preference each tick, so the dragged
        // position sticks.
        PreferencesUtils.setInt( getApplicationContext(), R.string.dashboard_y_position_key, window.getLayoutParams().y );

        // was the window swiped to the left and released?
        if( ( window.touchInfo.firstX - window.touchInfo.lastX > (int)( windowWidth * 0.5 ) ) && event.getAction() == MotionEvent.ACTION_UP ) {
            // Docks when the finger is released more than half the window width left of where it
            // went down, e.g. more than 172 pixels for a 345-pixel window.
            TripUtils tripUtils = new TripUtils( DashboardWindow.this );
            tripUtils.dockDashboard();
        }

    }

    /**
     * Redraws the floating window from one sensor snapshot and does nothing when window 822 is not
     * open. The text shows the app name until a score is available.
     */
    public void draw( TripInfoSignal tripInfoSignal ) {

        Window window = getWindow( IntentConstants.ACTIVITY_DASHBOARD_WINDOW );
        if ( window != null ) {

            // set the location
            int windowYPos = PreferencesUtils.getInt( getApplicationContext(), R.string.dashboard_y_position_key, -1 );
            // The saved position is reapplied on every tick.
            window.edit().setPosition(windowXPos, windowYPos).commit();

            String valueString = getResources().getString(R.string.app_name);

            if ( tripInfoSignal.hasGpsFix ) {

                // show the smoothness score once enough driving samples exist
                if( tripInfoSignal.nDrivingSamples > 60 ) {
                    // Needs more than 60 samples, so 61 or more. Adding 0.5 before the cast rounds
                    // half up for non-negative values, e.g. 72.5 becomes 73. "% 3d" pads to width
                    // 3 with a leading space in place of a sign.
                    valueString = String.format("% 3d",
                            (int) ( tripInfoSignal.totalSmoothnessValue + 0.5 )
                    );
                }

                // make the value visible
                View view;

                view = window.findViewById( R.id.dashboard_info_icon );
                view.setVisibility( View.GONE );

                view = window.findViewById( R.id.dashboard_info_text );
                view.setVisibility( View.VISIBLE );

                ( (TextView) view ).setText( valueString );
            } else {
                // no GPS fix: hide the icon and blink the text
                View view;

                view = window.findViewById( R.id.dashboard_info_icon );
                view.setVisibility( View.GONE );

                view = window.findViewById( R.id.dashboard_info_text );
                // Toggling on each one-second tick makes the text blink with a two-second period
                // while there is no fix.
                if( view.getVisibility() == View.VISIBLE ) {
                    view.setVisibility( View.GONE );
                } else {
                    view.setVisibility( View.VISIBLE );
                }

                ( (TextView) view ).setText( valueString );
                // This background stays only when the early return below fires; otherwise a branch
                // further down replaces it.
                view.setBackgroundColor( getResources().getColor( R.color.thisapp_whiteish_transparent ) );

                // no driving data yet, leave the colour and size as they are
                if( tripInfoSignal.driveEventDetectorTrigger == AlgoParameters.ALERT_LEVEL_UNINITIALIZED ) return;
            }

            // Priority is idling first, then any hard event, then any soft event. Only the first
            // matching branch sets colour and size, and with a GPS fix one branch always runs.
            if( tripInfoSignal.idlingEventDetectorTrigger > 0 ) {
                // idling
                View view = window.findViewById( R.id.dashboard_info_text );
                view.setBackgroundColor( getResources().getColor( R.color.red_500_transparent ) );
                window.edit().setSize( windowWidth, windowHeight ).commit();
            } else if(
                    tripInfoSignal.hardAccelerationEventDetectorTrigger > 0 ||
                    tripInfoSignal.hardBrakeEventDetectorTrigger > 0 ||
                    tripInfoSignal.hardLeftCurveEventDetectorTrigger > 0 ||
                    tripInfoSignal.hardRightCurveEventDetectorTrigger > 0
            ) {
                // hard event: largest window
                View view = window.findViewById( R.id.dashboard_info_text );
                view.setBackgroundColor( getResources().getColor( R.color.red_500_transparent ) );
                // Hard events double both sides, e.g. 345x345 becomes 690x690.
                window.edit().setSize( windowWidth * 2, windowHeight * 2 ).commit();
            } else if(
                    tripInfoSignal.softAccelerationEventDetectorTrigger > 0 ||
                    tripInfoSignal.softBrakeEventDetectorTrigger > 0 ||
                    tripInfoSignal.softLeftCurveEventDetectorTrigger > 0 ||
                    tripInfoSignal.softRightCurveEventDetectorTrigger > 0
            ) {
                // soft event: taller window
                View view = window.findViewById( R.id.dashboard_info_text );
                view.setBackgroundColor( getResources().getColor( R.color.yellow_500_transparent ) );
                // Soft events double only the height.
                window.edit().setSize( windowWidth, windowHeight * 2 ).commit();
            } else {
                // no event: normal window
                View view = window.findViewById( R.id.dashboard_info_text );
                view.setBackgroundColor( getResources().getColor( R.color.light_green_500 ) );
                // Resets to the base size so an earlier enlargement is undone.
                window.edit().setSize( windowWidth, windowHeight ).commit();
            }
        }
    }

    class LocationUpdateRunner implements Runnable {
        @Override
        public void run() {
            Log.v( LOG_TAG, "run()" );

            TripInfoSignal tripInfoSignal = dashioSensor.tripInfoSignal;
            draw( tripInfoSignal );

            // Reposting after draw() keeps the loop going until stop() removes it. If draw()
            // throws, the repost is skipped and the loop ends.
            locationUpdateHandler.postDelayed( this, 1000 );
        }
    }
}
