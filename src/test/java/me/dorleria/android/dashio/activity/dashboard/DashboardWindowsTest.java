/*
 * Checks the StandOut dashboard windows under Robolectric: how they render trip info, how taps,
 * drags and swipes make them show and close each other, and how a stored vertical position is
 * rescaled on rotation. show starts a window service by class and id and returns the running
 * service, whose window is then reachable by id. Actions a window triggers are read back in order
 * as started-service intents. Tests reset the DashioSensor singleton before showing a
 * DashboardWindow, and AppSingletons.reset clears listeners and store after each test.
 */
package me.dorleria.android.dashio.activity.dashboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quavavia.dashiosensor.DashioSensor;
import com.quavavia.dashiosensor.TripInfoSignal;

import java.time.Duration;

import me.dorleria.android.dashio.AppSingletons;
import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.service.sensors.Drive;
import me.dorleria.android.dashio.utils.PreferencesUtils;
import me.dorleria.android.dashio.utils.TripUtils2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

/**
 * Dashboard windows: the floating dashboard (822) draws DashioSensor's trip info once a second and
 * docks on a tap or a left swipe; the docked one (823) undocks on a tap; a vertical drag is kept
 * in dashboard_y_position_key; DashboardStandoutWindow draws pushed TripInfoSignals.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardWindowsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetStore() throws Exception {
        AppSingletons.reset();
    }

    private <T extends StandOutWindow> T show(Class<T> cls, int id) {
        StandOutWindow.show(app, cls, id);
        return Drive.startNext(app, cls).get();
    }

    private static int colour(View view) {
        // Fails with a ClassCastException if a view's background is not a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private void assertStarted(Class<?> cls, String action, int id) {
        // Each call consumes one started intent, so consecutive asserts check the starts in the
        // order they happened.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getAction());
        assertEquals(id, intent.getIntExtra("id", 0));
    }

    private static void touch(Window window, int action, int x, int y) {
        // Down time and meta state are 0. The event time is the current uptime.
        window.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void dashboardShowsTheSmoothnessScoreAndDocksOnATap() {
        DashioSensor sensor = DashioSensor.getInstance();
        sensor.reset("t1", SystemClock.elapsedRealtime());
        TripUtils2.startDashboard(app);
        StandOutWindow dashboard = Drive.startNext(app, DashboardWindow.class).get();
        for (int i = 0; i < 70; i++) {
            // Seventy fixes at 15 m/s, each about 11 m further north. The looper is advanced one
            // second after each fix so the once-a-second redraw runs.
            sensor.update(SystemClock.elapsedRealtime(), 1500000000000L + 1000L * i, 48.1 + i * 0.0001, 11.5, 520, 15, 10, 5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        TextView text = dashboard.getWindow(822).findViewById(R.id.dashboard_info_text);
        // After this steady drive the smoothness score is 1000, shown with a leading space, on a
        // light green background.
        assertEquals(" 1000", text.getText().toString());
        assertEquals(app.getColor(R.color.light_green_500), colour(text));
        // The tap first shows the docked window 823, then closes the floating 822. The asserts
        // check that order.
        text.performClick();
        assertStarted(DockedDashboardWindow.class, "wei.mark.standout.SHOW", 823);
        assertStarted(DashboardWindow.class, "wei.mark.standout.CLOSE", 822);
    }

    @Test
    public void dockedDashboardUndocksOnATap() {
        // The docked window reverses the switch: it shows 822 first, then closes itself.
        show(DockedDashboardWindow.class, 823).getWindow(823).findViewById(R.id.docked_window).performClick();
        assertStarted(DashboardWindow.class, "wei.mark.standout.SHOW", 822);
        assertStarted(DockedDashboardWindow.class, "wei.mark.standout.CLOSE", 823);
    }

    @Test
    public void aDragMovesOnlyVerticallyWithinTheScreenAndALeftSwipeDocks() {
        DashioSensor.getInstance().reset("t1", SystemClock.elapsedRealtime());
        Window window = show(DashboardWindow.class, 822).getWindow(822);
        int height = app.getResources().getDisplayMetrics().heightPixels;
        touch(window, MotionEvent.ACTION_DOWN, 40, 100);
        // The finger moves 20 px sideways and ends far below the screen. x stays at 8, and y is
        // clamped so the window's bottom meets the screen's bottom.
        touch(window, MotionEvent.ACTION_MOVE, 40, 150);
        touch(window, MotionEvent.ACTION_MOVE, 60, 2000);
        touch(window, MotionEvent.ACTION_UP, 60, 2000);
        assertEquals(8, window.getLayoutParams().x);
        assertEquals(height - window.getLayoutParams().height, window.getLayoutParams().y);
        // The clamped y is also stored as the saved position.
        assertEquals(window.getLayoutParams().y,
                PreferencesUtils.getInt(app, R.string.dashboard_y_position_key, -1));

        // A drag from x 200 to 20 at a fixed height counts as a left swipe and docks the window.
        touch(window, MotionEvent.ACTION_DOWN, 200, 100);
        touch(window, MotionEvent.ACTION_MOVE, 150, 100);
        touch(window, MotionEvent.ACTION_UP, 20, 100);
        assertStarted(DockedDashboardWindow.class, "wei.mark.standout.SHOW", 823);
    }

    @Test
    public void afterRotatingToPortraitEveryWindowScalesItsHeightUp() {
        DashioSensor.getInstance().reset("t1", SystemClock.elapsedRealtime());
        RuntimeEnvironment.setQualifiers("w470dp-h320dp-land");
        Object[][] windows = {
            {DashboardWindow.class, 822}, {DockedDashboardWindow.class, 823}, {DashboardStandoutWindow.class, 822}};
        for (Object[] w : windows) {
            @SuppressWarnings("unchecked")
            Class<? extends StandOutWindow> cls = (Class<? extends StandOutWindow>) w[0];
            StandOutWindow service = show(cls, (Integer) w[1]);
            // Stored in landscape (320 dp high). After turning to portrait (470 dp high), 100 *
            // 470 / 320 = 146.875, kept as 146.
            PreferencesUtils.setInt(app, R.string.dashboard_y_position_key, 100);
            RuntimeEnvironment.setQualifiers("w320dp-h470dp-port");
            service.onConfigurationChanged(app.getResources().getConfiguration());
            // The class name is the failure message, so a failing assert shows which window is
            // wrong.
            assertEquals(cls.getSimpleName(), 146, service.getWindow((Integer) w[1]).getLayoutParams().y);
            RuntimeEnvironment.setQualifiers("w470dp-h320dp-land");
        }
    }

    @Test
    public void aRotatedPositionIsKeptByTheNextRedraw() {
        DashioSensor.getInstance().reset("t1", SystemClock.elapsedRealtime());
        RuntimeEnvironment.setQualifiers("w320dp-h470dp-port");
        DashboardWindow dashboard = show(DashboardWindow.class, 822);
        DashboardStandoutWindow standout = show(DashboardStandoutWindow.class, 822);
        PreferencesUtils.setInt(app, R.string.dashboard_y_position_key, 146);
        RuntimeEnvironment.setQualifiers("w470dp-h320dp-land");
        dashboard.onConfigurationChanged(app.getResources().getConfiguration());
        // The dashboard applies the rescaled position only at its next redraw, which this
        // one-second idle runs: 146 * 320 / 470 = 99.4, so 99.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(99, dashboard.getWindow(822).getLayoutParams().y);

        PreferencesUtils.setInt(app, R.string.dashboard_y_position_key, 146);
        standout.onConfigurationChanged(app.getResources().getConfiguration());
        // The standout window redraws on a pushed trip info, so this push applies the rescaled
        // position.
        standout.onTripInfoEvent(new TripInfoSignal("TRIP_INFO"));
        assertEquals(99, standout.getWindow(822).getLayoutParams().y);
    }

    @Test
    public void pushedTripInfoColoursAndSizesTheStandoutDashboard() {
        DashboardStandoutWindow dashboard = show(DashboardStandoutWindow.class, 822);
        Window window = dashboard.getWindow(822);
        int size = window.getLayoutParams().width;
        TripInfoSignal signal = new TripInfoSignal("TRIP_INFO");
        signal.hasGpsFix = true;
        // Driving plus a soft brake turns the background yellow and doubles the height compared
        // with the starting width.
        signal.driveEventDetectorTrigger = 5;
        signal.softBrakeEventDetectorTrigger = 10;
        dashboard.onTripInfoEvent(signal);
        TextView text = window.findViewById(R.id.dashboard_info_text);
        assertEquals(app.getColor(R.color.yellow_500_transparent), colour(text));
        assertEquals(2 * size, window.getLayoutParams().height);

        // Adding a hard brake turns the background red, and the width is then doubled too.
        signal.hardBrakeEventDetectorTrigger = 15;
        dashboard.onTripInfoEvent(signal);
        assertEquals(app.getColor(R.color.red_500_transparent), colour(text));
        assertEquals(2 * size, window.getLayoutParams().width);

    }
}
