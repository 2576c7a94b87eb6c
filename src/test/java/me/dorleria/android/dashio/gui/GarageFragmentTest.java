/*
 * Hosts the garage fragment in a bare activity and waits for the added vehicle's row text. It then
 * clicks that row and builds the vehicle screen from the intent the click started, checking the
 * three texts that screen shows.
 */
package me.dorleria.android.dashio.gui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.ui.MainScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The older garage list, shown by a host activity, and the vehicle screen a row opens. */
public class GarageFragmentTest extends MainScreenTestBase {

    @Test
    public void listsTheVehiclesAndOpensOne() throws Exception {
        addVehicle("XYZ789", "Saab", 2015);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GarageFragment garage = new GarageFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, garage).commitNow();
        waitFor(() -> texts(garage.getView()).contains("XYZ789 2015 Saab"));
        assertEquals(3, garage.listView.getCount());

        ListView list = garage.listView;
        // The test does not rely on row order: the added vehicle is taken from child 1 if that row
        // shows it, otherwise child 2. Row 0 is never chosen.
        int row = texts(list.getChildAt(1)).contains("XYZ789 2015 Saab") ? 1 : 2;
        // Position and id are both given as the row index.
        list.performItemClick(list.getChildAt(row), row, row);
        Intent opened = next(host);
        Activity vehicleScreen = Robolectric.buildActivity(GarageActivity.class, opened).setup().get();
        assertEquals(Arrays.asList("Vehicle", "XYZ789 2015 Saab", "0.0 km"),
                texts(vehicleScreen.findViewById(android.R.id.content)));
    }
}
