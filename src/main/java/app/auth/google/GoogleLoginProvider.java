/*
 * Drives Google sign-in for the login flow. startLogin stores the callback, then either signs in
 * silently when an account is already signed in or launches the interactive sign-in intent. A
 * silent result reaches handleSignInResult through CallbackAdapter. That method extracts the
 * account or the failure status code and hands both to a RetrieveTokenTask on a single-thread
 * executor, so the token fetch runs off the calling thread. When the provider is built with
 * isUsable false, enabled is false, client is null, and the login, logout and result methods
 * return at once.
 */
package app.auth.google;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cydavan.R;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.google.GoogleLogin;
import com.cydavan.modules.login.v2.LoginV2Callback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.login.LoginLauncher;

public final class GoogleLoginProvider implements LoginLauncher {
    /**
     * Scope string given to GoogleAuthUtil.getToken. The oauth2: prefix followed by
     * space-separated scope URLs asks for an OAuth2 access token covering email and profile.
     */
    public static final String SCOPES = "oauth2:https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile";
    /**
     * These four fields are written by RetrieveTokenTask on the executor thread, and
     * GoogleUserInfo then copies them.
     */
    public String email;
    public String firstName;
    public String lastName;
    public String accessToken;

    public boolean enabled = true;
    public final GoogleSignInClient client;
    /**
     * A single thread, so queued token requests run one at a time in the order they were
     * submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public GoogleLoginProvider(boolean isUsable, @NonNull Activity context) {
        super();

        if (!isUsable) {
            enabled = false;
            client = null;
        } else {
            // The resource client id is the server client id the ID token is asked for. Profile,
            // email and id are requested on top of the default options.
            String clientId = context.getString(R.string.google_oauth_client_id);
            GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(clientId)
                    .requestProfile()
                    .requestEmail()
                    .requestId()
                    .build();
            this.client = GoogleSignIn.getClient(context, googleSignInOptions);
        }
    }

    /**
     * Turns a sign-in status code into the label used in ResultStatus. For example, 12501 gives
     * G-SIGN_IN_CANCELLED, and the unmapped 13 gives "G-UNKNOWN_ERROR 13".
     */
    @NonNull
    public static String describeError(int i) {
        switch (i) {
            case 4:
                return "G-SIGN_IN_REQUIRED";
            case 5:
                return "G-INVALID_ACCOUNT";
            case 7:
                return "G-NETWORK_ERROR";
            case 8:
                return "G-INTERNAL_ERROR";
            case 10:
                return "G-MISS_VALUE";
            case 12500:
                return "G-SIGN_IN_FAILED";
            case 12501:
                return "G-SIGN_IN_CANCELLED";
            case 12502:
                return "G-SIGN_IN_CURRENTLY_IN_PROGRESS";
            default:
                return "G-UNKNOWN_ERROR " + i;
        }
    }

    @Override
    public final void startLogin(@NonNull Activity activity, @NonNull LoginV2Callback callback) {
        if (!enabled) {
            return;
        }

        // Stored before either branch because handleSignInResult and RetrieveTokenTask both report
        // through this field. A later startLogin replaces it.
        this.callback = callback;

        GoogleSignInAccount lastGoogleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity);

        // A previously signed-in account allows silentSignIn, whose task completes into
        // handleSignInResult. Otherwise the user picks an account in the sign-in activity, whose
        // result returns to the activity under REQ_CODE_GOOGLE_SIGN_IN.
        if (lastGoogleSignInAccount != null) {
            CallbackAdapter adapter = new CallbackAdapter(this);
            this.client.silentSignIn().addOnCompleteListener(adapter);
            return;
        }

        activity.startActivityForResult(this.client.getSignInIntent(), GoogleLogin.REQ_CODE_GOOGLE_SIGN_IN);
    }

    @Override
    public final void startLogout(@NonNull Activity context) {
        if (!enabled) return;
        // The listener is scoped to the context activity, so it is dropped if that activity stops
        // first. It only logs.
        this.client.signOut().addOnCompleteListener(context, task -> Log.d("GoogleLogin", "signOut done successfully"));
    }

    /**
     * Null until startLogin runs. While it is null, handleSignInResult drops the result.
     */
    public LoginV2Callback callback = null;

    public final void handleSignInResult(@NonNull Task<GoogleSignInAccount> completedTask) {
        if (!enabled) return;
        GoogleSignInAccount googleSignInAccount = null;
        // Stays 0 on success. On ApiException it takes the status code while the account stays
        // null, which is how RetrieveTokenTask tells the two cases apart.
        int statusCode = 0;
        try {
            googleSignInAccount = completedTask.getResult(ApiException.class);
        } catch (ApiException e) {
            Status status = e.getStatus();
            statusCode = status.getStatusCode();
            AppLogger.getInstance().log("APIException Code: " + status.getStatusCode(), "GoogleLoginProvider.handleSignInResult");
        }

        if (!enabled) return;
        if (this.callback == null) return;

        // The provider is passed twice: once as the owner of the fields and callback, and once as
        // the source that GoogleUserInfo reads from.
        RetrieveTokenTask task = new RetrieveTokenTask(this, googleSignInAccount, this, statusCode);
        executor.execute(task);
    }
}
