/*
 * Signs a user in with Google and turns the account into a LoginResult. login() keeps the callback
 * and then takes one of two paths. With a stored account it runs a silent sign-in. Otherwise it
 * launches the sign-in intent, and the caller must pass that activity result to
 * handleSignInResult(Intent). Both paths end in retrieveAccessTokenFromAccount, which fills the
 * email, name and token fields on a background executor before calling the callback.
 * GoogleLoginResult then copies those same fields.
 */
package com.cydavan.modules.login.v2.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.cydavan.MainApplication;
import com.cydavan.R;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.login.api.LoginCallback;
import com.cydavan.modules.login.api.LoginProvider;
import com.cydavan.modules.login.api.LoginResult;
import com.cydavan.modules.login.api.LoginStatus;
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

public class GoogleLoginProvider implements LoginProvider {

    /**
     * The sign-in intent and the recovery intent started after UserRecoverableAuthException both
     * use this code, so both results return under one request code.
     */
    public static final int REQ_CODE_GOOGLE_SIGN_IN = 9000;

    private static final String TAG = "GoogleLogin";
    /**
     * GoogleAuthUtil.getToken takes its scope string as "oauth2:" followed by space-separated
     * scope URLs.
     */
    private static final String SCOPES = "oauth2:https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile";
    private static final String SCOPE_EMAIL = "https://www.googleapis.com/auth/userinfo.email";
    private static final String SCOPE_PROFILE = "https://www.googleapis.com/auth/userinfo.profile";

    /**
     * This is null when the provider is built unusable. Every method that touches it first returns
     * on !mIsUsable.
     */
    private final GoogleSignInClient mGoogleSignInClient;

    /**
     * These four fields are written on the executor thread just before the success callback.
     * GoogleLoginResult reads them during that callback.
     */
    private String mEmail;
    private String mFirstName;
    private String mLastName;
    private String mGoogleAccessToken;

    private boolean mIsUsable = true;

    /**
     * getToken blocks on the network, so it runs here and not on the caller's thread. A single
     * thread handles sign-in results one at a time, in the order they arrive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * login() sets this. Results that arrive while it is still null are dropped.
     */
    private LoginCallback loginCallback = null;

    public GoogleLoginProvider(boolean isUsable, Activity activity) {
        if (!isUsable) {
            mIsUsable = false;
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

    /**
     * A null intent is ignored, and then no callback ever fires for that attempt.
     */
    public void handleSignInResult(Intent data) {
        if (data != null) {
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        if (!mIsUsable) return;

        GoogleSignInAccount account = null;
        // This stays 0 when getResult succeeds. On failure, account stays null and this holds the
        // ApiException status code.
        int statusCode = 0;
        try {
            account = completedTask.getResult(ApiException.class);
        } catch (ApiException e) {
            Log.d(TAG, "signInResult: failed code = " + e.getStatusCode());
            statusCode = e.getStatusCode();
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("APIException Code: " + e.getStatusCode(),
                    "GoogleLoginProvider.handleSignInResult");
        }

        // Success and failure both go through this call, so the callback is only ever invoked from
        // the executor.
        retrieveAccessTokenFromAccount(account, statusCode);
    }

    private void retrieveAccessTokenFromAccount(GoogleSignInAccount account, int error) {
        if (!mIsUsable) return;

        if (loginCallback == null) {
            Log.d(TAG, "Set the signInCallback before call this method!");
            return;
        }

        final GoogleLoginProvider self = this;
        executor.execute(() -> {
            try {
                if (account != null) {
                    mEmail = account.getEmail();
                    // mFirstName gets the whole display name, not a given name.
                    mFirstName = account.getDisplayName();
                    mLastName = account.getFamilyName();
                    // The email and names are already overwritten before this call. If the call
                    // throws, they keep the new values while the token keeps its previous one.
                    mGoogleAccessToken = GoogleAuthUtil.getToken(MainApplication.getContext(), account.getAccount(), SCOPES);
                    loginCallback.onSuccess(new GoogleLoginResult(self, LoginStatus.RESULT_SUCCESS));
                } else {
                    // error is the ApiException status code, or 0 if getResult returned null
                    // without throwing. 0 has no case in errorToString, so it becomes
                    // "G-UNKNOWN_ERROR 0".
                    loginCallback.onFailure(new LoginResult(new LoginStatus(error, errorToString(error))));
                }
            } catch (UserRecoverableAuthException e) {
                Log.d(TAG, e.toString());
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError("UserRecoverableAuthException" + e,
                        "GoogleLoginProvider.retrieveAccessTokenFromAccount");

                // No callback fires on this path. The consent screen's result comes back under
                // REQ_CODE_GOOGLE_SIGN_IN and re-enters handleSignInResult(Intent) for another
                // attempt.
                final Intent authorizationIntent = e.getIntent();
                MainApplication.getActivity().startActivityForResult(authorizationIntent, REQ_CODE_GOOGLE_SIGN_IN);
            } catch (IOException | GoogleAuthException e) {
                Log.d(TAG, e.toString());
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError("IOException | GoogleAuthException" + e,
                        "GoogleLoginProvider.retrieveAccessTokenFromAccount");
                // CommonStatusCodes.ERROR has no case in errorToString, so the description comes
                // from the default branch: "G-UNKNOWN_ERROR " plus the code.
                loginCallback.onFailure(new LoginResult(new LoginStatus(CommonStatusCodes.ERROR, errorToString(CommonStatusCodes.ERROR))));
            }
        });
    }

    /**
     * Revokes the app's granted access. Completion is only logged and no callback is invoked.
     */
    @SuppressWarnings("unused")
    private void revokeAccess(Activity activity) {
        if (!mIsUsable) return;

        Log.d(TAG, "revokeAccess");

        //noinspection ConstantConditions
        mGoogleSignInClient.revokeAccess().addOnCompleteListener(activity, task -> Log.d(TAG, "revoke access done successfully"));
    }

    /**
     * Maps a status code to a "G-" label. DEVELOPER_ERROR is labelled G-MISS_VALUE. Unmatched
     * codes keep their number in the label.
     */
    private String errorToString(int code) {
        String description;
        switch (code) {
            case CommonStatusCodes.SIGN_IN_REQUIRED:
                description = "G-SIGN_IN_REQUIRED";
                break;
            case CommonStatusCodes.INVALID_ACCOUNT:
                description = "G-INVALID_ACCOUNT";
                break;
            case CommonStatusCodes.NETWORK_ERROR:
                description = "G-NETWORK_ERROR";
                break;
            case CommonStatusCodes.INTERNAL_ERROR:
                description = "G-INTERNAL_ERROR";
                break;
            case CommonStatusCodes.DEVELOPER_ERROR:
                description = "G-MISS_VALUE";
                break;
            case GoogleSignInStatusCodes.SIGN_IN_FAILED:
                description = "G-SIGN_IN_FAILED";
                break;
            case GoogleSignInStatusCodes.SIGN_IN_CANCELLED:
                description = "G-SIGN_IN_CANCELLED";
                break;
            case GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS:
                description = "G-SIGN_IN_CURRENTLY_IN_PROGRESS";
                break;
            default:
                description = "G-UNKNOWN_ERROR " + code;
                break;
        }
        return description;
    }

    @Override
    public void login(Activity activity, LoginCallback callback) {
        if (!mIsUsable) return;

        Log.d(TAG, "try signIn, branched by account validation");

        // The callback is stored before either path starts, because both paths read it
        // asynchronously in retrieveAccessTokenFromAccount.
        loginCallback = callback;

        // A previously signed-in account allows a silent sign-in
        GoogleSignInAccount acct =  GoogleSignIn.getLastSignedInAccount(activity);
        // A stored account allows a silent sign-in with no UI. Its task goes straight to
        // handleSignInResult without passing through an activity result.
        if (acct != null) {
            //noinspection ConstantConditions
            mGoogleSignInClient.silentSignIn().addOnCompleteListener(task -> {
                handleSignInResult(task);
            });
        } else {
            // The result arrives in the activity's onActivityResult and is not handled here.
            activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), REQ_CODE_GOOGLE_SIGN_IN);
        }
    }

    @Override
    public void logout(Activity activity) {
        // Signing out does not clear mEmail, the names or mGoogleAccessToken, so the getters still
        // return the last values.
        if (!mIsUsable) return;

        Log.d(TAG, "logout called!");

        //noinspection ConstantConditions
        mGoogleSignInClient.signOut().addOnCompleteListener(activity, task -> Log.d(TAG, "signOut done successfully"));
    }

    public String getEmail() {
        return mEmail;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getGoogleAccessToken() {
        return mGoogleAccessToken;
    }

}
