/*
 * Dagger adapter for RootModule: declares no injection targets or static injections, includes
 * AndroidModule and BootstrapModule, and creates the module instance when the graph needs it.
 */
package me.dorleria.android.dashio;

import dagger.internal.ModuleAdapter;

/**
 * A manager of modules and bindings.
 *
 */
@SuppressWarnings("unchecked")
public final class RootModule$$ModuleAdapter extends ModuleAdapter<RootModule> {
  private static final String[] INJECTS = {
  };
  private static final Class<?>[] STATIC_INJECTIONS = {
  };
  private static final Class<?>[] INCLUDES = {
      AndroidModule.class,
      BootstrapModule.class,
  };

  public RootModule$$ModuleAdapter() {
    super(INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override protected RootModule newModule() {
    return new RootModule();
  }
}
