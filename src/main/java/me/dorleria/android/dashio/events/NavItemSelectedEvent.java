package me.dorleria.android.dashio.events;

/**
 * Posted on the bus when a navigation drawer row is selected.
 */
public class NavItemSelectedEvent {

    private final int itemPosition;

    public NavItemSelectedEvent(int position) {
        this.itemPosition = position;
    }

    public int getItemPosition() {
        return itemPosition;
    }
}
