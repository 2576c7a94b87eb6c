package wei.mark.standout.ui;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.StandOutWindow.StandOutLayoutParams;
import wei.mark.standout.constants.StandOutFlags;

/**
 * Stand-in: part of the {@link StandOutWindow} stand-in: one floating window, holding the frame
 * its service fills. It handles the touch behaviour its service's flags ask for: with
 * FLAG_BODY_MOVE_ENABLE a drag (past the touch slop, so taps still reach the content) moves the
 * window and is reported to {@link StandOutWindow#onMove}; with FLAG_WINDOW_BRING_TO_FRONT_ON_TAP
 * a tap re-adds it on top; with FLAG_WINDOW_EDGE_LIMITS_ENABLE its position is kept on the screen.
 */
public class Window extends FrameLayout {

    /** Screen positions of the current touch: where it went down and where it was last. */
    public final TouchInfo touchInfo = new TouchInfo();

    private final StandOutWindow window;
    private final int id;
    private final int flags;
    private final int touchSlop;

    public Window(StandOutWindow context, int id) {
        super(context);
        this.window = context;
        this.id = id;
        this.flags = context.getFlags(id);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public StandOutLayoutParams getLayoutParams() {
        return (StandOutLayoutParams) super.getLayoutParams();
    }

    /**
     * Starts a change of the window's position or size; {@link Editor#commit()} applies it.
     */
    public Editor edit() {
        return new Editor();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchInfo.firstX = touchInfo.lastX = (int) event.getRawX();
            touchInfo.firstY = touchInfo.lastY = (int) event.getRawY();
        }
        boolean handled = super.dispatchTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && hasFlag(StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TAP)) {
            // not while the event is being dispatched: re-adding detaches this view
            post(new Runnable() {
                @Override
                public void run() {
                    if (isAttachedToWindow()) {
                        WindowManager windowManager = windowManager();
                        windowManager.removeViewImmediate(Window.this);
                        windowManager.addView(Window.this, getLayoutParams());
                    }
                }
            });
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // a drag is taken from the content once it passes the touch slop
        return hasFlag(StandOutFlags.FLAG_BODY_MOVE_ENABLE)
                && event.getActionMasked() == MotionEvent.ACTION_MOVE
                && (Math.abs(event.getRawX() - touchInfo.firstX) > touchSlop
                        || Math.abs(event.getRawY() - touchInfo.firstY) > touchSlop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasFlag(StandOutFlags.FLAG_BODY_MOVE_ENABLE)) {
            return false;
        }
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            StandOutLayoutParams params = getLayoutParams();
            edit().setPosition(params.x + x - touchInfo.lastX, params.y + y - touchInfo.lastY).commit();
        }
        touchInfo.lastX = x;
        touchInfo.lastY = y;
        window.onMove(id, this, this, event);
        return true;
    }

    private boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    private WindowManager windowManager() {
        return (WindowManager) getContext().getSystemService(android.content.Context.WINDOW_SERVICE);
    }

    /**
     * Screen positions, in pixels, of the current touch.
     */
    public static class TouchInfo {
        public int firstX;
        public int firstY;
        public int lastX;
        public int lastY;
    }

    /**
     * A pending change of the window's position and size.
     */
    public class Editor {

        private int x;
        private int y;
        private int width;
        private int height;

        Editor() {
            StandOutLayoutParams params = getLayoutParams();
            x = params.x;
            y = params.y;
            width = params.width;
            height = params.height;
        }

        /**
         * Moves the window's top left corner to the screen position.
         */
        public Editor setPosition(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        /**
         * Resizes the window, to no less than its minimum size.
         */
        public Editor setSize(int width, int height) {
            StandOutLayoutParams params = getLayoutParams();
            this.width = Math.max(width, params.minWidth);
            this.height = Math.max(height, params.minHeight);
            return this;
        }

        /**
         * Writes the change into the window's layout parameters and, while it is shown, applies
         * it.
         */
        public void commit() {
            StandOutLayoutParams params = getLayoutParams();
            if (hasFlag(StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE)) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                x = Math.max(0, Math.min(x, metrics.widthPixels - Math.max(width, 0)));
                y = Math.max(0, Math.min(y, metrics.heightPixels - Math.max(height, 0)));
            }
            params.x = x;
            params.y = y;
            params.width = width;
            params.height = height;
            if (isAttachedToWindow()) {
                windowManager().updateViewLayout(Window.this, params);
            }
        }
    }
}
