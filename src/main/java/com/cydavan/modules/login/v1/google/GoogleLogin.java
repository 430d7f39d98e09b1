/*
 * Signs the user in with Google Sign-In, then fetches an OAuth access token for the account.
 * signIn() stores the callback and takes one of two paths. If an account signed in before, it
 * signs in silently. Otherwise it launches the sign-in activity, whose result intent must be
 * passed back to handleSignInResult(Intent). Both paths end in handleSignInResult(Task), which
 * turns an ApiException into a status code. retrieveAccessTokenFromAccount() then fetches the
 * token on a background thread, fills the token, email and name fields, and reports to the stored
 * SignInCallback. When the object is built with isUsable false, the client is null and every
 * operation returns immediately.
 */
package com.cydavan.modules.login.v1.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.cydavan.MainApplication;
import com.cydavan.R;
import com.cydavan.modules.LogWrapper;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GoogleLogin {
    /**
     * The host activity's onActivityResult must route this code to handleSignInResult(Intent). The
     * same code is reused for the recovery intent.
     */
    public static final int REQ_CODE_GOOGLE_SIGN_IN = 9000;

    private boolean isUsable = true;
    private static final String TAG = "GoogleLogin";

    private static final String G_PLUS_SCOPE =
            "oauth2:https://www.googleapis.com/auth/plus.me";
    private static final String USERINFO_SCOPE =
            "https://www.googleapis.com/auth/userinfo.profile";
    /**
     * Builds the "oauth2:" prefix followed by space-separated scope URLs, which is the form
     * GoogleAuthUtil.getToken accepts for several scopes.
     */
    private static final String SCOPES = G_PLUS_SCOPE + " " + USERINFO_SCOPE;

    /**
     * GoogleAuthUtil.getToken blocks and cannot run on the main thread. The single thread also
     * runs token requests one at a time. Both SignInCallback methods run on this thread, not the
     * UI thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private String loginAccessToken;
    private String googleAccessToken;
    private String email;
    private String firstName;
    private String lastName;

    public String getGoogleAccessToken() {
        return googleAccessToken;
    }

    public void setGoogleAccessToken(final String googleAccessToken) {
        this.googleAccessToken = googleAccessToken;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }

    public String getLoginAccessToken() {
        return loginAccessToken;
    }

    public void setLoginAccessToken(String loginAccessToken) {
        this.loginAccessToken = loginAccessToken;
    }

    // Callback for authorization.
    abstract public static class SignInCallback {
        abstract protected void onSuccess();
        abstract protected void onFailure(final String errorStr);
    }
    /**
     * Set by signIn() and never cleared, so any later result reuses the last callback given.
     */
    private SignInCallback signInCallback = null;

    private final GoogleSignInClient mGoogleSignInClient;
    /**
     * Disabled instances keep a null client; the isUsable checks in each method keep that null
     * from being used. The OAuth client id is read from the app's resources.
     */
    public GoogleLogin(final boolean isUsable, final Activity activity) {
        if (!isUsable) {
            this.isUsable = false;
            this.mGoogleSignInClient = null;
        } else {
            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(activity.getString(R.string.google_oauth_client_id))
                    .requestProfile()
                    .requestEmail()
                    .requestId()
                    .build();
            this.mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        }
    }

    /**
     * A null intent is ignored, and in that case the callback is never invoked.
     */
    public void handleSignInResult(final Intent data) {
        if (data != null) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    public void signIn(final Activity activity, final SignInCallback callback) {
        if (!isUsable) {
            return;
        }

        Log.d(TAG, "try signIn, branched by account validation");
        // Stored before either flow starts, because both results arrive asynchronously and read
        // this field.
        this.signInCallback = callback; // Set the callback for later uses.
        if (GoogleSignIn.getLastSignedInAccount(activity) != null) {
            // The user has already signed in.
            mGoogleSignInClient.silentSignIn()
                    .addOnCompleteListener(task -> handleSignInResult(task));
        } else {
            // No signed-in account yet, launch the sign-in flow.
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // The result comes back through the activity's onActivityResult, not here.
            activity.startActivityForResult(signInIntent, REQ_CODE_GOOGLE_SIGN_IN);
        }
    }

    private void handleSignInResult(final Task<GoogleSignInAccount> completedTask) {
        if (!isUsable) {
            return;
        }

        GoogleSignInAccount account;
        int statusCode;
        try {
            // getResult throws ApiException on failure. A status of 0 with a non-null account
            // marks success.
            account = completedTask.getResult(ApiException.class);
            statusCode = 0;
        } catch (ApiException e) {
            Log.d(TAG, "signInResult: failed code = " + e.getStatusCode());
            statusCode = e.getStatusCode();
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("APIException Code: " + e.getStatusCode(), "GoogleLogin::handleSignInResult");
            account = null;
        }
        retrieveAccessTokenFromAccount(account, statusCode);
    }

    private void retrieveAccessTokenFromAccount(final GoogleSignInAccount account, final int errorCode) {
        if (!isUsable) {
            return;
        }

        // Without a callback the result is dropped, and no token is fetched.
        if (signInCallback == null) {
            Log.d(TAG, "Set the signInCallback before call this method!");
            return;
        }
        executor.execute(() -> {
            try {
                if (account != null) {
                    // May do network I/O. Failures land in the catch blocks below.
                    String token = GoogleAuthUtil.getToken(MainApplication.getContext(), account.getAccount(), SCOPES);
                    setGoogleAccessToken(token);
                    setEmail(account.getEmail());
                    // The display name is stored as firstName and the family name as lastName.
                    setFirstName(account.getDisplayName());
                    setLastName(account.getFamilyName());
                    signInCallback.onSuccess(); // Success.
                } else {
                    // A null account only comes from the ApiException path, so errorCode holds
                    // that exception's status.
                    signInCallback.onFailure(errorToString(errorCode)); // Failure.
                }
            } catch (UserRecoverableAuthException e) {
                Log.d(TAG, e.toString());
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError("UserRecoverableAuthException"+e, "GoogleLogin::retrieveAccessTokenFromAccount");
                // Opens the consent screen under the same request code. Its result re-enters
                // handleSignInResult(Intent) and retries the fetch, and no callback fires for this
                // attempt.
                MainApplication.getActivity().startActivityForResult(e.getIntent(), REQ_CODE_GOOGLE_SIGN_IN);
            } catch (IOException | GoogleAuthException e) {
                Log.d(TAG, e.toString());
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError("IOException | GoogleAuthException"+e, "GoogleLogin::retrieveAccessTokenFromAccount");
                signInCallback.onFailure(errorToString(CommonStatusCodes.ERROR)); // Failure.
            }
        });
    }

    public void signOut(final Activity activity) {
        if (!isUsable) {
            return;
        }

        Log.d(TAG, "signOut");
        // Sign-out is asynchronous and only logs its completion. The stored token, email and names
        // are left as they were.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(activity, task -> {
                    Log.d(TAG, "signOut done successfully");
                });
    }

    private void revokeAccess(final Activity activity) {
        if (!isUsable) {
            return;
        }

        Log.d(TAG, "revokeAccess");
        mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener(activity, task -> {
                    Log.d(TAG, "revoke access done successfully");
                });
    }

    /**
     * Maps a status code to a tagged string. For example, SIGN_IN_CANCELLED gives
     * "G-SIGN_IN_CANCELLED", DEVELOPER_ERROR gives "G-MISS_VALUE", and an unlisted code c gives
     * "G-UNKNOWN_ERROR " followed by c.
     */
    private String errorToString(final int code) {
        String msg = "";
        switch (code) {
            case GoogleSignInStatusCodes.SIGN_IN_FAILED:
                msg = "G-SIGN_IN_FAILED";
                break;
            case CommonStatusCodes.SIGN_IN_REQUIRED:
                msg = "G-SIGN_IN_REQUIRED";
                break;
            case GoogleSignInStatusCodes.SIGN_IN_CANCELLED:
                msg = "G-SIGN_IN_CANCELLED";
                break;
            case GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS:
                msg = "G-SIGN_IN_CURRENTLY_IN_PROGRESS";
                break;
            case CommonStatusCodes.INVALID_ACCOUNT:
                msg = "G-INVALID_ACCOUNT";
                break;
            case CommonStatusCodes.NETWORK_ERROR:
                msg = "G-NETWORK_ERROR";
                break;
            case CommonStatusCodes.INTERNAL_ERROR:
                msg = "G-INTERNAL_ERROR";
                break;
            case CommonStatusCodes.DEVELOPER_ERROR:
                msg = "G-MISS_VALUE";
                break;
            default:
                msg = "G-UNKNOWN_ERROR " + code;
                break;
        }
        return msg;
    }
}
