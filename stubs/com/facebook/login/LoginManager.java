// Stand-in for the Facebook SDK's com.facebook.login.LoginManager: opens the login screen
// (FacebookActivity) for a result and makes the token it returns the current AccessToken; a
// cancelled login leaves the current token as it is. logOut clears the current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    /** The request code the login screen is started with. */
    public static final int REQUEST_CODE = 0xface;
    private static LoginManager instance;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    LoginManager() {
        CallbackManagerImpl.registerStaticCallback(REQUEST_CODE, (resultCode, data) -> onActivityResult(resultCode, data));
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        intent.putExtra(FacebookActivity.EXTRA_LOGIN_BEHAVIOR, loginBehavior.name());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    boolean onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            AccessToken token = data.getParcelableExtra(FacebookActivity.EXTRA_ACCESS_TOKEN);
            if (token != null) {
                AccessToken.setCurrentAccessToken(token);
            }
        }
        return true;
    }
}
