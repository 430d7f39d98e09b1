/*
 * A login that needs no user interaction: startLogin immediately reports success to the callback
 * with a GuestLoginResult, and startLogout does nothing.
 */
package guestlogin;

import android.app.Activity;

import com.cydavan.modules.login.v2.LoginV2Callback;
import app.login.LoginLauncher;
import app.login.ResultStatus;

public class GuestLoginProvider implements LoginLauncher {

    private static final String TAG = "GuestLogin";

    @Override
    public void startLogin(Activity activity, LoginV2Callback loginCallback) {
        loginCallback.onSuccess(new GuestLoginResult(ResultStatus.SUCCESS));
    }

    @Override
    public void startLogout(Activity activity) {
    }

}
