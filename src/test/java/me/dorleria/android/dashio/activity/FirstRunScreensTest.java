/*
 * Drives the first-run screens under Robolectric through their real buttons. HelloActivity turns
 * an e-mail address into the stored user, IntroActivity records that the intro was seen, and
 * FriendsListActivity3 stores a friend for the current user and finishes with result 825. The
 * After method drops the store singletons, so each test starts from an empty store. After each
 * click the tests read DatabaseUtils, PreferencesUtils and AuthUtils directly.
 */
package me.dorleria.android.dashio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;


import me.dorleria.android.dashio.AppSingletons;
import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.friends.FriendsListActivity3;
import me.dorleria.android.dashio.activity.swipeview.IntroActivity;
import me.dorleria.android.dashio.activity.welcome.HelloActivity;
import me.dorleria.android.dashio.datamodel.FriendEntry;
import me.dorleria.android.dashio.utils.AuthUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens MainActivity sends a new user through: the e-mail address, the intro, and adding a
 * friend. Runs under the app's own BootstrapApplication.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetStore() throws Exception {
        AppSingletons.reset();
    }

    /** Types the address and presses the screen's button. */
    private static void submit(Activity activity, String email) {
        ((EditText) activity.findViewById(R.id.email_edit_text)).setText(email);
        // The asserts after a submit run with no looper idling, so the screen must validate and
        // store during the click itself.
        activity.findViewById(R.id.email_button).performClick();
    }

    @Test
    public void helloCreatesTheUserFromTheAddressAndRefusesAnEmptyOne() {
        HelloActivity hello = Robolectric.buildActivity(HelloActivity.class).setup().get();

        // Whitespace-only input counts as missing: a toast appears, the screen stays open, and no
        // user is written.
        submit(hello, "  ");
        assertEquals(context.getString(R.string.missing_email), ShadowToast.getTextOfLatestToast());
        assertFalse(hello.isFinishing());
        assertNull(DatabaseUtils.getInstance(context).getUserEntry());

        submit(hello, "ann@example.com");
        assertTrue(hello.isFinishing());
        // The stored user's id must equal what AuthUtils.getUserId computes for the same address.
        assertEquals(new AuthUtils(context).getUserId("ann@example.com"),
                DatabaseUtils.getInstance(context).getUserEntry().getInternalUniqueId());
    }

    @Test
    public void introDoneMarksTheIntroAsSeen() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        intro.findViewById(R.id.intro_done_button).performClick();

        // A -1 result would mean nothing was written. The button stores 0.
        assertEquals(0, PreferencesUtils.getInt(context, R.string.show_swipe_view_intro_key, -1));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void addFriendStoresTheFriendAndReturns825AndRefusesAMalformedAddress() {
        DatabaseUtils db = DatabaseUtils.getInstance(context);
        // Friends are stored under their owner, so the user must exist before the screen opens.
        String userId = db.createUser("ann@example.com", "u1").getInternalUniqueId();
        FriendsListActivity3 addFriend = Robolectric.buildActivity(FriendsListActivity3.class)
                .setup().get();

        // An address with no domain gets the invalid-address toast, not the missing-address one,
        // and the screen stays open.
        submit(addFriend, "bob@");
        assertEquals(context.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        assertFalse(addFriend.isFinishing());

        submit(addFriend, "bob@example.com");
        assertTrue(addFriend.isFinishing());
        assertEquals(825, shadowOf(addFriend).getResultCode());
        // Reads the owner's friends back. The first entry is the friend just added, keyed by the
        // id AuthUtils derives from the friend's address.
        FriendEntry friend = db.getFriendEntriesFromOwner(userId, 0).get(0);
        assertEquals("bob@example.com", friend.getEmail());
        assertEquals(new AuthUtils(context).getUserId("bob@example.com"), friend.getFriendId());
        // the friend can be given access to the user's vehicles
        assertTrue(db.addCoowner(db.createVehicle(), friend));
    }
}
