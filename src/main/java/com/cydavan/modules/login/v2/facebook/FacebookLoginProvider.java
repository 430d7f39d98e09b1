package com.cydavan.modules.login.v2.facebook;

import android.app.Activity;
import android.util.Log;

import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.login.api.LoginCallback;
import com.cydavan.modules.login.api.LoginProvider;
import com.cydavan.modules.login.api.LoginStatus;
import com.cydavan.modules.mobileconfig.MobileConfig;
import netutil.CommonUtils;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.List;

/**
 * Wraps the Facebook LoginManager. A login result goes to mCallback once, either straight from
 * login() or from the token tracker started in the constructor.
 */
final public class FacebookLoginProvider implements LoginProvider {

    private static final String TAG = "FacebookLogin";
    private static final List<String> sPermissions = Arrays.asList("email", "public_profile", "user_friends");
    LoginCallback mCallback = null;
    AccessToken mAccessToken = null;
    Callback mPermissionCallback = null;

    /**
     * The tracker stops after the first token change it sees. Later changes update mAccessToken
     * only through login() and logout().
     */
    public FacebookLoginProvider() {

        mAccessToken = AccessToken.getCurrentAccessToken();

        final FacebookLoginProvider self = this;
        new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

                // Save the new access token
                mAccessToken = currentAccessToken;

                // The permission callback runs first, on any token change, even when no login is
                // pending. It runs at most once per setPermissionCallback call.
                if (mPermissionCallback != null) {
                    mPermissionCallback.invoke();
                    mPermissionCallback = null;
                }
                // With no pending login there is nobody to notify, so tracking simply ends.
                if (mCallback == null) {
                    stopTracking();
                    return;
                }

                // Do proper callback
                if (mAccessToken != null) {
                    // A null token after a change counts as a failed Facebook login.
                    mCallback.onSuccess(new FacebookLoginResult(self, LoginStatus.RESULT_SUCCESS));
                } else {
                    mCallback.onFailure(new FacebookLoginResult(self, LoginStatus.RESULT_FACEBOOK_FAILED));
                }
                // Cleared so a later token change cannot report this login a second time.
                mCallback = null;
                stopTracking();
            }
        };
    }

    @Override
    public void login(Activity activity, LoginCallback callback) {

        mCallback = callback;

        // Set login behavior from mobile config
        LoginBehavior facebookBehavior = getFacebookBehavior();
        LoginManager.getInstance().setLoginBehavior(facebookBehavior);

        // A blank token counts as no token. An existing token succeeds at once without opening the
        // login UI, and mCallback is cleared right away.
        if (mAccessToken == null || CommonUtils.isBlank(mAccessToken.getToken())) {
            requestLogin(activity);
        } else {
            mCallback.onSuccess(new FacebookLoginResult(this, LoginStatus.RESULT_SUCCESS));
            mCallback = null;
        }
    }

    @Override
    public void logout(Activity activity) {
        Log.d(TAG, "logout called!");

        // Reset all Facebook things
        mAccessToken = null;
        LoginManager.getInstance().logOut();
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    /**
     * Static, so it does not touch mCallback. The outcome arrives only through a token tracker.
     */
    public static void requestLogin(Activity activity) {
        LoginManager.getInstance().logInWithReadPermissions(activity, sPermissions);
    }

    public void setPermissionCallback(Callback callback) {
        mPermissionCallback = callback;
    }

    /**
     * Only the exact upper-case names listed here are recognised. Any other value gives WEB_ONLY.
     */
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
                return LoginBehavior.WEB_ONLY;
        }
    }

    /**
     * This tracker reports no result. The callback runs on the first token change whatever the new
     * token is, including null.
     */
    public void loginForFacebookContents(Activity activity, Callback callback) {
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
