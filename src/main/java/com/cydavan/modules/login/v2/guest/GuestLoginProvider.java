package com.cydavan.modules.login.v2.guest;

import android.app.Activity;

import com.cydavan.modules.login.api.LoginCallback;
import com.cydavan.modules.login.api.LoginProvider;
import com.cydavan.modules.login.api.LoginStatus;

/**
 * Guest login needs no activity or UI; login always reports success at once, and logout has
 * nothing to undo.
 */
public class GuestLoginProvider implements LoginProvider {

    private static final String TAG = "GuestLogin";

    @Override
    public void login(Activity activity, LoginCallback loginCallback) {
        loginCallback.onSuccess(new GuestLoginResult(LoginStatus.RESULT_SUCCESS));
    }

    @Override
    public void logout(Activity activity) {
    }

}
