package me.dorleria.android.dashio;

import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.ModuleAdapter;

import java.util.Map;

import javax.inject.Provider;

/**
 * A manager of modules and bindings.
 *
 */
@SuppressWarnings("unchecked")
public final class BootstrapModule$$ModuleAdapter extends ModuleAdapter<BootstrapModule> {
  private static final String[] INJECTS = {
      "members/me.dorleria.android.dashio.BootstrapApplication",
      "members/me.dorleria.android.dashio.utils.DatabaseUtils",
      "members/me.dorleria.android.dashio.gui.GarageFragment",
      "members/me.dorleria.android.dashio.ui.MainActivity",
      "members/me.dorleria.android.dashio.ui.NavigationDrawerFragment",
      "members/me.dorleria.android.dashio.activity.fillups.CardFillupEditActivity",
      "members/me.dorleria.android.dashio.activity.expenses.CardExpenseEditActivity",
      "members/me.dorleria.android.dashio.activity.trips.CardTripEditActivity",
      "members/me.dorleria.android.dashio.service.sensors.BackgroundSensorService",
  };
  private static final Class<?>[] STATIC_INJECTIONS = {
  };
  private static final Class<?>[] INCLUDES = {
  };

  public BootstrapModule$$ModuleAdapter() {
    // INJECTS must match BootstrapModule's @Module injects. Not complete, not a library.
    super(INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, false);
  }

  @Override protected BootstrapModule newModule() {
    return new BootstrapModule();
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getBindings(Map<String, Binding<?>> map) {
    map.put("com.squareup.otto.Bus", new ProvideOttoBusProvidesAdapter(module));
  }

  /**
   * A {@code Binder<com.squareup.otto.Bus>} implementation which satisfies
   * Dagger's infrastructure requirements including:
   *
   * Being a {@code Provider<com.squareup.otto.Bus>} and handling creation and
   * preparation of object instances.
   */
  public static final class ProvideOttoBusProvidesAdapter extends Binding<Bus>
      implements Provider<Bus> {
    private final BootstrapModule module;

    public ProvideOttoBusProvidesAdapter(BootstrapModule module) {
      super("com.squareup.otto.Bus", null, true, "me.dorleria.android.dashio.BootstrapModule.provideOttoBus()");
      this.module = module;
      setLibrary(false);
    }

    @Override public Bus get() {
      return module.provideOttoBus();
    }
  }
}
