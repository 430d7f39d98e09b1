// Stand-in for Play services' com.google.android.gms.auth.GoogleAuthUtil: getToken answers the OAuth
// token that the device's Google account (AccountManager, type "com.google") holds for the scope
// (its auth token of that type). An account not on the device, or no token for the scope, fails
// with GoogleAuthException. No network.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.Arrays;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        AccountManager accountManager = AccountManager.get(context);
        if (account == null || !Arrays.asList(accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)).contains(account)) {
            throw new GoogleAuthException("BadUsername");
        }
        String token = accountManager.peekAuthToken(account, scope);
        if (token == null) {
            throw new GoogleAuthException("NeedPermission");
        }
        return token;
    }
}
