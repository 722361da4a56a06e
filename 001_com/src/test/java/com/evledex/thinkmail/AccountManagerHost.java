package com.evledex.thinkmail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.TimeUnit;

import mail139.umcsdk.account.AuthenticatorService;

/**
 * The system's part of the account store that Robolectric leaves out: it hands adding an
 * account, getting its auth token, updating its credentials and allowing its removal to the
 * app's authenticator, and answers the callback on the main thread.
 */
@Implements(AccountManager.class)
public class AccountManagerHost extends ShadowAccountManager {

    @RealObject
    private AccountManager realManager;

    private AuthenticatorService.Authenticator authenticator() {
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Object getSystemService(String name) {
                return Context.ACCOUNT_SERVICE.equals(name) ? realManager : super.getSystemService(name);
            }
        };
        return new AuthenticatorService.Authenticator(context);
    }

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] features,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return done(authenticator().addAccount(null, accountType, authTokenType, features, options), callback, handler);
    }

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return done(authenticator().getAuthToken(null, account, authTokenType, options), callback, handler);
    }

    @Implementation
    protected AccountManagerFuture<Bundle> updateCredentials(Account account, String authTokenType, Bundle options,
            Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return done(authenticator().updateCredentials(null, account, authTokenType, options), callback, handler);
    }

    /** Asks the authenticator whether the account may go, then removes it, present or not. */
    @Implementation
    @Override
    protected AccountManagerFuture<Boolean> removeAccount(Account account, AccountManagerCallback<Boolean> callback,
            Handler handler) {
        boolean allowed = authenticator().getAccountRemovalAllowed(null, account)
                .getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
        if (allowed) {
            removeAccountExplicitly(account);
        }
        return done(allowed, callback, handler);
    }

    private static <T> AccountManagerFuture<T> done(final T result, final AccountManagerCallback<T> callback,
            Handler handler) {
        final AccountManagerFuture<T> future = new AccountManagerFuture<T>() {
            public boolean cancel(boolean interrupt) {
                return false;
            }

            public boolean isCancelled() {
                return false;
            }

            public boolean isDone() {
                return true;
            }

            public T getResult() {
                return result;
            }

            public T getResult(long timeout, TimeUnit unit) {
                return result;
            }
        };
        if (callback != null) {
            (handler != null ? handler : new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    callback.run(future);
                }
            });
        }
        return future;
    }
}
