/*
 * Drives the garage screen of MainActivity and the vehicle editor under Robolectric. Each started
 * activity is built from the intent the previous screen queued, and wizard results are handed back
 * by hand. The editor's rows are addressed by position: 0 plate, 1 make, 2 year, 3 co-owners.
 * tapRow idles the main looper before tapping so the list has rows, and returnResult delivers a
 * wizard's result to the screen that started it, after which the editor's rows show the new value.
 */
package me.dorleria.android.dashio.activity.garage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.wizard.WizardCoownerSelectionActivity;
import me.dorleria.android.dashio.activity.wizard.WizardLicensePlateEditActivity;
import me.dorleria.android.dashio.activity.wizard.WizardVehicleMakeSelectionActivity;
import me.dorleria.android.dashio.activity.wizard.WizardVehicleYearSelectionActivity;
import me.dorleria.android.dashio.datamodel.FriendEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.fragments.GarageListFragment;
import me.dorleria.android.dashio.ui.view.CustomSwipeRefreshLayout;
import me.dorleria.android.dashio.ui.MainScreenTestBase;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The garage (drawer item 1): its list, and VehicleEditActivity with its wizards as the list's
 * floating button opens it.
 */
public class GarageTest extends MainScreenTestBase {

    /** A vehicle of another user that lists this user as co-owner. */
    private VehicleEntry addCoowned() {
        VehicleEntry coowned = addVehicle("ZZ999", "Saab", 2001);
        // The owner is a different user id while this user sits in the co-owner list, which the
        // store reports as permission 2 in the discard test.
        coowned.setOwner("u2");
        coowned.setCoowners(Collections.singletonList(user.getInternalUniqueId()));
        return db.update(coowned);
    }

    private VehicleEditActivity openEditor() throws Exception {
        startMainAndOpen(1);
        // Waiting for the fixture vehicle's row ensures the garage list has loaded before the
        // floating button is pressed.
        waitFor(() -> texts(container()).contains("ABC123 2010 Volvo"));
        main.findViewById(R.id.button_floating_action).performClick();
        Intent intent = next(main);
        // The floating button asks for a new vehicle with 709 and no id, whereas a row tap in
        // openFromGarage asks for 708 with the row's id.
        assertEquals(709, intent.getIntExtra("action", 0));
        return Robolectric.buildActivity(VehicleEditActivity.class, intent).setup().get();
    }

    /** Taps the garage row that shows the text and returns the editor it opens on that vehicle. */
    private VehicleEditActivity openFromGarage(String text, String uniqueId) throws Exception {
        startMainAndOpen(1);
        waitFor(() -> texts(container()).contains(text));
        ListView list = (ListView) container().findViewById(R.id.listView);
        // Every laid-out row whose texts include the wanted text is clicked, with its position
        // passed as both position and id.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        Intent intent = next(main);
        assertEquals(708, intent.getIntExtra("action", 0));
        assertEquals(uniqueId, intent.getStringExtra("uniqueId"));
        return Robolectric.buildActivity(VehicleEditActivity.class, intent).setup().get();
    }

    /** Taps row position of a list screen and returns the screen it starts, set up. */
    private static <T extends Activity> T tapRow(ListActivity screen, int position, Class<T> type) {
        // Idling runs the posted layout work so that getChildAt finds rows.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.getListView();
        list.performItemClick(list.getChildAt(position), position, position);
        Intent intent = next(screen);
        // A tap that queues no intent gives null; the selection wizards are tapped this way below,
        // with Activity.class, only to pick a row.
        return intent == null ? null : Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the wizard's result back to the screen that started it. */
    private static void returnResult(Activity caller, Activity wizard) {
        // The wizard's own start intent is passed as the request, followed by its result code and
        // result intent, which receiveResult matches against the caller's started-for-result
        // records.
        shadowOf(caller).receiveResult(wizard.getIntent(), shadowOf(wizard).getResultCode(),
                shadowOf(wizard).getResultIntent());
    }

    private void enterPlate(VehicleEditActivity edit, String plate) {
        WizardLicensePlateEditActivity wizard = tapRow(edit, 0, WizardLicensePlateEditActivity.class);
        ((EditText) wizard.findViewById(R.id.edit_text)).setText(plate);
        shadowOf(wizard).clickMenuItem(R.id.menu_navigation_accept);
        returnResult(edit, wizard);
    }

    private String row(VehicleEditActivity edit, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) edit.getListView().getChildAt(position)
                .findViewById(R.id.listrow_text)).getText().toString();
    }

    @Test
    public void addsAVehicleThroughTheWizardsAndListsIt() throws Exception {
        addCoowned();
        VehicleEditActivity edit = openEditor();

        shadowOf(edit).clickMenuItem(R.id.menu_navigation_accept);
        // Accept with no plate keeps the editor open and shows the missing-plate toast.
        assertEquals(context.getString(R.string.missing_license_plate), ShadowToast.getTextOfLatestToast());
        enterPlate(edit, "abc123");
        // Lower-case abc123 and an empty plate both leave the plate row at -, while XYZ789 below
        // is taken.
        assertEquals("-", row(edit, 0));
        enterPlate(edit, "");
        assertEquals("-", row(edit, 0));
        enterPlate(edit, "XYZ789");
        shadowOf(edit).clickMenuItem(R.id.menu_navigation_accept);
        // With a plate but no make, accept is refused again and the editor stays open.
        assertEquals(context.getString(R.string.missing_make), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        WizardVehicleMakeSelectionActivity makes = tapRow(edit, 1, WizardVehicleMakeSelectionActivity.class);
        // The make's name is read off the third row before it is tapped, so the expected value
        // needs no fixed list.
        String make = texts(makes.getListView().getChildAt(2)).get(0);
        tapRow(makes, 2, Activity.class);
        returnResult(edit, makes);
        WizardVehicleYearSelectionActivity years = tapRow(edit, 2, WizardVehicleYearSelectionActivity.class);
        tapRow(years, 3, Activity.class);
        returnResult(edit, years);
        // The year list's row at position 3 stands for two years before the current calendar year.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 2;
        assertEquals(Arrays.asList("XYZ789", make, "" + year), Arrays.asList(row(edit, 0), row(edit, 1), row(edit, 2)));

        shadowOf(edit).clickMenuItem(R.id.menu_navigation_accept);
        assertTrue(edit.isFinishing());
        // The saved vehicle becomes the current vehicle, and that id is how it is found in the
        // store.
        VehicleEntry stored = db.getVehicleEntryFromId(CurrentEntryUtils.getCurrentVehicleId(context));
        assertEquals("XYZ789 " + year + " " + make,
                stored.getLicensePlate() + " " + stored.getYear() + " " + stored.getMake());
        // Pausing and resuming main makes the garage reload, so the new vehicle and the co-owned
        // one are listed together.
        mainController.pause().resume();
        waitFor(() -> texts(container()).contains("XYZ789 " + year + " " + make));
        assertTrue(texts(container()).contains("ZZ999 2001 Saab"));
    }

    private VehicleEditActivity edit(int action, String uniqueId) {
        Intent intent = new Intent(context, VehicleEditActivity.class).putExtra("action", action)
                .putExtra("uniqueId", uniqueId);
        return Robolectric.buildActivity(VehicleEditActivity.class, intent).setup().get();
    }

    @Test
    // Its own instrumented packages give this test a new sandbox, so the editor's class starts
    // as in a new process, where no editor has run yet.
    @Config(instrumentedPackages = "me.dorleria.android.dashio.activity.garage")
    public void aResumedEditorTakesTheLastActionAgain() {
        // Action 710 on the fixture vehicle titles the editor with its plate, both in a fresh
        // class state and after another editor has run with 708.
        assertEquals("ABC123", edit(710, vehicle.getInternalUniqueId()).getTitle().toString());
        edit(708, vehicle.getInternalUniqueId());

        assertEquals("ABC123", edit(710, vehicle.getInternalUniqueId()).getTitle().toString());
    }

    @Test
    public void withoutAStoredUserTheGarageShowsNoVehicles() throws Exception {
        startMainAndOpen(1);
        waitFor(() -> texts(container()).contains("ABC123 2010 Volvo"));
        // The user is deleted after the list has loaded; the refresh then shows the empty message
        // and no toast.
        db.delete(db.getUserEntry());

        ((GarageListFragment) main.getFragmentManager().findFragmentById(R.id.container)).refresh();
        waitFor(() -> texts(container()).contains(context.getString(R.string.no_vehicles)));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPullOnTheListScrolledIntoItsFirstRowScrollsItBackInsteadOfRefreshing() throws Exception {
        for (int i = 0; i < 8; i++) {
            addVehicle("XY" + i, "Saab", 2000 + i);
        }
        startMainAndOpen(1);
        CustomSwipeRefreshLayout swipe = (CustomSwipeRefreshLayout) container().findViewById(R.id.swipe_container);
        ListView list = (ListView) container().findViewById(R.id.listView);
        // Eight added vehicles join the fixture one, and the wait is for more than nine list items
        // and at least one laid-out row.
        waitFor(() -> list.getCount() > 9 && list.getChildCount() > 0);
        // With the first row fully at the top, the list cannot scroll up, so a pull refreshes.
        assertFalse(swipe.canChildScrollUp());

        // Moving row 0 up by 40 px keeps it first visible but partly hidden, and the layout then
        // reports that the child can scroll up, so a pull scrolls it back.
        list.setSelectionFromTop(0, -40);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getFirstVisiblePosition());
        assertTrue(swipe.canChildScrollUp());
    }

    private void selectCoowners(VehicleEditActivity edit, boolean bob, boolean carl) {
        WizardCoownerSelectionActivity wizard = tapRow(edit, 3, WizardCoownerSelectionActivity.class);
        ListView list = wizard.getListView();
        // Both friends are offered whatever their connection type; the access rule is applied on
        // accept.
        assertEquals(Arrays.asList("bob@example.com", "carl@example.com"), texts(list));
        list.setItemChecked(0, bob);
        list.setItemChecked(1, carl);
        shadowOf(wizard).clickMenuItem(R.id.menu_navigation_accept);
        returnResult(edit, wizard);
    }

    @Test
    public void onlyAFriendWithCoownerAccessBecomesCoownerAndEachChangeIsStored() {
        db.createFriend(user, FriendEntry.CONNECTION_TYPE_COOWNER, "bob@example.com", "u2");
        db.createFriend(user, FriendEntry.CONNECTION_TYPE_FRIEND, "carl@example.com", "u3");
        VehicleEditActivity edit = edit(708, vehicle.getInternalUniqueId());

        selectCoowners(edit, true, true);
        // Though both were checked, only bob, the co-owner-type friend, gets a toast and is stored
        // as u2, and carl's friend-type link is dropped.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("bob@example.com can now access ABC123 2010 Volvo", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("u2"),
                db.getVehicleEntryFromId(vehicle.getInternalUniqueId()).getCoowners());
        assertEquals("bob@example.com", row(edit, 3));

        // Unchecking both removes bob again and leaves the co-owner list empty.
        selectCoowners(edit, false, false);
        assertEquals("bob@example.com can no longer access ABC123 2010 Volvo", ShadowToast.getTextOfLatestToast());
        assertTrue(db.getVehicleEntryFromId(vehicle.getInternalUniqueId()).getCoowners().isEmpty());
    }

    private static void confirm() {
        // Presses the positive button of the newest alert dialog, then idles the looper so that
        // the work of its click handler completes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void discardDeletesAnOwnedVehicleAndLeavesACoownedOne() throws Exception {
        VehicleEditActivity owned = edit(709, null);
        shadowOf(owned).clickMenuItem(R.id.menu_content_discard);
        confirm();
        assertTrue(owned.isFinishing());
        // Discarding the new vehicle leaves only the fixture one for this owner.
        assertEquals(1, db.getVehicleEntriesFromOwner(user.getInternalUniqueId(), 0).size());

        VehicleEntry coowned = addCoowned();
        assertEquals(2, db.getVehiclePermission(coowned, user));
        VehicleEditActivity shared = openFromGarage("ZZ999 2001 Saab", coowned.getInternalUniqueId());
        // The co-owned editor lists 3 rows, one fewer than the owner's editor, whose row 3 holds
        // the co-owners.
        assertEquals(3, shared.getListView().getCount());
        shadowOf(shared).clickMenuItem(R.id.menu_content_discard);
        confirm();
        assertTrue(shared.isFinishing());
        coowned = db.getVehicleEntryFromId(coowned.getInternalUniqueId());
        // Discard on a co-owned vehicle drops this user's permission to 0 but keeps the vehicle
        // and its plate.
        assertEquals(0, db.getVehiclePermission(coowned, user));
        assertEquals("ZZ999", coowned.getLicensePlate());
    }
}
