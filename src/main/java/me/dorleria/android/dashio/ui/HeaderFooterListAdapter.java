package me.dorleria.android.dashio.ui;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ListView.FixedViewInfo;

import java.util.ArrayList;

/**
 * List adapter that shows header views above the rows of a wrapped adapter. Headers may be added
 * after the adapter is set on the list.
 *
 * @param <E> type of the wrapped adapter
 */
public class HeaderFooterListAdapter<E extends BaseAdapter> extends HeaderViewListAdapter {

    private final ListView list;

    private final ArrayList<FixedViewInfo> headers;

    private final E wrapped;

    /**
     * Create header footer adapter
     *
     * @param view list the adapter is set on
     * @param adapter adapter to wrap
     */
    public HeaderFooterListAdapter(ListView view, E adapter) {
        this(new ArrayList<FixedViewInfo>(), view, adapter);
    }

    private HeaderFooterListAdapter(ArrayList<FixedViewInfo> headers, ListView view, E adapter) {
        super(headers, new ArrayList<FixedViewInfo>(), adapter);

        this.headers = headers;
        this.list = view;
        this.wrapped = adapter;
    }

    /**
     * Add a selectable header view without data, as ListView.addHeaderView(View) does. The wrapped
     * adapter is notified so the list picks up the new row.
     *
     * @param view header view
     * @return this adapter
     */
    public HeaderFooterListAdapter<E> addHeader(View view) {
        FixedViewInfo info = list.new FixedViewInfo();
        info.view = view;
        info.data = null;
        info.isSelectable = true;
        headers.add(info);

        wrapped.notifyDataSetChanged();
        return this;
    }

    @Override
    public E getWrappedAdapter() {
        return wrapped;
    }
}
