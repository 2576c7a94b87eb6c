package me.dorleria.android.dashio.utils;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DatabaseUtils$$InjectAdapter extends Binding<DatabaseUtils> implements MembersInjector<DatabaseUtils> {
  private Binding<Bus> eventBus;

  public DatabaseUtils$$InjectAdapter() {
    super(null, "members/me.dorleria.android.dashio.utils.DatabaseUtils", false, me.dorleria.android.dashio.utils.DatabaseUtils.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // The Bus binding is requested on behalf of DatabaseUtils, so a missing binding is reported
    // against it.
    eventBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", me.dorleria.android.dashio.utils.DatabaseUtils.class);
  }

  /**
   * Returns the binding's transitive dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(eventBus);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying their dependencies.
   */
  @Override
  public void injectMembers(DatabaseUtils object) {
    // Sets the field directly, so eventBus must not be private.
    object.eventBus = eventBus.get();
  }

}
