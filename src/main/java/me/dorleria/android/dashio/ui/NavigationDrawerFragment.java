package me.dorleria.android.dashio.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.squareup.otto.Bus;

import javax.inject.Inject;

import me.dorleria.android.dashio.Injector;
import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.events.NavItemSelectedEvent;

/**
 * The navigation list: events, garage, friends, extras and support. A tap posts a
 * NavItemSelectedEvent with the row's position on the bus. On phones setUp hands over the drawer,
 * which is then closed after each tap. On tablets the list is a fixed panel and setUp is not
 * called.
 */
public class NavigationDrawerFragment extends Fragment {

    @Inject
    protected Bus eventBus;

    private DrawerLayout drawerLayout;
    private View fragmentContainerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(getResources().getColor(android.R.color.white));
        // The row order gives the positions MainActivity.onNavigationItemSelected expects.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.one_textview_listrow,
                new String[]{
                        getString(R.string.title_events),
                        getString(R.string.title_garage),
                        getString(R.string.title_friends),
                        getString(R.string.title_extras),
                        getString(R.string.title_support)}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return listView;
    }

    /**
     * Hands over the drawer that holds this fragment's view, so a selection closes it.
     *
     * @param fragmentId   id of this fragment in the activity's layout
     * @param drawerLayout drawer holding it
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        this.fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
    }

    private void selectItem(int position) {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
        eventBus.post(new NavItemSelectedEvent(position));
    }
}
