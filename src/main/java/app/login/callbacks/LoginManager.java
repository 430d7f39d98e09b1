package app.login.callbacks;

import android.content.Context;

import androidx.annotation.NonNull;

import app.bridge.BridgeEventHandler;
import app.login.LoginData;
import com.cydavan.modules.ContextHolder;
import com.cydavan.modules.DeepLinkHandler;
import com.cydavan.modules.DeviceCapabilities;
import com.cydavan.modules.login.v2.LoginControllerV2;
import com.cydavan.modules.login.v2.LoginPhase;
import com.cydavan.modules.login.v2.LoginState;

import java.util.Map;

import holders.StringArrayHolder;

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
        // params must be set before this call. The user name comes from the raw authType, before
        // the remap below, so 0 gives "install" even though the auth type becomes 1.
        params.userName = getUserName(authType);
        // Type 0, and type 5 when mode is 2, are sent as 1. For example, authType 5 with mode 2
        // gives user name "login" and auth type 1.
        params.setAuthType(authType == 0
                || (authType == 5 && mode == 2)
                        ? 1 : authType);

        params.extras = DeviceCapabilities.instance.getCachedCapabilities();
        params.reason = DeepLinkHandler.getInstance().getDeepLinkUrl();

        // The controller gets params.clone() rather than params, and each call installs a fresh
        // LoginState.
        LoginControllerV2 controller = session;
        LoginData snapshot = params.clone();
        LoginV2Bridge bridge = new LoginV2Bridge(this);
        controller.loginData = snapshot;
        controller.callback = bridge;
        LoginState state = new LoginState();
        StringArrayHolder keys = state.sessionKeys = new StringArrayHolder();
        controller.state = state;
        // The session key slots are reused in a ring of 10.
        int index = controller.keyIndex = (controller.keyIndex + 1) % 10;
        ((String[]) keys.values)[index] = "";
        // keys.values must hold at least 10 entries. For example, keyIndex 9 wraps to 0, and that
        // slot is set to "" before prepareLogin runs.
        controller.prepareLogin(snapshot.authType);
        controller.executePhase(LoginPhase.APP_LAUNCHING, controller.keyIndex, 1);
    }

    /**
     * Writes into the session's loginData.extras and returns that same map, so repeated calls
     * overwrite the same keys. Only valid after startLogin has set state and keyIndex.
     */
    @NonNull
    public Map<String, Object> buildParams() {
        LoginControllerV2 controller = session;
        Map<String, Object> map = controller.loginData.extras;
        map.putAll(controller.state.payload.asMap());
        LoginState state = controller.state;
        int index = controller.keyIndex;
        map.put("a_l_skey", ((String[]) state.sessionKeys.values)[index]);
        map.put("authAs", android.support.v4.media.session.a_2.a(controller.loginData.authType));
        return map;
    }

    private String getUserName(int authType) {
        switch (authType) {
            case 0: return "install";
            case 1: return "mobile_select";
            default: return "login";
        }
    }
}
