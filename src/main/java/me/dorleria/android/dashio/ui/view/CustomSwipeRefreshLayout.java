/*
 * Swipe-to-refresh container whose pull gesture depends on the scroll position of an embedded
 * list. setViews finds the list and header under a parent view. canChildScrollUp then reads that
 * list each time the layout asks whether the child can still scroll.
 */
package me.dorleria.android.dashio.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.flaviofaria.kenburnsview.KenBurnsView;

import me.dorleria.android.dashio.R;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    private static final String LOG_TAG = "hanx: " + CustomSwipeRefreshLayout.class.getSimpleName();
    private View parentView;
    private ListView listView;
    private ImageView listHeaderView;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * The list id must resolve to a ListView and the header id to a KenBurnsView, or the casts
     * throw ClassCastException.
     */
    public void setViews(View parentView, int listId, int listHeaderId) {
        this.parentView = parentView;
        listView = (ListView) parentView.findViewById(listId);
        listHeaderView = (KenBurnsView) parentView.findViewById(listHeaderId);
    }

    /**
     * setViews must run first, because listView and parentView are only set there. Refresh is
     * offered only while the list shows its first item whole at the top.
     */
    @Override
    public boolean canChildScrollUp() {
        if (null == listHeaderView) {
            listHeaderView = (ImageView) parentView.findViewById(R.id.list_header_image);
        }
        // Example: first visible position 0 and first child top 8 with top padding 8 gives false,
        // so a pull refreshes; a child top of -20 gives true.
        return listView.getFirstVisiblePosition() != 0
                || (listView.getChildCount() > 0 && listView.getChildAt(0).getTop() < listView.getPaddingTop());
    }
}
