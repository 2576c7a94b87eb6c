/*
 * Runs the list's lifecycle in a fixed order. onViewCreated finds the ListView and empty view,
 * routes clicks to onListItemClick and calls configureList, which installs the subclass's
 * createAdapter result. onActivityCreated then starts the loader, and onLoadFinished swaps the
 * loaded items into that adapter and toggles which view is visible. The items field is the state
 * these steps share.
 */
package me.dorleria.android.dashio.gui;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.devspark.robototextview.widget.RobotoTextView;
import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.github.kevinsawicki.wishlist.Toaster;
import com.github.kevinsawicki.wishlist.ViewUtils;

import java.util.Collections;
import java.util.List;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.authenticator.LogoutService;
import me.dorleria.android.dashio.ui.HeaderFooterListAdapter;
import me.dorleria.android.dashio.ui.ThrowableLoader;

/**
 * Base list fragment whose rows come from a SingleTypeAdapter wrapped in a
 * HeaderFooterListAdapter. It loads a List<E> through loader id 0 and shows either the list or an
 * empty view.
 */
public abstract class CardItemListFragment<E> extends Fragment
        implements LoaderManager.LoaderCallbacks<List<E>> {

    /**
     * Starts as the immutable empty list, so createAdapter and the visibility checks never see
     * null before the first load.
     */
    protected List<E> items = Collections.emptyList();

    protected ListView listView;

    protected LinearLayout emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dashio_item_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CardItemListFragment.this.onListItemClick((ListView) parent, view, position, id);
            }
        });
        emptyView = (LinearLayout) view.findViewById(R.id.emptyView);
        // Must follow the emptyView lookup, since setEmptyText does nothing while emptyView is
        // null.
        setEmptyText(R.string.nothing_found);

        configureList(getActivity(), listView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the adapter exists before onLoadFinished calls
        // getListAdapter(). initLoader reuses an existing loader 0 and redelivers its last result
        // on recreation.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDestroyView() {
        // Cleared so the fragment holds no views between onDestroyView and a new onCreateView;
        // getListAdapter returns null meanwhile.
        emptyView = null;
        listView = null;
        super.onDestroyView();
    }

    /**
     * Sets the wrapping adapter. Overrides must call super before using getListAdapter().
     */
    protected void configureList(Activity activity, ListView listView) {
        // Built on the current items, which are empty before the first load; onLoadFinished later
        // replaces them through getWrappedAdapter().
        listView.setAdapter(new HeaderFooterListAdapter<SingleTypeAdapter<E>>(listView,
                createAdapter(items)));
    }

    protected abstract LogoutService getLogoutService();

    protected abstract SingleTypeAdapter<E> createAdapter(List<E> items);

    @SuppressWarnings("unchecked")
    protected HeaderFooterListAdapter<SingleTypeAdapter<E>> getListAdapter() {
        return listView != null ? (HeaderFooterListAdapter<SingleTypeAdapter<E>>) listView.getAdapter() : null;
    }

    protected int getErrorMessage(Exception exception) {
        return R.string.error_loading;
    }

    @Override
    public void onLoadFinished(Loader<List<E>> loader, List<E> items) {
        // On error the previous items stay shown.
        Exception exception = loader instanceof ThrowableLoader
                ? ((ThrowableLoader<List<E>>) loader).clearException() : null;
        if (exception != null) {
            Toaster.showLong(getActivity(), getErrorMessage(exception));
        } else {
            this.items = items;
            getListAdapter().getWrappedAdapter().setItems(items);
        }
        // Visibility follows this.items, not the argument, so after an error the screen reflects
        // the items kept from before. For example, a failed first load keeps the empty list and
        // shows emptyView.
        ViewUtils.setGone(listView, this.items.isEmpty());
        ViewUtils.setGone(emptyView, !this.items.isEmpty());
    }

    @Override
    public void onLoaderReset(Loader<List<E>> loader) {
    }

    /**
     * Called when a list row, header included, is clicked.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    protected CardItemListFragment<E> setEmptyText(int resId) {
        // Before onViewCreated or after onDestroyView the text is not set, but this is still
        // returned for chaining.
        if (emptyView != null) {
            ((RobotoTextView) emptyView.findViewById(R.id.empty_info_text)).setText(resId);
        }
        return this;
    }
}
