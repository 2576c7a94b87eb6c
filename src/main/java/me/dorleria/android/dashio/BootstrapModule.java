package me.dorleria.android.dashio;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import me.dorleria.android.dashio.activity.expenses.CardExpenseEditActivity;
import me.dorleria.android.dashio.activity.fillups.CardFillupEditActivity;
import me.dorleria.android.dashio.activity.trips.CardTripEditActivity;
import me.dorleria.android.dashio.gui.GarageFragment;
import me.dorleria.android.dashio.service.sensors.BackgroundSensorService;
import me.dorleria.android.dashio.ui.MainActivity;
import me.dorleria.android.dashio.ui.NavigationDrawerFragment;
import me.dorleria.android.dashio.utils.DatabaseUtils;

/**
 * Lists the classes Injector.inject is called on and provides the event bus.
 */
@Module(
        complete = false,
        injects = {
                BootstrapApplication.class,
                DatabaseUtils.class,
                GarageFragment.class,
                MainActivity.class,
                NavigationDrawerFragment.class,
                CardFillupEditActivity.class,
                CardExpenseEditActivity.class,
                CardTripEditActivity.class,
                BackgroundSensorService.class
        }
)
public class BootstrapModule {

    /**
     * One bus for the whole app. Entries are stored, and events posted, from background threads
     * too, so the bus accepts posts from any thread.
     */
    @Provides
    @Singleton
    Bus provideOttoBus() {
        return new Bus(ThreadEnforcer.ANY);
    }
}
