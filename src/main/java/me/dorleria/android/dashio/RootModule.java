package me.dorleria.android.dashio;

import dagger.Module;

/**
 * Root application module for Injector.
 */
@Module(
        includes = {
                AndroidModule.class,
                BootstrapModule.class
        }
)
public class RootModule {
}
