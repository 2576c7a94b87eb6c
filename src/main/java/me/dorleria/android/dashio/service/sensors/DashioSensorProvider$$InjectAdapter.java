/*
 * Dagger members injector that sets DashioSensorProvider's eventBus from the Bus binding resolved
 * in attach. It passes a null provide key and implements no get, so Dagger cannot construct the
 * class; only an existing instance, such as the singleton, can be injected.
 */
package me.dorleria.android.dashio.service.sensors;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding from the {@link DashioSensorProvider} to its members.
 *
 */
public final class DashioSensorProvider$$InjectAdapter extends Binding<DashioSensorProvider> implements MembersInjector<DashioSensorProvider> {
  private Binding<Bus> eventBus;

  public DashioSensorProvider$$InjectAdapter() {
    super(null, "members/me.dorleria.android.dashio.service.sensors.DashioSensorProvider", false, DashioSensorProvider.class);
  }

  @Override
  public void attach(Linker linker) {
    eventBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", DashioSensorProvider.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(eventBus);
  }

  @Override
  public void injectMembers(DashioSensorProvider object) {
    object.eventBus = eventBus.get();
  }

}
