/*
 * Signs in to Google and turns the signed-in account into an OAuth access token plus profile
 * fields. signIn stores the caller's SignInCallback, then either signs in silently when a previous
 * account exists or launches the sign-in activity. The result of that activity must be passed back
 * through handleSignInResult(Intent). Both paths end in handleSignInResult(Task), which extracts
 * the account or the failure status code and hands both to retrieveAccessTokenFromAccount. That
 * method fetches the token on a background thread, fills the cached fields and calls onSuccess, or
 * calls onFailure with a G- code.
 */
package com.cydavan.modules.google;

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
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GoogleLogin {

    /**
     * Used for both the sign-in intent and the recoverable-auth consent intent, so both results
     * arrive under this code.
     */
    public static final int REQ_CODE_GOOGLE_SIGN_IN = 9000;

    private static final String TAG = "GoogleLogin";

    private static final String G_PLUS_SCOPE = "oauth2:https://www.googleapis.com/auth/plus.me";
    private static final String USERINFO_SCOPE = "https://www.googleapis.com/auth/userinfo.profile";
    /**
     * GoogleAuthUtil.getToken takes an "oauth2:" prefix followed by space-separated scopes, which
     * this concatenation produces.
     */
    private static final String SCOPES = G_PLUS_SCOPE + " " + USERINFO_SCOPE;

    private final GoogleSignInClient mGoogleSignInClient;

    private String googleAccessToken;

    private String email;
    private String firstName;
    private String lastName;

    /**
     * False when Firebase was not initialized. The client is then null, so each method checks this
     * flag before using it.
     */
    private boolean isUsable = true;
    private String loginAccessToken;

    /**
     * A single worker thread runs token fetches one at a time, because getToken blocks and must
     * stay off the main thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private SignInCallback signInCallback = null;

    public GoogleLogin(boolean googleFirebaseInitialized, Activity activity) {
        if (!googleFirebaseInitialized) {
            isUsable = false;
            mGoogleSignInClient = null;
            return;
        }

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(activity.getString(R.string.google_oauth_client_id))
            .requestProfile()
            .requestEmail()
            .requestId()
            .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    public String getGoogleAccessToken() {
        return googleAccessToken;
    }

    public void setGoogleAccessToken(String accessToken) {
        googleAccessToken = accessToken;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLoginAccessToken() {
        return loginAccessToken;
    }

    public void setLoginAccessToken(String loginAccessToken) {
        this.loginAccessToken = loginAccessToken;
    }

    public void handleSignInResult(Intent data) {
        // A null intent is ignored, and no callback fires.
        if (data != null) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            handleSignInResult(task);
        }
    }

    /**
     * Google Sign In
     *
     * @param activity calling activity
     */
    public void signIn(Activity activity, SignInCallback signInCallback) {
        if (!isUsable) {
            return;
        }

        Log.d(TAG, "try signIn, branched by account validation");

        // Stored before branching because both the silent path and the interactive path report
        // through it later.
        this.signInCallback = signInCallback;

        GoogleSignInAccount alreadyLoggedAccount = GoogleSignIn.getLastSignedInAccount(activity);
        if (alreadyLoggedAccount != null) {
            mGoogleSignInClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {

                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    handleSignInResult(task);
                }
            });
        } else {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, REQ_CODE_GOOGLE_SIGN_IN);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        if (!isUsable) {
            return;
        }

        GoogleSignInAccount account = null;
        int code = 0; // stays 0 unless an ApiException occurs
        try {
            // getResult throws ApiException when sign-in failed, leaving account null and code
            // holding the status. For example, 12501 later becomes G-SIGN_IN_CANCELLED.
            account = task.getResult(ApiException.class);
        } catch (ApiException e) {
            Log.d(TAG, "signInResult: failed code = " + e.getStatusCode());
            code = e.getStatusCode();
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("APIException Code: " + e.getStatusCode(), "GoogleLogin::handleSignInResult");
        }

        retrieveAccessTokenFromAccount(account, code);
    }

    private void retrieveAccessTokenFromAccount(final GoogleSignInAccount account, final int code) {
        if (!isUsable) {
            return;
        }

        // Without a callback nothing could report the outcome, so the fetch is skipped.
        if (signInCallback == null) {
            Log.d(TAG, "Set the signInCallback before call this method!");
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread, so onSuccess and onFailure are called off the main
                // thread.
                try {
                    if (account != null) {
                        String accessToken = GoogleAuthUtil.getToken(
                            MainApplication.getContext(),
                            account.getAccount(), SCOPES
                        );

                        // Profile fields are set only after the token fetch succeeds. firstName
                        // receives the account's display name.
                        googleAccessToken = accessToken;
                        email = account.getEmail();
                        firstName = account.getDisplayName();
                        lastName = account.getFamilyName();

                        signInCallback.onSuccess();
                    } else {
                        signInCallback.onFailure(errorToString(code));
                    }
                } catch (UserRecoverableAuthException e) {
                    Log.d(TAG, e.toString());
                    LogWrapper.getInstance().sendAWSKinesisFireHoseForError("UserRecoverableAuthException" + e, "GoogleLogin::retrieveAccessTokenFromAccount");
                    // Consent is needed. The consent screen is launched under the sign-in request
                    // code, and neither callback method runs here.
                    MainApplication.getActivity().startActivityForResult(e.getIntent(), REQ_CODE_GOOGLE_SIGN_IN);
                } catch (IOException | GoogleAuthException e) {
                    Log.d(TAG, e.toString());
                    LogWrapper.getInstance().sendAWSKinesisFireHoseForError("IOException | GoogleAuthException" + e, "GoogleLogin::retrieveAccessTokenFromAccount");
                    // Network and auth failures pass 13, which has no case and yields
                    // "G-UNKNOWN_ERROR 13".
                    signInCallback.onFailure(errorToString(13));
                }
            }
        });
    }

    /**
     * google logout
     */
    public void signOut(Activity activity) {
        if (!isUsable) {
            return;
        }

        Log.d(TAG, "signOut");
        // The listener runs on completion whether or not the task succeeded, and only logs. Cached
        // token and profile fields are left unchanged.
        mGoogleSignInClient.signOut()
            .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Log.d(TAG, "signOut done successfully");
                }
            });
    }

    /**
     * revoke google token
     */
    private void revokeAccess(Activity activity) {
        if (!isUsable) {
            return;
        }

        Log.d(TAG, "revokeAccess");
        mGoogleSignInClient.revokeAccess()
            .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Log.d(TAG, "revoke access done successfully");
                }
            });
    }

    /**
     * Status codes without a case keep their number in the text. For example, 3 gives
     * "G-UNKNOWN_ERROR 3".
     */
    private String errorToString(int statusCode) {
        String code;
        switch (statusCode) {
            case 4:
                code = "G-SIGN_IN_REQUIRED";
                break;
            case 12502:
                code = "G-SIGN_IN_CURRENTLY_IN_PROGRESS";
                break;
            case 12501:
                code = "G-SIGN_IN_CANCELLED";
                break;
            case 12500:
                code = "G-SIGN_IN_FAILED";
                break;
            case 7:
                code = "G-NETWORK_ERROR";
                break;
            case 8:
                code = "G-INTERNAL_ERROR";
                break;
            case 5:
                code = "G-INVALID_ACCOUNT";
                break;
            case 10:
                code = "G-MISS_VALUE";
                break;
            default:
                code = "G-UNKNOWN_ERROR " + statusCode;
                break;
        }
        return code;
    }

    /**
     * Callers implement both methods. They are invoked from the executor thread, and a
     * recoverable-auth exception invokes neither.
     */
    public static abstract class SignInCallback {
        protected abstract void onSuccess();
        protected abstract void onFailure(String error);
    }
}
