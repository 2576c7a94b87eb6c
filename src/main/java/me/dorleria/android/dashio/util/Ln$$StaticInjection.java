/*
 * Dagger static injection for Ln. attach must run first to fetch bindings for the config and
 * printer types. inject then overwrites Ln's static config and print fields with the instances
 * those bindings supply.
 */
package me.dorleria.android.dashio.util;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class Ln$$StaticInjection extends StaticInjection {
  private Binding<Ln.BaseConfig> config;
  private Binding<Ln.Print> print;

  @Override public void attach(Linker linker) {
    config = (Binding<Ln.BaseConfig>) linker.requestBinding("me.dorleria.android.dashio.util.Ln$BaseConfig", Ln.class);
    print = (Binding<Ln.Print>) linker.requestBinding("me.dorleria.android.dashio.util.Ln$Print", Ln.class);
  }

  @Override public void inject() {
    Ln.config = config.get();
    Ln.print = print.get();
  }
}
