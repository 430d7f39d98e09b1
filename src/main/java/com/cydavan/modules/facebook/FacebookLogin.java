/*
 * Wraps Facebook SDK login. login picks the login behavior from the mobile config and asks for
 * email, public_profile and user_friends. An AccessTokenTracker created in the constructor keeps
 * mAccessToken in step with the SDK's current token. When that token changes, a callback
 * registered through setCallBack fires once and is then cleared, which is how callers learn that
 * login finished. loginAccessToken is a separate string that this class only stores and returns.
 */
package com.cydavan.modules.facebook;

import android.app.Activity;

import com.cydavan.MainApplication;
import com.cydavan.modules.mobileconfig.MobileConfig;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.List;

public class FacebookLogin {
    public final String SUCCESS = "success";
    public final String ERROR = "error";
    /**
     * Shared by login and reqPermissions. user_friends is the grant FacebookContents checks before
     * opening request dialogs.
     */
    private static final List<String> mPermissions = Arrays.asList("email", "public_profile", "user_friends");

    public FacebookLogin.CallBack callback = null;

    private AccessToken mAccessToken = null;

    private String loginAccessToken = null;

    public FacebookLogin() {
        // The tracker is not kept in a field. Any token change, including the change to null after
        // logout, stores the new token and fires a pending callback.
        AccessTokenTracker tokenTracker =
            new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken, AccessToken newAccessToken
                ) {
                    mAccessToken = newAccessToken;
                    if (callback != null) {
                        callback.success(FacebookLogin.this);
                        callback = null;
                    }
                }
            };
        // Seeds the cache so getAccessToken is correct before any change has been tracked.
        mAccessToken = AccessToken.getCurrentAccessToken();
    }

    public void setCallBack(FacebookLogin.CallBack callback) {
        this.callback = callback;
    }

    public void login(Activity activity) {
        LoginBehavior loginBehavior = getFbLoginBehavior();
        LoginManager.getInstance().setLoginBehavior(loginBehavior);
        LoginManager.getInstance().logInWithReadPermissions(activity, mPermissions);
    }

    public void logout() {
        // Clears the cache immediately, before the tracker sees the SDK token drop.
        mAccessToken = null;
        LoginManager.getInstance().logOut();
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    public void setLoginAccessToken(String loginAccessToken) {
        this.loginAccessToken = loginAccessToken;
    }

    public String getLoginAccessToken() {
        return loginAccessToken;
    }

    public static void reqPermissions() {
        LoginManager.getInstance().logInWithReadPermissions(MainApplication.getActivity(), mPermissions);
    }

    /**
     * Maps the configured name to a LoginBehavior by exact, case-sensitive match. An unknown value
     * such as "native_only" falls to the default and gives WEB_ONLY.
     */
    private LoginBehavior getFbLoginBehavior() {
        LoginBehavior loginBehavior = LoginBehavior.WEB_ONLY;
        String fbLoginBehavior = MobileConfig
            .getInstance()
            .getConfigJsonData()
            .getFbLoginBehavior();
        switch (fbLoginBehavior) {
            case "NATIVE_WITH_FALLBACK":
                loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
                break;

            case "NATIVE_ONLY":
                loginBehavior = LoginBehavior.NATIVE_ONLY;
                break;

            case "KATANA_ONLY":
                loginBehavior = LoginBehavior.KATANA_ONLY;
                break;

            case "WEB_VIEW_ONLY":
                loginBehavior = LoginBehavior.WEB_VIEW_ONLY;
                break;

            case "DIALOG_ONLY":
                loginBehavior = LoginBehavior.DIALOG_ONLY;
                break;

            case "DEVICE_AUTH":
                loginBehavior = LoginBehavior.DEVICE_AUTH;
                break;

            case "WEB_ONLY":
                loginBehavior = LoginBehavior.WEB_ONLY;
                break;

            default:
                loginBehavior = LoginBehavior.WEB_ONLY;
        }
        return loginBehavior;
    }

    public interface CallBack {
        public void success(FacebookLogin instance);
    }
}
