// Stand-in for Play services' com.google.android.gms.auth.api.signin.GoogleSignIn: the sign-in
// client, the last signed-in account (kept in the app's preferences) and the result of the sign-in
// screen (SignInHubActivity). Accounts are the device's Google accounts (AccountManager, type
// "com.google"; user data "displayName" and "familyName" give the names).
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;

public final class GoogleSignIn {
    static final String EXTRA_ACCOUNT = "googleSignInAccount";
    static final String EXTRA_STATUS = "googleSignInStatus";
    private static final String PREFS = "com.google.android.gms.signin";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity.getApplicationContext(), options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String email = prefs.getString("email", null);
        if (email == null) {
            return null;
        }
        return new GoogleSignInAccount(email, prefs.getString("displayName", null), prefs.getString("familyName", null));
    }

    /** A result without an account fails with its status (internal error when there is none). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        GoogleSignInAccount account = data.getParcelableExtra(EXTRA_ACCOUNT);
        Status status = data.getParcelableExtra(EXTRA_STATUS);
        if (account != null && (status == null || status.isSuccess())) {
            return Tasks.forResult(account);
        }
        return Tasks.forException(new ApiException(status != null ? status : Status.RESULT_INTERNAL_ERROR));
    }

    /** The device account of that name, or null when it is not on the device. */
    static GoogleSignInAccount deviceAccount(Context context, String email) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = new Account(email, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        if (!Arrays.asList(accountManager.getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE)).contains(account)) {
            return null;
        }
        return new GoogleSignInAccount(email, accountManager.getUserData(account, "displayName"),
                accountManager.getUserData(account, "familyName"));
    }

    static void saveSignedInAccount(Context context, GoogleSignInAccount account) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (account == null) {
            editor.clear();
        } else {
            editor.putString("email", account.getEmail())
                    .putString("displayName", account.getDisplayName())
                    .putString("familyName", account.getFamilyName());
        }
        editor.commit();
    }
}
