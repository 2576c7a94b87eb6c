/*
 * Dagger binding that builds BackgroundSensorService and fills its eventBus field. attach must run
 * first so the Bus binding is resolved before get or injectMembers read it. get constructs the
 * service with its no-argument constructor and then injects its members.
 */
package me.dorleria.android.dashio.service.sensors;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from the {@link BackgroundSensorService} to its members.
 *
 */
public final class BackgroundSensorService$$InjectAdapter extends Binding<BackgroundSensorService> implements Provider<BackgroundSensorService>, MembersInjector<BackgroundSensorService> {
  private Binding<Bus> eventBus;

  public BackgroundSensorService$$InjectAdapter() {
    super("me.dorleria.android.dashio.service.sensors.BackgroundSensorService", "members/me.dorleria.android.dashio.service.sensors.BackgroundSensorService", false, BackgroundSensorService.class);
  }

  @Override
  public void attach(Linker linker) {
    eventBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", BackgroundSensorService.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the Bus is reported, as a members-injection dependency, because construction itself
    // needs nothing.
    injectMembersBindings.add(eventBus);
  }

  @Override
  public BackgroundSensorService get() {
    BackgroundSensorService result = new BackgroundSensorService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BackgroundSensorService object) {
    object.eventBus = eventBus.get();
  }

}
