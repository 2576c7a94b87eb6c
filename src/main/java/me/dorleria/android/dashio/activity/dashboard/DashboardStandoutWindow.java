package me.dorleria.android.dashio.activity.dashboard;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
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
import com.quavavia.dashiosensor.DrivingEvent;
import com.quavavia.dashiosensor.TripInfoSignal;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.service.sensors.DrivingEventListener;
import me.dorleria.android.dashio.service.sensors.TripInfoEventListener;
import me.dorleria.android.dashio.utils.FontUtils;
import me.dorleria.android.dashio.utils.PreferencesUtils;
import me.dorleria.android.dashio.utils.TripUtils;
import me.dorleria.android.dashio.utils.UnitUtils;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * Dashboard in a StandOut window, displaying the driving smoothness rating of the current trip.
 */
@SuppressWarnings("unused")
public class DashboardStandoutWindow extends StandOutWindow
        implements TripInfoEventListener, DrivingEventListener {

    private final static int DEBUG = 0;
    private static final String LOG_TAG = "hanx: " + DashboardWindow.class.getSimpleName();
    /**
     * Width and height both come from the longer display side, so the card is square and the same
     * size in either orientation. For example, 1920x1080 gives 345x345.
     */
    private static final double PERCENT_WIDTH = 0.18;
    private static final double PERCENT_HEIGHT = 0.18;
    @Inject
    protected Context appContext;
    private int COUNTER = 0;

    private int displayWidth, displayHeight;
    private int windowWidth, windowHeight;
    /**
     * x is fixed at 8 px. onMove also uses this value as the topmost allowed y.
     */
    private int windowXPos = 8;
    private UnitUtils unitUtils;

    private int accelerationIconAlertLevel = -1;
    private int accelerationTextAlertLevel = -1;
    private int curveHandlingIconAlertLevel = -1;
    private int curveHandlingTextAlertLevel = -1;

    @Override
    public String getAppName() {
        return getResources().getString(R.string.app_name);
    }

    @Override
    public int getAppIcon() {
        return R.drawable.ic_stat_list_stop_button;
    }

    /**
     * Return the title for this long-lived window instance. If there are two
     * or more StandOut windows active, then their titles should be
     * distinct.
     *
     * @param id The id of the window.
     * @return The title string.
     */
    @Override
    public String getTitle(int id) {
        return getAppName();
    }

    /**
     * Create persistentView content for a long-lived window instance. This will only
     * be called once for each window instance. After this method returns,
     * a Window will be created using the LayoutParams returned from
     * getParams() and addded to the WindowManager.
     *
     * @param id    The id of the window.
     * @param persistentView The Frame that the window contents should be placed inside of.
     */
    @Override
    public void createAndAttachView(int id, FrameLayout persistentView) {

        // create a new layout from dashboard_window_card.xml
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dashboard_window_card, persistentView, true);

        //
        // Apply click listeners to the icon ImageView and the TextView.
        //
        ImageView imageViewDockButton = (ImageView) view.findViewById(R.id.dashboard_info_icon);
        // Tapping either the icon or the text docks the dashboard.
        imageViewDockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TripUtils tripUtils = new TripUtils(DashboardStandoutWindow.this);
                tripUtils.dockDashboard();
            }
        });

        TextView textViewDockButton = (TextView) view.findViewById(R.id.dashboard_info_text);
        textViewDockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TripUtils tripUtils = new TripUtils(DashboardStandoutWindow.this);
                tripUtils.dockDashboard();
            }
        });

        // Swap the font of all the element
        FontUtils.setRobotoFont(this, view);

        unitUtils = new UnitUtils(this);
    }

    /**
     * Supply StandOutLayoutParams, which describe how the window should lay out
     * on screen. If you return null here, then you should return appropriate
     * Window.Params during the onShow() callback and subsequent onResume() callbacks.
     */
    @Override
    public StandOutLayoutParams getParams(int id, Window window) {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        //noinspection deprecation
        try {
            Point size = new Point();
            display.getSize(size);
            displayWidth = size.x;
            displayHeight = size.y;
        } catch (NoSuchMethodError e) {
            displayWidth = display.getWidth();
            displayHeight = display.getHeight();
        }

        this.windowWidth = (int) (Math.max(displayWidth, displayHeight) * PERCENT_WIDTH);
        this.windowHeight = (int) (Math.max(displayWidth, displayHeight) * PERCENT_HEIGHT);

        int windowYPos = PreferencesUtils.getInt(getApplicationContext(),
                R.string.dashboard_y_position_key, -1);
        // A missing stored y (-1) or an off-screen one falls back to 20% of display height, for
        // example 1920 gives 384. It is written back so later reads get a valid value.
        if (windowYPos < 0 || windowYPos > displayHeight) {
            windowYPos = (int) (displayHeight * 0.20);
        }

        // Save the window's new position again...
        PreferencesUtils.setInt(getApplicationContext(),
                R.string.dashboard_y_position_key, windowYPos);

        unfocus(window);

        // The window can never be resized below 10x10 px.
        int minWidth = 10;
        int minHeight = 10;
        return new StandOutLayoutParams(id, windowWidth, windowHeight,
                windowXPos, windowYPos, minWidth, minHeight);
    }

    /**
     * Return flags that define optional behaviors for the window. This
     * default implementation returns DEFAULT_FLAGS. You can add additional
     * behaviors to flags, remove default behaviors from flags, or return
     * entirely new flags. See StandOutFlags.java for more information.
     *
     * @param id The id of the window.
     * @return The flags for this window.
     */
    @Override
    public int getFlags(int id) {
        return StandOutFlags.FLAG_BODY_MOVE_ENABLE |
                StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE |
                StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TAP |
                StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;
    }

    /**
     * Return the title of the notification corresponding to this window.
     *
     * @param id The id of the window.
     */
    @Override
    public String getPersistentNotificationTitle(int id) {
        return getAppName() + " dashboard";
    }

    /**
     * Return the message of the notification corresponding to this window.
     *
     * @param id The id of the window.
     */
    @Override
    public String getPersistentNotificationMessage(int id) {
        return "Click to stop logging";
    }

    /**
     * After createAndAttachView, but before window is shown, this method will be called
     * to determine which animation to use.
     *
     * @param id The id of the window.
     * @return An Animation object or null.
     */
    @Override
    public Animation getShowAnimation(int id) {
        // Slides in from the left only for an id that already exists. Otherwise the StandOutWindow
        // default is used.
        return isExistingId(id) ?
                AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left) :
                super.getShowAnimation(id);
    }

    /**
     * Animation to use when the window is being closed.
     *
     * @param id The id of the window.
     * @return An Animation object of null.
     */
    @Override
    public Animation getCloseAnimation(int id) {
        return AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    }

    /**
     * Return an Intent to define the action when the notification is pressed.
     *
     * @param id The id of the window.
     * @return The pending intent to use.
     */
    @Override
    public Intent getPersistentNotificationIntent(int id) {
        // The notification built in getPersistentNotification supplies its own intent to
        // DashboardWindowControlActivity instead.
        return null;
    }

    @Override
    public Notification getPersistentNotification(int id) {
        int icon = getAppIcon();
        long when = System.currentTimeMillis();
        String contentTitle = getPersistentNotificationTitle(id);
        String contentText = getPersistentNotificationMessage(id);
        String tickerText = String.format("%s", contentTitle);

        Intent notificationIntent = new Intent(this, DashboardWindowControlActivity.class);
        // SINGLE_TOP reuses the control activity if it is already on top. FLAG_UPDATE_CURRENT
        // refreshes an existing PendingIntent rather than creating another.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return new Notification.Builder(this).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
                .setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Window id 822 must match the id the window was shown with; onTripInfoEvent looks it up
        // the same way.
        Window window = this.getWindow(IntentConstants.ACTIVITY_DASHBOARD_WINDOW);
        if (window != null) {
            WindowManager wm = (WindowManager) DashboardStandoutWindow.this.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            //noinspection deprecation
            try {
                Point size = new Point();
                display.getSize(size);
                displayWidth = size.x;
                displayHeight = size.y;
            } catch (NoSuchMethodError e) {
                displayWidth = display.getWidth();
                displayHeight = display.getHeight();
            }

            int windowYPos = PreferencesUtils.getInt(getApplicationContext(),
                    R.string.dashboard_y_position_key, -1);

            // The stored y is rescaled by the new height/width ratio, for example 960 * 1080 / 1920
            // = 540.
            // The result is saved back, so the next signal keeps it. Other orientation values
            // leave y unchanged.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) // landscape
            {
                windowYPos = (int) (((float) displayHeight * windowYPos) / ((float) displayWidth));
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) // portrait
            {
                windowYPos = (int) (((float) displayHeight * windowYPos) / ((float) displayWidth));
            }
            PreferencesUtils.setInt(getApplicationContext(),
                    R.string.dashboard_y_position_key, windowYPos);
            window.edit().setPosition(windowXPos, windowYPos).commit();
        }
    }

    /**
     * Move this window. This is called before the new (x,y) position is committed
     * to the window's layout parameters, so you should use (window.getLayoutParams().x + dx)
     * as the new x position (and similarly for y).
     *
     * @param id     The id of the window.
     * @param window The Window whose layout parameters to update before committing position.
     * @param view   The persistentView being touched to move the window.
     * @param event  The MotionEvent.
     */
    @Override
    public void onMove(int id, Window window, View view, MotionEvent event) {

        // the positions of the dashboard card
        if (window.getLayoutParams().y < windowXPos)
            window.getLayoutParams().y = windowXPos;

        // y is clamped between windowXPos and displayHeight - windowHeight, keeping the card on
        // screen. x is always reset, so the card moves only vertically.
        if (window.getLayoutParams().y > displayHeight - windowHeight)
            window.getLayoutParams().y = displayHeight - windowHeight;

        window.edit().setPosition(windowXPos, window.getLayoutParams().y).commit();

        // Save the window's new position...
        PreferencesUtils.setInt(getApplicationContext(),
                R.string.dashboard_y_position_key, window.getLayoutParams().y);

        // A swipe to the left over half the window width docks the dashboard
        if ((window.touchInfo.firstX - window.touchInfo.lastX) > (int) (windowWidth * 0.5) &&
                event.getAction() == MotionEvent.ACTION_UP) {

            TripUtils tripUtils = new TripUtils(this);
            tripUtils.dockDashboard();
        }
    }


    /**
     * Callback function which gets called every time the TripClassifierService is sending
     * back some data with regard to the trip conditions.
     */
    @Override
    @Subscribe
    public void onTripInfoEvent(TripInfoSignal tripInfoSignal) {

        Window window = this.getWindow(IntentConstants.ACTIVITY_DASHBOARD_WINDOW);
        if (window != null) {
            int windowYPos = PreferencesUtils.getInt(getApplicationContext(),
                    R.string.dashboard_y_position_key, -1);

            // The position is reapplied from preferences on every signal.
            window.edit().setPosition(windowXPos, windowYPos).commit();

            String valueString = getResources().getString(R.string.app_name);
            if (tripInfoSignal.hasGpsFix) {

                // Here we know the GPS signal is available.

                if (tripInfoSignal.nDrivingSamples > 60) {
                    // Only after more than 60 driving samples is a score shown; before that the
                    // text stays the app name. The score is rounded half up, so 87.6 becomes 88.
                    // "% 3d" pads to three characters.
                    valueString = String.format("% 3d",
                            (int) (tripInfoSignal.totalSmoothnessValue + 0.5));
                }

                // show the numeric quantity of driving smoothness
                ImageView imageView = (ImageView) window.findViewById(R.id.dashboard_info_icon);
                imageView.setVisibility(View.GONE);

                TextView textView = (TextView) window.findViewById(R.id.dashboard_info_text);
                textView.setVisibility(View.VISIBLE);
                textView.setText(valueString);

            } else {

                // No GPS fix
                ImageView imageView = (ImageView) window.findViewById(R.id.dashboard_info_icon);
                imageView.setVisibility(View.GONE);

                TextView textView = (TextView) window.findViewById(R.id.dashboard_info_text);
                // Without a GPS fix the text flips between visible and gone on each signal, so it
                // blinks.
                if (textView.getVisibility() == View.VISIBLE) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                }
                textView.setText(valueString);
                textView.setBackgroundColor(getResources().getColor(R.color.thisapp_whiteish_transparent));

                // A value of -1 skips the event colouring below.
                if (tripInfoSignal.driveEventDetectorTrigger == AlgoParameters.ALERT_LEVEL_UNINITIALIZED) {
                    return;
                }
            }

            // Precedence is idling, then hard events, then soft events, then none. Each branch
            // also sets the size, so a grown card shrinks back on the next quieter signal.
            if (tripInfoSignal.idlingEventDetectorTrigger > 0) {
                View view = window.findViewById(R.id.dashboard_info_text);
                view.setBackgroundColor(getResources().getColor(R.color.red_500_transparent));
                window.edit().setSize(windowWidth, windowHeight).commit();

            } else if ((tripInfoSignal.hardAccelerationEventDetectorTrigger > 0) ||
                    (tripInfoSignal.hardBrakeEventDetectorTrigger > 0) ||
                    (tripInfoSignal.hardLeftCurveEventDetectorTrigger > 0) ||
                    (tripInfoSignal.hardRightCurveEventDetectorTrigger > 0)) {

                View view = window.findViewById(R.id.dashboard_info_text);
                view.setBackgroundColor(getResources().getColor(R.color.red_500_transparent));
                // Hard events double both sides. Soft events double only the height.
                window.edit().setSize(windowWidth * 2, windowHeight * 2).commit();

            } else if ((tripInfoSignal.softAccelerationEventDetectorTrigger > 0) ||
                    (tripInfoSignal.softBrakeEventDetectorTrigger > 0) ||
                    (tripInfoSignal.softLeftCurveEventDetectorTrigger > 0) ||
                    (tripInfoSignal.softRightCurveEventDetectorTrigger > 0)) {

                View view = window.findViewById(R.id.dashboard_info_text);
                view.setBackgroundColor(getResources().getColor(R.color.yellow_500_transparent));
                window.edit().setSize(windowWidth, windowHeight * 2).commit();

            } else {
                View view = window.findViewById(R.id.dashboard_info_text);
                view.setBackgroundColor(getResources().getColor(R.color.light_green_500_transparent));
                window.edit().setSize(windowWidth, windowHeight).commit();
            }
        }
    }

    @Override
    public void onDrivingEvent(DrivingEvent drivingEvent) {
        // Purpusefully empty.
    }

}
