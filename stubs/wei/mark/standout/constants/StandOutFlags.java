package wei.mark.standout.constants;

/**
 * Stand-in: part of the {@link wei.mark.standout.StandOutWindow} stand-in: bits a window's
 * {@link wei.mark.standout.StandOutWindow#getFlags(int)} combines.
 */
public final class StandOutFlags {

    /** Dragging anywhere on the window moves it. */
    public static final int FLAG_BODY_MOVE_ENABLE = 1;

    /** No focus indicator is drawn; this stand-in draws none in any case. */
    public static final int FLAG_WINDOW_FOCUS_INDICATOR_DISABLE = 1 << 1;

    /** A tap on the window puts it in front of the other windows. */
    public static final int FLAG_WINDOW_BRING_TO_FRONT_ON_TAP = 1 << 2;

    /** The window's position is kept so that the whole window stays on the screen. */
    public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 3;

    private StandOutFlags() {
    }
}
