// Stand-in for the Facebook SDK's com.facebook.FacebookActivity (the login screen). It signs in the
// Facebook account held on the device (AccountManager, type "com.facebook.auth.login": the account
// name is the user id, its auth token of that type is the access token) and grants the requested
// permissions; with no such account or token the login is cancelled (RESULT_CANCELED).
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FacebookActivity extends Activity {
    public static final String ACCOUNT_TYPE = "com.facebook.auth.login";
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
    public static final String EXTRA_LOGIN_BEHAVIOR = "com.facebook.login.behavior";
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.login.accessToken";
    /** Lifetime of a long-lived user token. */
    private static final long TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(60);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        String token = accounts.length == 0 ? null : accountManager.peekAuthToken(accounts[0], ACCOUNT_TYPE);
        if (token == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        if (permissions == null) {
            permissions = new ArrayList<>();
        }
        AccessToken accessToken = new AccessToken(token, accounts[0].name, permissions,
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_TOKEN, accessToken));
        finish();
    }
}
