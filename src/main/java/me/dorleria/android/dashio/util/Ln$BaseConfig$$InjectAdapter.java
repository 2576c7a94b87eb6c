/*
 * Dagger binding that builds Ln.BaseConfig through its Application constructor. attach resolves
 * the Application binding, and getDependencies reports it as the one dependency get needs. Every
 * get call constructs a fresh BaseConfig from that Application.
 */
package me.dorleria.android.dashio.util;

import android.app.Application;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class Ln$BaseConfig$$InjectAdapter extends Binding<Ln.BaseConfig> implements Provider<Ln.BaseConfig> {
  private Binding<Application> context;

  public Ln$BaseConfig$$InjectAdapter() {
    super("me.dorleria.android.dashio.util.Ln$BaseConfig", "members/me.dorleria.android.dashio.util.Ln$BaseConfig", false, Ln.BaseConfig.class);
  }

  @Override public void attach(Linker linker) {
    context = (Binding<Application>) linker.requestBinding("android.app.Application", Ln.BaseConfig.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  /**
   * Needs attach to have run, since context is null until then.
   */
  @Override public Ln.BaseConfig get() {
    Ln.BaseConfig result = new Ln.BaseConfig(context.get());
    return result;
  }
}
