/*
 * Holds the state of one login: auth type, remember-me choice, token, position, deep-link URL and
 * an extras map. clone moves the token into the new instance, so only one of the two holds it
 * afterwards. setAuthType stores the numeric type, then publishes its enum name to the app logger,
 * the client logger and Crashlytics.
 */
package app.login;

import androidx.annotation.NonNull;

import com.cydavan.modules.AppLogger;
import com.cydavan.modules.ClientLogger;
import com.cydavan.modules.login.api.AuthType;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

public final class LoginData {
    public int authType;
    public final boolean rememberMe;
    public String token;
    public String position;
    public Map<String, Object> extras;
    public String deepLinkUrl;

    /**
     * authType starts at 0, and token, position and deepLinkUrl at null. A null isRememberEnabled
     * throws on unboxing.
     */
    public LoginData(Boolean isRememberEnabled, HashMap params){
        rememberMe = isRememberEnabled;
        extras = params;
    }

    @Override
    public final @NonNull LoginData clone() {
        Map<String, Object> extra = extras;
        int auth = authType;
        String position = this.position;
        String deepLinkUrl = this.deepLinkUrl;

        // The token is handed over to the copy and cleared here
        String temp = this.token;
        this.token = null;

        // Only the map reference is passed, so both objects share one extras map.
        return new LoginData(auth, temp, position, rememberMe, extra, deepLinkUrl);
    }

    public final void setAuthType(@NonNull int authType) {
        this.authType = authType;
        try{
            // Type 1 maps to the first AuthType constant; 0 or a value past the last constant
            // throws here, which the outer catch logs, with the field already set.
            String type= AuthType.values()[authType - 1].toString();
            AppLogger.getInstance().onAuthTypeChanged(type);
            // Each sink is wrapped separately so a failure in one still lets the next run.
            try{
                ClientLogger.sInstance.authMode = type;
            } catch (Exception e){
                e.toString();
            }
            try{
                FirebaseCrashlytics.getInstance().setCustomKey("authAs", type);
            } catch (Exception e){
                e.toString();
            }
        } catch (Exception e){
            AppLogger.getInstance().logError(e.toString(), "LoginData.setAuthType");
        }
    }

    public LoginData(int authType, String token, String position, boolean rememberMe, Map extras, String deepLinkUrl){
        this.authType = authType;
        this.token = token;
        this.position = position;
        this.rememberMe = rememberMe;
        this.extras = extras;
        this.deepLinkUrl = deepLinkUrl;
    }
}
