package me.dorleria.android.dashio.ui;

import android.app.Activity;
import android.os.Bundle;

import com.squareup.otto.Bus;

import javax.inject.Inject;

import me.dorleria.android.dashio.Injector;

/**
 * Base activity that injects itself and receives bus events while it is resumed. Subclasses must
 * be listed in a module's injects.
 */
public abstract class BootstrapFragmentActivity extends Activity {

    @Inject
    protected Bus eventBus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injected before the subclass continues its onCreate, so its fields are set there.
        Injector.inject(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        eventBus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        eventBus.unregister(this);
    }
}
