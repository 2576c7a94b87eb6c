package me.dorleria.android.dashio.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;

import me.dorleria.android.dashio.core.Constants;

/**
 * Stand-in for the account authenticator of a remote sign-in service. It works locally only:
 * adding an account creates the app's account on the device without credentials, and there are
 * no auth tokens. Operations a sign-in service would serve throw UnsupportedOperationException,
 * which the framework reports to the caller as ERROR_CODE_UNSUPPORTED_OPERATION.
 */
public class BootstrapAccountAuthenticator extends AbstractAccountAuthenticator {

    private final Context context;

    public BootstrapAccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Adds the local account Constants.Auth.BOOTSTRAP_ACCOUNT_NAME; an existing one is kept.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options)
            throws NetworkErrorException {
        Account account = new Account(Constants.Auth.BOOTSTRAP_ACCOUNT_NAME,
                Constants.Auth.BOOTSTRAP_ACCOUNT_TYPE);
        AccountManager.get(context).addAccountExplicitly(account, null, null);

        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                     Bundle options) throws NetworkErrorException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) throws NetworkErrorException {
        throw new UnsupportedOperationException();
    }

    /**
     * There are no auth tokens, so no label.
     */
    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options)
            throws NetworkErrorException {
        throw new UnsupportedOperationException();
    }

    /**
     * The local account has no features.
     */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                              String[] features) throws NetworkErrorException {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
