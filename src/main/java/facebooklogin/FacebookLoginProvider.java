package facebooklogin;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.login.v2.LoginV2Callback;
import com.cydavan.modules.mobileconfig.MobileConfig;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.List;

import app.login.LoginLauncher;
import app.login.ResultStatus;
import netutil.CommonUtils;

/**
 * Wraps the Facebook LoginManager. A login result goes to callback once, either straight from
 * startLogin or from the FacebookLoginListener token tracker the controller starts with the
 * provider.
 */
public final class FacebookLoginProvider implements LoginLauncher {
    public static final List<String> PERMISSIONS = Arrays.asList("email", "public_profile", "user_friends");
    public LoginV2Callback callback = null;
    public AccessToken accessToken = null;
    public Callback permissionCallback = null;

    /**
     * Stops after the first token change it sees while a login waits. Later changes update
     * accessToken only through startLogin and startLogout.
     */
    public static final class FacebookLoginListener extends AccessTokenTracker {
        public final FacebookLoginProvider provider;
        public final FacebookLoginProvider self;

        public FacebookLoginListener(FacebookLoginProvider provider, FacebookLoginProvider self) {
            this.provider = provider;
            this.self = self;
        }

        @Override
        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            // Save the new access token
            provider.accessToken = currentAccessToken;

            // The permission callback runs first, on any token change, even when no login is
            // pending. It runs at most once per permission request.
            if (provider.permissionCallback != null) {
                provider.permissionCallback.invoke();
                provider.permissionCallback = null;
            }
            // With no pending login there is nobody to notify, so tracking simply ends.
            if (provider.callback == null) {
                stopTracking();
                return;
            }

            // A null token after a change counts as a failed Facebook login.
            if (provider.accessToken != null) {
                provider.callback.onSuccess(new FacebookLoginResult(self, ResultStatus.SUCCESS));
            } else {
                provider.callback.onFailure(new FacebookLoginResult(self, ResultStatus.FAILURE_401));
            }
            // Cleared so a later token change cannot report this login a second time.
            provider.callback = null;
            stopTracking();
        }
    }

    @Override
    public final void startLogin(final @NonNull Activity activity, final @NonNull LoginV2Callback loginCallback) {
        callback = loginCallback;

        // Set login behavior from mobile config
        LoginManager.getInstance().setLoginBehavior(getFacebookBehavior());

        // A blank token counts as no token. An existing token succeeds at once without opening the
        // login UI, and callback is cleared right away.
        if (accessToken == null || CommonUtils.isBlank(accessToken.getToken())) {
            requestPermission(activity);
        } else {
            callback.onSuccess(new FacebookLoginResult(this, ResultStatus.SUCCESS));
            callback = null;
        }
    }

    @Override
    public final void startLogout(final @NonNull Activity activity) {
        Log.d("FacebookLogin", "logout called!");

        // Reset all Facebook things
        accessToken = null;
        LoginManager.getInstance().logOut();
    }

    /**
     * Static, so it does not touch callback. The outcome arrives only through a token tracker.
     */
    public static void requestPermission(Activity activity) {
        LoginManager.getInstance().logInWithReadPermissions(activity, PERMISSIONS);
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
}
