/*
 * Passes login callbacks on to the manager's current listener, logging errors first.
 * LoginManager.startLogin installs this bridge as the controller's flowHandler, so the callbacks
 * come from the session it starts.
 */
package app.login.callbacks;

import androidx.annotation.NonNull;

import app.bridge.BridgeEventHandler;
import app.login.LoginCallback;
import app.login.LoginError;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.login.api.LoginSequenceStatus;
import com.cydavan.modules.login.v2.LoginSequenceState;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class LoginV2Bridge implements LoginCallback {

    public final LoginManager manager;

    public LoginV2Bridge(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(String result) {
        // The listener is read on each call, so one swapped on the manager mid-flow is used, and
        // with none set the event is dropped.
        final BridgeEventHandler callback = manager.listener;
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    @Override
    public void onError(@NonNull LoginError error) {
        // Logged under the tag "LoginManager.loginV2". statusCode 1 logs the first FailReason
        // constant, and the error is logged even when no listener receives it.
        AppLogger.getInstance().log("failReason : " +
                LoginSequenceStatus.FailReason.values()[error.statusCode - 1] + ", " +
                error.statusMessage, "LoginManager.loginV2");

        final BridgeEventHandler callback = manager.listener;
        if (callback != null) {
            callback.onError(error);
        }
    }

    @Override
    public void onAuthRequired(HashMap contextData, @NonNull @NotNull LoginSequenceState phase) {
        final BridgeEventHandler callback = manager.listener;
        if (callback != null) {
            callback.onAuthRequired(contextData, phase);
        }
    }
}
