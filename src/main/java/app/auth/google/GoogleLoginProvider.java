package app.auth.google;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.cydavan.R;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.login.v2.LoginV2Callback;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.n_2;
import com.google.android.gms.common.api.q_2;
import com.google.android.gms.common.internal.a0_2;
import com.google.android.gms.common.internal.l_2;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import authapis.AuthApis;
import common.ExceptionMapper;
import common.StringFormat;
import gmslog.ServiceLog;
import app.login.LoginLauncher;
import signin.ImplementationMap;
import signin.SignInApiClient;
import signin.SignInResult;
import signinhub.SignInIntents;
import signinhub.SignInStorage;
import signinhub.SilentSignInCall;

/**
 * Google sign-in launcher. Sign-in results reach handleSignInResult, and token fetches run one at
 * a time on a single-thread executor.
 */
public final class GoogleLoginProvider implements LoginLauncher {
    public String email;
    public String firstName;
    public String lastName;
    public String accessToken;

    /**
     * When false, login, logout and handleSignInResult do nothing and no callback is ever made.
     */
    public boolean enabled = true;
    public final SignInApiClient client;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public GoogleLoginProvider(boolean dummy, @NonNull Activity context) {
        super();

        // Only true builds a client. False disables the provider and leaves client null.
        if (!dummy) {
            enabled = false;
            client = null;
        } else {
            GoogleSignInOptions defaultOptions = GoogleSignInOptions.k;
            l_2.h(defaultOptions);
            HashSet<Scope> scopes = new HashSet<>(defaultOptions.b);
            boolean serverAuthCodeRequested = defaultOptions.e;
            boolean forceCodeForRefreshToken = defaultOptions.f;
            String serverClientId = defaultOptions.g;
            Account account = defaultOptions.c;
            String hostedDomain = defaultOptions.h;
            HashMap extensions = GoogleSignInOptions.h(defaultOptions.i);
            String logSessionId = defaultOptions.j;

            // The resource client id must equal any server client id already in the default
            // options, or the check fails.
            String clientId = context.getString(R.string.google_oauth_client_id);
            l_2.e(clientId);
            l_2.a("two different server client ids provided", serverClientId == null || serverClientId.equals(clientId));

            scopes.add(GoogleSignInOptions.l);
            scopes.add(GoogleSignInOptions.m);
            scopes.add(GoogleSignInOptions.n);
            if (scopes.contains(GoogleSignInOptions.p) && scopes.contains(GoogleSignInOptions.o)) {
                scopes.remove(GoogleSignInOptions.o);
            }

            if (account == null || !scopes.isEmpty()) {
                scopes.add(GoogleSignInOptions.n);
            }

            // Uses version 3 and the resource client id. The remaining settings are copied from
            // the default options.
            GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions(3, new ArrayList<>(scopes), account, true, serverAuthCodeRequested, forceCodeForRefreshToken, clientId, hostedDomain, extensions, logSessionId);
            this.client = new SignInApiClient(context, AuthApis.GOOGLE_SIGN_IN_API, googleSignInOptions, new ExceptionMapper());
        }
    }

    /**
     * Maps a sign-in status code to the label sent with failures. Codes without a case, such as 13
     * from token failures, get the unknown label with the number.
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
                return StringFormat.concat(i, "G-UNKNOWN_ERROR ");
        }
    }

    @Override
    public final void login(@NonNull Activity activity, @NonNull LoginV2Callback callback) {
        if (!enabled) {
            return;
        }

        // The callback is stored before sign-in starts, because handleSignInResult drops results
        // while it is null.
        this.callback = callback;

        SignInStorage storage = SignInStorage.getInstance(activity);
        GoogleSignInAccount lastGoogleSignInAccount;
        synchronized (storage) {
            lastGoogleSignInAccount = storage.savedAccount;
        }

        Intent signInIntent;
        // With a saved account, a silent sign-in replaces the sign-in screen. Its result reaches
        // handleSignInResult through a CallbackAdapter.
        if (lastGoogleSignInAccount != null) {
            SignInApiClient client = this.client;
            com.google.android.gms.common.api.f_2 apiClient = client.asGoogleApiClient();
            Context context = client.getApplicationContext();
            GoogleSignInOptions apiOptions = client.getApiOptions();

            boolean signOutIfSilentFails;
            int t = client.getImplementation();
            signOutIfSilentFails = t == 3;

            ServiceLog log = SignInIntents.LOG;
            log.debug("silentSignIn()");
            log.debug("getEligibleSavedSignInResult()");
            l_2.h(apiOptions);

            SignInStorage contextStorage = SignInStorage.getInstance(context);
            GoogleSignInOptions savedOptions;
            synchronized (contextStorage) {
                savedOptions = contextStorage.savedOptions;
            }
            SignInResult result = null;
            // A saved result is reused only when the saved options agree with the client's options
            // and the saved scopes cover every requested scope.
            if (savedOptions != null) {
                if (savedOptions.c == null ? apiOptions.c == null : savedOptions.c.equals(apiOptions.c)) {
                    if (!apiOptions.e) {
                        boolean checkExpirationTime;
                        if (apiOptions.d) {
                            checkExpirationTime = savedOptions.d && com.google.android.gms.common.internal.j_2.a(apiOptions.g, savedOptions.g);
                        } else {
                            checkExpirationTime = true;
                        }
                        if (checkExpirationTime) {
                            HashSet<Scope> savedScopes = new HashSet<>(savedOptions.f());
                            HashSet<Scope> requestedScopes = new HashSet<>(apiOptions.f());
                            if (savedScopes.containsAll(requestedScopes)) {
                                SignInStorage storageHelper = SignInStorage.getInstance(context);
                                GoogleSignInAccount savedAccount;
                                synchronized (storageHelper) {
                                    savedAccount = storageHelper.savedAccount;
                                }
                                // the saved account is reused only if it does not expire within the next five minutes
                                if (savedAccount != null) {
                                    long currentTimeSeconds = System.currentTimeMillis() / 1000L;
                                    // Here true means the account must not be reused. Example: now
                                    // 1000 and h 1200 gives 1000 >= 900, so a fresh silent sign-in
                                    // is needed.
                                    checkExpirationTime = currentTimeSeconds >= savedAccount.h + -300L;
                                } else {
                                    checkExpirationTime = true;
                                }
                                if (!checkExpirationTime) {
                                    result = new SignInResult(savedAccount, Status.e);
                                }
                            }
                        }
                    }
                }
            }
            n_2 pendingResult;
            if (result != null) {
                log.debug("Eligible saved sign in result found");
                BasePendingResult pr = new q_2(apiClient);
                pr.setResult(result);
                pendingResult = new n_2(pr);
            } else if (signOutIfSilentFails) {
                result = new SignInResult(null, new Status(4, (String) null, null, null));
                BasePendingResult pr = new q_2(apiClient);
                pr.setResult(result);
                pendingResult = new n_2(pr);
            } else {
                log.debug("trySilentSignIn()");
                com.google.android.gms.common.api.internal.c_2 apiMethodImpl = apiClient.a(new SilentSignInCall(apiClient, context, apiOptions));
                pendingResult = new n_2(apiMethodImpl);
            }
            SignInApiClient.ResultConverter converter = SignInApiClient.CONVERTER;
            TaskCompletionSource taskCompletionSource = new TaskCompletionSource();

            // Converts the pending result into a Task so that completion goes through
            // CallbackAdapter.onComplete.
            pendingResult.addStatusListener(new a0_2(pendingResult, taskCompletionSource, converter));
            CallbackAdapter adapter = new CallbackAdapter(this);
            taskCompletionSource.getTask().addOnCompleteListener(adapter);
            // Returning here keeps the interactive sign-in intent from also starting.
            return;
        }

        SignInApiClient client = this.client;
        Context context = client.getApplicationContext();
        int t = client.getImplementation();
        // Implementation values start at 1, hence t - 1 as the index.
        switch (ImplementationMap.ORDER[t - 1]) {
            case 1:
                GoogleSignInOptions apiOptions = client.getApiOptions();
                SignInIntents.LOG.debug("getFallbackSignInIntent()");
                Intent fallbackIntent = SignInIntents.createSignInIntent(context, apiOptions);
                fallbackIntent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
                signInIntent = fallbackIntent;
                break;
            case 2:
                signInIntent = SignInIntents.createSignInIntent(context, client.getApiOptions());
                break;
            default:
                apiOptions = client.getApiOptions();
                SignInIntents.LOG.debug("getNoImplementationSignInIntent()");
                Intent noImplIntent = SignInIntents.createSignInIntent(context, apiOptions);
                noImplIntent.setAction("com.google.android.gms.auth.NO_IMPL");
                signInIntent = noImplIntent;
                break;
        }
        // This is the same request code that RetrieveTokenTask uses for token recovery.
        activity.startActivityForResult(signInIntent, 9000);
    }

    @Override
    public final void logout(@NonNull Activity context) {
        if (!enabled) return;
        this.client.signOut().addOnCompleteListener(context, new androidx.fragment.app.a_2());
    }

    public LoginV2Callback callback = null;

    /**
     * A failed task leaves the account null and records its status code. RetrieveTokenTask then
     * reports that code as a failure.
     */
    public final void handleSignInResult(@NonNull Task<GoogleSignInAccount> completedTask) {
        if (!enabled) return;
        GoogleSignInAccount googleSignInAccount = null;
        // Stays 0 when the task succeeds.
        int statusCode = 0;
        try {
            googleSignInAccount = completedTask.getResult(com.google.android.gms.common.api.b_2.class);
        } catch (com.google.android.gms.common.api.b_2 e) {
            Status status = e.a;
            statusCode = status.a;
            AppLogger.getInstance().log("APIException Code: " + status.a, "GoogleLoginProvider.handleSignInResult");
        }

        if (!enabled) return;
        // Without a callback there is no one to report to, so no token is fetched.
        if (this.callback == null) return;

        // Passes this as both providers. The token fetch runs off the calling thread.
        RetrieveTokenTask task = new RetrieveTokenTask(this, googleSignInAccount, this, statusCode);
        executor.execute(task);
    }
}
