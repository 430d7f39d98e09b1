package app.login.callbacks;

import android.content.Context;

import androidx.annotation.NonNull;

import app.bridge.BridgeEventHandler;
import app.login.LoginData;
import com.cydavan.modules.ContextHolder;
import com.cydavan.modules.DeepLinkHandler;
import com.cydavan.modules.DeviceCapabilities;
import com.cydavan.modules.login.v2.LoginControllerV2;
import com.cydavan.modules.login.api.AuthType;
import com.cydavan.modules.login.v2.LoginSequenceState;
import com.cydavan.modules.login.v2.LoginState;

import java.util.Map;

import holder.StringArrayHolder;

public final class LoginManager extends ContextHolder {

    // Login session (V2)
    public LoginControllerV2 session;

    // Set before calling the login start methods.
    public LoginData params;

    public int mode;

    public BridgeEventHandler listener;

    public LoginManager(Context context) {
        super(context);
    }


    /**
     * Starts login process.
     */
    public void startLogin(int authType) {
        // params must be set before this call. The position comes from the raw authType, before
        // the remap below, so 0 gives "install" even though the auth type becomes 1.
        params.position = getPosition(authType);
        // Type 0, and type 5 when mode is 2, are sent as 1. For example, authType 5 with mode 2
        // gives position "login" and auth type 1.
        params.setAuthType(authType == 0
                || (authType == 5 && mode == 2)
                        ? 1 : authType);

        params.extras = DeviceCapabilities.sInstance.getCachedCapabilities();
        params.deepLinkUrl = DeepLinkHandler.getInstance().getDeepLinkUrl();

        // The controller gets params.clone() rather than params, and each call installs a fresh
        // LoginState.
        LoginControllerV2 controller = session;
        LoginData snapshot = params.clone();
        LoginV2Bridge bridge = new LoginV2Bridge(this);
        controller.session = snapshot;
        controller.flowHandler = bridge;
        LoginState state = new LoginState();
        StringArrayHolder keys = state.alsKeys = new StringArrayHolder();
        controller.authState = state;
        // The session key slots are reused in a ring of 10.
        int index = controller.requestId = (controller.requestId + 1) % 10;
        keys.values[index] = "";
        // keys.values must hold at least 10 entries. For example, requestId 9 wraps to 0, and that
        // slot is set to "" before ensureLoginView runs.
        controller.ensureLoginView(snapshot.authType);
        controller.dispatchState(LoginSequenceState.APP_LAUNCHING, controller.requestId, 1);
    }

    /**
     * Writes into the session's loginData.extras and returns that same map, so repeated calls
     * overwrite the same keys. Only valid after startLogin has set authState and requestId.
     */
    @NonNull
    public Map<String, Object> buildParams() {
        LoginControllerV2 controller = session;
        Map<String, Object> map = controller.session.extras;
        map.putAll(controller.authState.loginResult.getParams());
        LoginState state = controller.authState;
        int index = controller.requestId;
        map.put("a_l_skey", state.alsKeys.values[index]);
        map.put("authAs", AuthType.values()[controller.session.authType - 1].toString());
        return map;
    }

    private String getPosition(int authType) {
        switch (authType) {
            case 0: return "install";
            case 1: return "mobile_select";
            default: return "login";
        }
    }
}
