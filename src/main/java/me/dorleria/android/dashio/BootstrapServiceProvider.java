package me.dorleria.android.dashio;

import android.accounts.AccountsException;
import android.app.Activity;

import java.io.IOException;

import javax.inject.Inject;

import me.dorleria.android.dashio.core.BootstrapService;

/**
 * Stand-in for a sign-in service's provider: there is no remote sign-in, so a service is always
 * available.
 */
public class BootstrapServiceProvider {

    @Inject
    public BootstrapServiceProvider() {
    }

    /**
     * Returns a service for the activity's user.
     */
    public BootstrapService getService(Activity activity) throws IOException, AccountsException {
        return new BootstrapService();
    }
}
