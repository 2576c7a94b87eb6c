/*
 * Hands the account framework a binder for the authenticator: onBind answers only intents whose
 * action is the AccountAuthenticator action and returns null for any other intent, building one
 * BootstrapAccountAuthenticator on first use and keeping it in a static field.
 */
package me.dorleria.android.dashio.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AccountAuthenticatorService extends Service {
    private static BootstrapAccountAuthenticator authenticator = null;

    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        if (intent != null && "android.accounts.AccountAuthenticator".equals(intent.getAction()))
            ret = getAuthenticator().getIBinder();
        return ret;
    }

    private BootstrapAccountAuthenticator getAuthenticator() {
        if (authenticator == null)
            authenticator = new BootstrapAccountAuthenticator(this);
        return authenticator;
    }
}
