/*
 * Drives the friends screen of the main activity, which starts the add-friend screen for result.
 * Each addition clicks the floating button and checks the request code of the activity it starts.
 * It then builds that activity from the same intent, types an address and submits it. When the add
 * screen finishes, its result goes back to main. Pausing and resuming main is what the test waits
 * on for the list to show the new friend.
 */
package me.dorleria.android.dashio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.friends.FriendsListActivity3;
import me.dorleria.android.dashio.ui.MainScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Friends (drawer item 2): the add-friend screen its floating button opens, and the list after it. */
public class FriendsListTest extends MainScreenTestBase {

    /**
     * Returns the add screen even when it stays open, so callers can check isFinishing or its
     * result code. The first click is on main, so main must already be showing the friends item.
     */
    private FriendsListActivity3 addFriend(String email) {
        main.findViewById(R.id.button_floating_action).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(825, started.requestCode);
        FriendsListActivity3 add = Robolectric.buildActivity(FriendsListActivity3.class, started.intent)
                .setup().get();
        ((EditText) add.findViewById(R.id.email_edit_text)).setText(email);
        add.findViewById(R.id.email_button).performClick();
        // A blank address keeps the screen open with a toast, so only a finished screen has a
        // result to pass back to main.
        if (add.isFinishing()) {
            shadowOf(main).receiveResult(started.intent, shadowOf(add).getResultCode(), null);
        }
        return add;
    }

    @Test
    public void addedFriendsAreListed() throws Exception {
        startMainAndOpen(2);
        waitFor(() -> texts(container()).contains(context.getString(R.string.no_friends)));

        assertFalse(addFriend(" ").isFinishing());
        assertEquals(context.getString(R.string.missing_email), ShadowToast.getTextOfLatestToast());
        assertEquals(825, shadowOf(addFriend("bob@example.com")).getResultCode());
        // The list is awaited after a pause and resume of main; waitFor polls until the new
        // address is among the container's texts.
        mainController.pause().resume();
        waitFor(() -> texts(container()).contains("bob@example.com"));
        assertTrue(addFriend("carl@example.com").isFinishing());
        mainController.pause().resume();
        waitFor(() -> texts(container()).contains("carl@example.com"));
        // Only the two valid addresses were stored; the blank one added no entry.
        assertEquals(2, db.getFriendEntriesFromOwner(user.getInternalUniqueId(), 0).size());
    }
}
