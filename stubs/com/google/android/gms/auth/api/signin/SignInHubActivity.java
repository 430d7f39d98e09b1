// Stand-in for Play services' Google sign-in screen (SignInHubActivity). It signs in the first
// Google account on the device (AccountManager, type "com.google") and returns it; with no account
// on the device the sign-in is cancelled (status SIGN_IN_CANCELLED).
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.Status;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED, new Intent()
                    .putExtra(GoogleSignIn.EXTRA_STATUS, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
            finish();
            return;
        }
        GoogleSignInAccount account = GoogleSignIn.deviceAccount(this, accounts[0].name);
        GoogleSignIn.saveSignedInAccount(this, account);
        setResult(RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT, account)
                .putExtra(GoogleSignIn.EXTRA_STATUS, Status.RESULT_SUCCESS));
        finish();
    }
}
