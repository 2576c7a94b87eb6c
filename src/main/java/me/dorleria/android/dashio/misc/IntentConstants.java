/*
 * Shared integer codes: the cache length in days, an intro screen index, result codes,
 * edit/new/none action modes and request codes for trip, expense, vehicle, dashboard, friend and
 * navigation screens. Every code from RESULT_BACK down is distinct, so a result, action or request
 * code never collides with another one.
 */
package me.dorleria.android.dashio.misc;

public class IntentConstants {

    /**
     * 180 days, roughly six months.
     */
    public static final int NUMBER_OF_CACHE_DAYS = 180;

    public static final int SHOW_INTRO_SCREEN_INDEX = 0;

    /**
     * Result codes sit in the 700s with gaps, and the action codes 708 to 710 fall between them.
     */
    public static final int RESULT_BACK = 700;
    public static final int RESULT_DELETE = 702;
    public static final int RESULT_DONE = 703;
    public static final int RESULT_UPDATE = 712;

    /**
     * Action modes share the 700s range with the result codes but use values the results do not.
     */
    public static final int ACTION_EDIT = 708;
    public static final int ACTION_NEW = 709;
    public static final int ACTION_NONE = 710;

    /**
     * Request codes start at 800 and are grouped by screen: trip 800 to 806, expense 809 to 816,
     * vehicle 818 to 821, then dashboard, co-owner and friend.
     */
    public static final int ACTIVITY_TRIP_DEPARTURE_LOCATION = 800;
    public static final int ACTIVITY_TRIP_ARRIVAL_LOCATION = 801;
    public static final int ACTIVITY_TRIP_DEPARTURE_TIME = 802;
    public static final int ACTIVITY_TRIP_ARRIVAL_TIME = 803;
    public static final int ACTIVITY_TRIP_DEPARTURE_ODOMETER = 804;
    public static final int ACTIVITY_TRIP_ARRIVAL_ODOMETER = 805;
    public static final int ACTIVITY_TRIP_MAP_REVIEW = 806;

    public static final int ACTIVITY_EXPENSE_ODOMETER = 809;
    public static final int ACTIVITY_EXPENSE_COST = 810;
    public static final int ACTIVITY_EXPENSE_VOLUME = 811;
    public static final int ACTIVITY_EXPENSE_TIME = 814;
    public static final int ACTIVITY_EXPENSE_NOTE = 815;
    public static final int ACTIVITY_EXPENSE_VENDOR = 816;

    public static final int ACTIVITY_VEHICLE_MAKE = 818;
    public static final int ACTIVITY_VEHICLE_MODEL = 819;
    public static final int ACTIVITY_VEHICLE_YEAR = 820;
    public static final int ACTIVITY_VEHICLE_LICENSE_PLATE = 821;

    public static final int ACTIVITY_DASHBOARD_WINDOW = 822;
    public static final int ACTIVITY_DASHBOARD_WINDOW_DOCKED = 823;
    public static final int ACTIVITY_VEHICLE_COOWNER = 824;
    public static final int ACTIVITY_FRIEND_EDIT = 825;

    public static final int ACTIVITY_GOOGLE_NAVIGATOR = 830;

    /**
     * 799 lies just below the 800 to 830 request-code range, so it cannot match any real request
     * code.
     */
    public static final int ACTIVITY_NONE = 799;

}
