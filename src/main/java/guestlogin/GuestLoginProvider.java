package guestlogin;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.cydavan.modules.login.v2.LoginV2Callback;

import app.login.LoginLauncher;
import app.login.ResultStatus;

/**
 * Guest login needs no activity or UI; login always reports success at once, and logout has
 * nothing to undo.
 */
public final class GuestLoginProvider implements LoginLauncher {

    @Override
    public final void startLogin(final @NonNull Activity activity, final @NonNull LoginV2Callback loginCallback) {
        loginCallback.onSuccess(new GuestLoginResult(ResultStatus.SUCCESS));
    }

    @Override
    public final void startLogout(final @NonNull Activity activity) {
    }
}
