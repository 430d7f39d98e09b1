/*
 * Starts a Facebook login and reports the outcome as a FacebookLoginResult to the LoginV2Callback.
 * startLogin() reports at once if a non-blank token is already cached. Otherwise it requests a
 * login, and the result comes back through a FacebookLoginListener built on the same provider. The
 * listener writes the provider's public mAccessToken, mCallback and mPermissionCallback fields.
 * loginForFacebookContents uses its own one-shot tracker and a plain Callback instead.
 */
package facebooklogin;

import android.app.Activity;
import android.util.Log;

import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.login.v2.LoginV2Callback;
import com.cydavan.modules.mobileconfig.MobileConfig;
import netutil.CommonUtils;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.List;

import app.login.LoginLauncher;
import app.login.ResultStatus;

/**
 * Wraps the Facebook LoginManager. A login result goes to mCallback once, either straight from
 * startLogin() or from the FacebookLoginListener token tracker.
 */
final public class FacebookLoginProvider implements LoginLauncher {

    private static final String TAG = "FacebookLogin";
    /**
     * These read permissions are requested by every login started through requestLogin.
     */
    private static final List<String> sPermissions = Arrays.asList("email", "public_profile", "user_friends");
    /**
     * This is non-null only while a login is pending. Each delivery path nulls it, so a later
     * token change cannot report twice.
     */
    public LoginV2Callback mCallback = null;
    public AccessToken mAccessToken = null;
    public Callback mPermissionCallback = null;

    public FacebookLoginProvider() {

        // The token cached here lets startLogin succeed without any UI. Its expiry is not checked.
        mAccessToken = AccessToken.getCurrentAccessToken();
    }

    /**
     * The tracker stops after the first token change it sees. Later changes update mAccessToken
     * only through startLogin() and startLogout().
     */
    public static final class FacebookLoginListener extends AccessTokenTracker {
        private final FacebookLoginProvider provider;
        /**
         * FacebookLoginResult reads the token through self.getAccessToken(). For the result to
         * carry the token just stored, self must be the same object as provider.
         */
        private final FacebookLoginProvider self;

        public FacebookLoginListener(FacebookLoginProvider provider, FacebookLoginProvider self) {
            this.provider = provider;
            this.self = self;
        }
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

                // Save the new access token
                provider.mAccessToken = currentAccessToken;

                // The permission callback fires on the first token change, even a change to null
                // and even when no login is pending.
                if (provider.mPermissionCallback != null) {
                    provider.mPermissionCallback.invoke();
                    provider.mPermissionCallback = null;
                }
                if (provider.mCallback == null) {
                    stopTracking();
                    return;
                }

                // Do proper callback
                if (provider.mAccessToken != null) {
                    // A null new token, as after logOut(), is reported as FAILURE_401.
                    provider.mCallback.onSuccess(new FacebookLoginResult(self, ResultStatus.SUCCESS));
                } else {
                    provider.mCallback.onFailure(new FacebookLoginResult(self, ResultStatus.FAILURE_401));
                }
                provider.mCallback = null;
                stopTracking();
            }
    }

    @Override
    public void startLogin(Activity activity, LoginV2Callback callback) {

        mCallback = callback;

        // Set login behavior from mobile config
        LoginBehavior facebookBehavior = getFacebookBehavior();
        LoginManager.getInstance().setLoginBehavior(facebookBehavior);

        // A null or blank token triggers an interactive login. A non-blank one is reported as
        // success immediately.
        if (mAccessToken == null || CommonUtils.isBlank(mAccessToken.getToken())) {
            requestLogin(activity);
        } else {
            mCallback.onSuccess(new FacebookLoginResult(this, ResultStatus.SUCCESS));
            // Clearing the callback here keeps a live listener from reporting the same login
            // again.
            mCallback = null;
        }
    }

    @Override
    public void startLogout(Activity activity) {
        Log.d(TAG, "logout called!");

        // Reset all Facebook things
        mAccessToken = null;
        // logOut() makes the current token null. A tracking listener would then store null and
        // report FAILURE_401 if a callback were still pending.
        LoginManager.getInstance().logOut();
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    /**
     * This method is static and returns nothing. The outcome is seen only through an access-token
     * tracker.
     */
    public static void requestLogin(Activity activity) {
        LoginManager.getInstance().logInWithReadPermissions(activity, sPermissions);
    }

    public void setPermissionCallback(Callback callback) {
        mPermissionCallback = callback;
    }

    private LoginBehavior getFacebookBehavior() {
        final String behavior = MobileConfig.MobileConfigHolder.instance.configData.getFbLoginBehavior();
        switch (behavior) {
            case "NATIVE_WITH_FALLBACK":
                return LoginBehavior.NATIVE_WITH_FALLBACK;
            case "NATIVE_ONLY":
                return LoginBehavior.NATIVE_ONLY;
            case "KATANA_ONLY":
                return LoginBehavior.KATANA_ONLY;
            case "WEB_VIEW_ONLY":
                return LoginBehavior.WEB_VIEW_ONLY;
            case "DIALOG_ONLY":
                return LoginBehavior.DIALOG_ONLY;
            case "DEVICE_AUTH":
                return LoginBehavior.DEVICE_AUTH;
            case "WEB_ONLY":
                return LoginBehavior.WEB_ONLY;
            default:
                // Any unrecognised configuration string falls back to WEB_ONLY, the same as the
                // explicit WEB_ONLY case.
                return LoginBehavior.WEB_ONLY;
        }
    }

    public void loginForFacebookContents(Activity activity, Callback callback) {
        // The tracker starts tracking when it is constructed and is kept in no field. It invokes
        // callback on the first token change, whatever the new token is, and then stops.
        new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                callback.invoke();
                if (isTracking()) {
                    stopTracking();
                }
            }
        };
        requestLogin(activity);
    }
}
