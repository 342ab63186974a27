/*
 * Gives the sync framework one account for this install and hosts the account authenticator the
 * system binds to for that account type. getAccount() is static and reads the shared DeviceID on
 * each call, so the account only exists once that id has been loaded or set; the service itself
 * only creates the authenticator and hands out its binder.
 */
package com.belvorio.warframealerts.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.belvorio.warframealerts.types.singleton.DeviceID;

/**
 * The sync adapters run under one local account named by the DeviceID; this service hosts the
 * authenticator that account type needs. The account has no credentials, so each authenticator
 * request is refused.
 */
public class DeviceAccountService extends Service {
    public static final String ACCOUNT_TYPE = "com.belvorio.warframealerts";

    private Authenticator authenticator;

    /**
     * The account for the current DeviceID, or null while the server has not given one.
     */
    public static Account getAccount() {
        // A new Account is built on each call; Account equality is by name and type, so two calls
        // with the same id still refer to the same system account.
        return DeviceID.getInstance().isValid() ? new Account(DeviceID.getInstance().getId(), ACCOUNT_TYPE) : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here so onBind() always has an instance to return.
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds here to talk to the authenticator; the binder is the one
        // AbstractAccountAuthenticator provides.
        return authenticator.getIBinder();
    }

    private static class Authenticator extends AbstractAccountAuthenticator {
        Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }
    }
}
