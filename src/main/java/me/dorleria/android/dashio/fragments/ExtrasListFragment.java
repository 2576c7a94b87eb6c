/*
 * Shows a fixed list of extras under a header, and turns a click into a request to post an idea
 * through UserVoice. The loader's background work builds two entries while the fragment is
 * attached and an empty list otherwise. A click first checks for network access and, when there is
 * none, stops with a snackbar instead of launching.
 */
package me.dorleria.android.dashio.fragments;

import android.app.Activity;
import android.content.Loader;
import android.os.Bundle;
import android.os.OperationCanceledException;
import android.view.View;
import android.widget.ListView;

import com.uservoice.uservoicesdk.UserVoice;
import com.williammora.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.adapter.ExtrasEntry;
import me.dorleria.android.dashio.adapter.ExtrasListAdapter;
import me.dorleria.android.dashio.gui.DashioItemListFragment;
import me.dorleria.android.dashio.ui.ThrowableLoader;
import me.dorleria.android.dashio.utils.AnalyticsUtils;
import me.dorleria.android.dashio.utils.NetworkUtils;

public class ExtrasListFragment extends DashioItemListFragment<ExtrasEntry> {
    /** Log tag. */
    private static final String LOG_TAG = "dashio: " + ExtrasListFragment.class.getSimpleName();
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        
        super.onActivityCreated(savedInstanceState);
    }
    
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onClick(final View view) {
        
        // A detached fragment has no activity to check the network or launch from, so the click is
        // then ignored.
        if (getActivity() != null) {
            if (! (new NetworkUtils(getActivity())).hasNetworkAccess()) {
                Snackbar.with(getActivity()).text(String.format("Network access required")).show(getActivity());
                
                return;
            }
            
            // The event is logged only after the network check passes, so refused clicks are never
            // counted.
            AnalyticsUtils.logEvent(getClass().getSimpleName(), "launchPostIdea()");
            UserVoice.launchPostIdea(getActivity());
        }
    }
    
    @Override
    public Loader<List<ExtrasEntry>> onCreateLoader(int id, final Bundle args) {
        
        // Captures the list reference held when the loader is created; a cancelled load returns
        // this same reference instead of new data.
        final List<ExtrasEntry> initialItems = items;
        return new ThrowableLoader<List<ExtrasEntry>>(getActivity(), items) {
            
            @Override
            public List<ExtrasEntry> loadData() throws Exception {
                
                List<ExtrasEntry> latest = null;
                try {
                    
                    // Build the fixed list of extras
                    if (getActivity() != null) {
                        
                        // Entries are only built while the fragment is attached. They are added in
                        // this order, export and then statistics.
                        latest = new ArrayList<ExtrasEntry>();
                        latest.add(new ExtrasEntry(ExtrasEntry.EXTRAS_TYPE_EXPORT));
                        latest.add(new ExtrasEntry(ExtrasEntry.EXTRAS_TYPE_STATISTICS));
                    }
                    // Fall back to an empty list
                    if (latest == null) {
                        // Collections.emptyList() is immutable, so whatever receives the result
                        // must not add to it.
                        latest = Collections.emptyList();
                    }
                } catch (OperationCanceledException e) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // Cancellation closes the hosting activity as well as falling back to the
                        // captured list.
                        activity.finish();
                    }
                    latest = initialItems;
                }
                
                return latest;
            }
        };
    }
    
    @Override
    protected void configureList(Activity activity, ListView listView) {
        
        super.configureList(activity, listView);
        // A zero divider height draws the rows with no separating lines.
        listView.setFastScrollEnabled(true);
        listView.setDividerHeight(0);
        
        // The header is inflated with no parent view, so layout params from the list are not
        // applied to its root.
        getListAdapter().addHeader(activity.getLayoutInflater().inflate(R.layout.extras_list_header, null));
    }
    
    @Override
    protected ExtrasListAdapter createAdapter(List<ExtrasEntry> items) {
        
        return new ExtrasListAdapter(getActivity(), 0);
    }
}
