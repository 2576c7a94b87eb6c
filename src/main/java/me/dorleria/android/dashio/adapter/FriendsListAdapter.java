/*
 * Fills a list with FriendEntry items. When no recycled view is offered, the activity's layout
 * inflater builds a one_textview_listrow row, and each row's text is then set from the item at its
 * position.
 */
package me.dorleria.android.dashio.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.FriendEntry;

/**
 * Friend rows, each showing the friend's e-mail address.
 */
public class FriendsListAdapter extends ArrayAdapter<FriendEntry> {

    /**
     * Kept for its layout inflater; the superclass receives the activity only as a Context.
     */
    private final Activity activity;

    public FriendsListAdapter(Activity activity, int resource) {
        super(activity, resource);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the root of one_textview_listrow, and any recycled view, to be a
        // TextView; anything else throws ClassCastException here.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) activity.getLayoutInflater().inflate(R.layout.one_textview_listrow,
                    parent, false);
        }
        view.setText(getItem(position).getEmail());
        return view;
    }
}
