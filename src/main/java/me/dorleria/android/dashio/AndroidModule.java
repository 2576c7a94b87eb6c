package me.dorleria.android.dashio;

import android.app.Application;
import android.content.Context;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the application and its context. BootstrapApplication.getInstance must be set before
 * the graph asks for them.
 */
@Module(
        complete = false,
        library = true
)
public class AndroidModule {

    @Provides
    @Singleton
    Context provideAppContext() {
        return BootstrapApplication.getInstance().getApplicationContext();
    }

    @Provides
    @Singleton
    Application provideApplication() {
        return BootstrapApplication.getInstance();
    }
}
