package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import wei.mark.standout.ui.Window;

/**
 * Stand-in: the StandOut floating-window library is not served by any package registry. A
 * Service that shows windows over other apps: each window is a {@link Window} added through the
 * WindowManager, filled by the subclass's {@link #createAndAttachView(int, FrameLayout)} and laid
 * out by its {@link #getParams(int, Window)}. The static show/close/closeAll send the service an
 * intent; while it shows windows the service runs in the foreground with the subclass's
 * persistent notification, and it stops itself when no window is left.
 */
public abstract class StandOutWindow extends Service {

    private static final String ACTION_SHOW = "wei.mark.standout.SHOW";
    private static final String ACTION_CLOSE = "wei.mark.standout.CLOSE";
    private static final String ACTION_CLOSE_ALL = "wei.mark.standout.CLOSE_ALL";
    private static final String EXTRA_ID = "id";
    private static final String CHANNEL_ID = "standout";

    private final SparseArray<Window> windows = new SparseArray<Window>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WindowManager windowManager;
    private boolean foreground;

    /**
     * Shows the window with the given id of the given window service.
     */
    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id));
    }

    /**
     * Closes the window with the given id of the given window service.
     */
    public static void close(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(new Intent(context, cls).setAction(ACTION_CLOSE).putExtra(EXTRA_ID, id));
    }

    /**
     * Closes all windows of the given window service.
     */
    public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
        context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
    }

    /** Name of the application, for the notification. */
    public abstract String getAppName();

    /** Icon of the application, for the notification. */
    public abstract int getAppIcon();

    /**
     * Puts the window's content into the frame.
     */
    public abstract void createAndAttachView(int id, FrameLayout frame);

    /**
     * Returns the size and position of the window being shown.
     */
    public abstract StandOutLayoutParams getParams(int id, Window window);

    /**
     * Title of the window (the title of its WindowManager layout parameters).
     */
    public String getTitle(int id) {
        return getAppName();
    }

    /**
     * Returns the {@link wei.mark.standout.constants.StandOutFlags} bits of the window; none by
     * default.
     */
    public int getFlags(int id) {
        return 0;
    }

    public String getPersistentNotificationTitle(int id) {
        return getAppName();
    }

    public String getPersistentNotificationMessage(int id) {
        return "";
    }

    /**
     * Intent sent to this service when the notification is tapped; null for none.
     */
    public Intent getPersistentNotificationIntent(int id) {
        return null;
    }

    /**
     * Notification shown while the service shows windows, built from the icon, title, message and
     * intent above.
     */
    public Notification getPersistentNotification(int id) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getAppName(),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(getAppIcon())
                .setContentTitle(getPersistentNotificationTitle(id))
                .setContentText(getPersistentNotificationMessage(id));
        Intent intent = getPersistentNotificationIntent(id);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getService(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }

    /**
     * Animation of the window's appearance; a fade-in by default.
     */
    public Animation getShowAnimation(int id) {
        return AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
    }

    /**
     * Animation of the window's disappearance; a fade-out by default.
     */
    public Animation getCloseAnimation(int id) {
        return AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    }

    /**
     * Called on each touch event of a window being dragged (including the last, ACTION_UP),
     * after the window's layout parameters took the new position.
     */
    public void onMove(int id, Window window, View view, MotionEvent event) {
    }

    /**
     * Makes the window not focusable, so key events go to the app below it.
     *
     * @return true if the window was focusable
     */
    public boolean unfocus(Window window) {
        StandOutLayoutParams params = window.getLayoutParams();
        if (params == null || (params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) {
            return false;
        }
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        window.edit().commit();
        return true;
    }

    /**
     * Whether this service shows a window with the given id.
     */
    public boolean isExistingId(int id) {
        return windows.get(id) != null;
    }

    /**
     * Returns the shown window with the given id, or null.
     */
    public Window getWindow(int id) {
        return windows.get(id);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int id = intent.getIntExtra(EXTRA_ID, 0);
            if (ACTION_SHOW.equals(intent.getAction())) {
                showWindow(id);
            } else if (ACTION_CLOSE.equals(intent.getAction())) {
                closeWindow(id);
            } else if (ACTION_CLOSE_ALL.equals(intent.getAction())) {
                while (windows.size() > 0) {
                    closeWindow(windows.keyAt(0));
                }
            }
        }
        if (windows.size() == 0) {
            if (foreground) {
                stopForeground(true);
                foreground = false;
            }
            // only if no later start command is pending
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void showWindow(int id) {
        if (isExistingId(id)) {
            return;
        }
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        }
        Window window = new Window(this, id);
        StandOutLayoutParams params = getParams(id, window);
        params.setTitle(getTitle(id));
        window.setLayoutParams(params);
        // the content goes into a frame inside the window; that frame is what animates
        FrameLayout body = new FrameLayout(this);
        window.addView(body);
        createAndAttachView(id, body);
        windowManager.addView(window, params);
        windows.put(id, window);

        Animation animation = getShowAnimation(id);
        if (animation != null) {
            body.startAnimation(animation);
        }
        if (!foreground) {
            Notification notification = getPersistentNotification(id);
            if (notification != null) {
                startForeground(getClass().getName().hashCode(), notification);
                foreground = true;
            }
        }
    }

    private void closeWindow(int id) {
        final Window window = windows.get(id);
        if (window == null) {
            return;
        }
        windows.remove(id);
        long delay = 0;
        Animation animation = getCloseAnimation(id);
        if (animation != null) {
            window.getChildAt(0).startAnimation(animation);
            delay = animation.getDuration();
        }
        // removed after the animation
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (window.isAttachedToWindow()) {
                    windowManager.removeView(window);
                }
            }
        }, delay);
    }

    /**
     * Layout parameters of a window: an overlay of the given size at the given position from the
     * screen's top left corner, never smaller than the given minimum size, and not focusable.
     */
    public static class StandOutLayoutParams extends WindowManager.LayoutParams {

        public final int minWidth;
        public final int minHeight;

        /**
         * @param id the window's id
         */
        public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos, int minWidth, int minHeight) {
            super(w, h, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            this.gravity = Gravity.TOP | Gravity.LEFT;
            this.x = xpos;
            this.y = ypos;
            this.minWidth = minWidth;
            this.minHeight = minHeight;
        }
    }
}
