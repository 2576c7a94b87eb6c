/*
 * Keeps an AccountManager given at construction and gives callers an auth key for an activity.
 */
package me.dorleria.android.dashio.authenticator;

import android.accounts.AccountManager;
import android.accounts.AccountsException;
import android.app.Activity;

import java.io.IOException;

/**
 * This class provides the api-key for users.
 *
 */
public class ApiKeyProvider {
    private AccountManager accountManager;

    public ApiKeyProvider(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    /**
     * Returns the same constant for every activity without consulting accountManager.
     */
    public String getAuthKey(Activity activity) throws AccountsException, IOException {
        return "foo";
    }
}
