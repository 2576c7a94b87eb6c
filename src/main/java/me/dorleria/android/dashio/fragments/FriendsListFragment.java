/*
 * Lists the user's friends from the local database under a header, and opens a screen to add a
 * friend when clicked. Loading reads the friends owned by the stored user. A forced refresh first
 * syncs friends from the backend and then reads the local database again. After each finished
 * load, the stored user's friends are uploaded to the backend in a background task. With no stored
 * user, or when the fragment is detached, the list is empty.
 */
package me.dorleria.android.dashio.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.OperationCanceledException;
import android.view.View;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.friends.FriendsListActivity3;
import me.dorleria.android.dashio.adapter.FriendsListAdapter;
import me.dorleria.android.dashio.datamodel.FriendEntry;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.gui.DashioItemListFragment;
import me.dorleria.android.dashio.misc.IntentConstants;
import me.dorleria.android.dashio.ui.ThrowableLoader;
import me.dorleria.android.dashio.util.SafeAsyncTask;
import me.dorleria.android.dashio.utils.AnalyticsUtils;
import me.dorleria.android.dashio.utils.BackendSyncUtils;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;

public class FriendsListFragment extends DashioItemListFragment<FriendEntry> implements View.OnClickListener {
    /** Log tag. */
    private static final String LOG_TAG = "dashio: " + FriendsListFragment.class.getSimpleName();
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        
        super.onActivityCreated(savedInstanceState);
        setEmptyText(R.string.no_friends);
    }
    
    @Override
    public void setupVehicleMenu() {
        
        // Standard mode removes any list or tab navigation from the action bar while friends are
        // shown.
        getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }
    
    public void addFriend() {
        
        AnalyticsUtils.logEvent(getClass().getSimpleName(), "addFriend()");
        
        Intent intent = new Intent(getActivity(), FriendsListActivity3.class);
        // The request code ACTIVITY_FRIEND_EDIT identifies this launch when its result comes back
        // to the fragment.
        startActivityForResult(intent, IntentConstants.ACTIVITY_FRIEND_EDIT);
    }
    
    @Override
    public void onClick(final View view) {
        
        // Every click this fragment receives adds a friend; the clicked view is not inspected.
        addFriend();
    }
    
    @Override
    public Loader<List<FriendEntry>> onCreateLoader(int id, final Bundle args) {
        
        // Captures the list reference held when the loader is created; a cancelled load returns it
        // unchanged.
        final List<FriendEntry> initialItems = items;
        return new ThrowableLoader<List<FriendEntry>>(getActivity(), items) {
            
            @Override
            public List<FriendEntry> loadData() throws Exception {
                
                List<FriendEntry> latest = null;
                try {
                    
                    // First get local entries
                    if (getActivity() != null) {
                        DatabaseUtils databaseUtils = DatabaseUtils.getInstance(getActivity());
                        
                        CurrentEntryUtils.getCurrentVehicleId(getActivity());
                        
                        // The stored user is the owner of the friends; without one, latest stays
                        // null and becomes the empty list below.
                        UserEntry myUserEntry = databaseUtils.getUserEntry();
                        if (myUserEntry != null) {
                            latest = databaseUtils.getFriendEntriesFromOwner(myUserEntry.getInternalUniqueId(), 0);
                            // Only a forced refresh touches the backend; an ordinary load reads
                            // just the local database.
                            if (isForceRefresh(args)) {
                                BackendSyncUtils backendSyncUtils = new BackendSyncUtils(getActivity());
                                // The return value of this sync is ignored, and the list is read
                                // again from the local database right after it.
                                backendSyncUtils.getFriendEntries(myUserEntry);
                                
                                // Reget these entries now from local db
                                latest = databaseUtils.getFriendEntriesFromOwner(myUserEntry.getInternalUniqueId(), 0);
                            }
                        }
                    }
                    
                    // Fall back to an empty list
                    if (latest == null) {
                        latest = Collections.emptyList();
                    }
                } catch (OperationCanceledException e) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // Cancellation closes the hosting activity and falls back to the captured
                        // list.
                        activity.finish();
                    }
                    latest = initialItems;
                }
                
                return latest;
            }
        };
    }
    
    @Override
    public void onLoadFinished(Loader<List<FriendEntry>> loader, List<FriendEntry> items) {
        
        // The parent handles the loaded items first; the upload below then starts on every
        // finished load, even when the list is empty.
        super.onLoadFinished(loader, items);
        
        Runnable putEntries = new Runnable() {
            
            @Override
            public void run() {
                // The Runnable runs directly on the calling thread and only starts this task; the
                // database read and the upload are done in call().
                new SafeAsyncTask<Boolean>() {
                    
                    @Override
                    public Boolean call() throws Exception {
                        DatabaseUtils databaseUtils = DatabaseUtils.getInstance(getActivity());
                        BackendSyncUtils backendSyncUtils = new BackendSyncUtils(getActivity());
                        // The user entry is read inside the task, and the Boolean from the upload
                        // becomes the task's result.
                        return backendSyncUtils.putFriendEntries(databaseUtils.getUserEntry());
                    }
                    
                    @Override
                    protected void onException(final Exception e) throws RuntimeException {
                        
                        super.onException(e);
                        if (e instanceof android.accounts.OperationCanceledException) {
                        }
                    }
                }.execute();
            }
        };
        
        putEntries.run();
    }
    
    @Override
    protected void configureList(Activity activity, ListView listView) {
        
        super.configureList(activity, listView);
        listView.setFastScrollEnabled(true);
        listView.setDividerHeight(0);
        
        // The header is inflated with no parent view, so layout params from the list are not
        // applied to its root.
        getListAdapter().addHeader(activity.getLayoutInflater().inflate(R.layout.friends_list_header, null));
    }
    
    @Override
    protected FriendsListAdapter createAdapter(List<FriendEntry> items) {
        
        return new FriendsListAdapter(getActivity(), 0);
    }
}
