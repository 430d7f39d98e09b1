/*
 * Wraps Facebook login for the app. login() signs in with the "email", "public_profile" and
 * "user_friends" permissions, using the login behavior named in the mobile config. An
 * AccessTokenTracker created in the constructor watches the SDK's current token. Each change
 * updates the cached token and fires the CallBack set by setCallBack one time. Callers that need
 * the logged-in result should call setCallBack before login().
 */
package com.cydavan.modules.login.v1.facebook;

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
    /*! \brief 페이스북에 로그인을 하기위한 권한 리스트 */
    private static final List<String> mPermissions = Arrays.asList("email", "public_profile", "user_friends");
    /**
     * Cached copy of the SDK token. The tracker refreshes it on every change, and logout() clears
     * it.
     */
    private AccessToken mAccessToken = null;

    public interface CallBack {
        void success(FacebookLogin facebook);
    }


    /**
     * One-shot listener. It is cleared right after it fires, so a later token change without a new
     * setCallBack only updates mAccessToken.
     */
    private CallBack callback = null;

    private String loginAccessToken = null;

    public void setCallBack(CallBack c){
        callback = c;
    }

    public FacebookLogin() {
        // The tracker starts listening when it is constructed. No reference to it is kept, so this
        // class never stops it.
        new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken, AccessToken newAccessToken) {
                mAccessToken = newAccessToken;

                if (callback != null) {
                    callback.success(FacebookLogin.this);
                    callback = null;
                }
            }
        };

        // Read after the tracker is created, so a token that already existed before any change
        // event is still picked up.
        mAccessToken = AccessToken.getCurrentAccessToken();
    }

    /*!\brief 페이스북 로그인. */
    public void login(Activity activity) {
        // The config is read on every login, so a changed setting applies from the next login()
        // call.
        LoginBehavior fbLoginBehavior = getFbLoginBehavior();
        LoginManager.getInstance().setLoginBehavior(fbLoginBehavior);
        LoginManager.getInstance().logInWithReadPermissions(activity, mPermissions);
    }

    /*! \brief 페이스북 로그아웃 */
    public void logout() {
        this.mAccessToken = null;
        LoginManager.getInstance().logOut();
    }

    /*! \brief 현재 Access Token 가져오기 */
    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    /*! \brief loginAccessToken을 셋팅한다 */
    public void setLoginAccessToken(String loginAccessToken) {

        this.loginAccessToken = loginAccessToken;
    }

    /*! \brief loginAccessToken을 리턴한다 */
    public String getLoginAccessToken() {
        return loginAccessToken;
    }

    /*! \brief 페이스북 로그인 권한 요청\n
     * \details <b>(1)email 이메일 주소를 얻기 위한 권한</b>\n
     * public_profile 기본적으로 설정 되는 마이 프로필 정보\n
     * <b>(2)user_friends 해당 유저와 페이스북으로 연동 되어 있는 친구들의 페이스북 id얻기
     * 위한 권한</b> */
    public static void reqPermissions() {
        // Does not set a login behavior. It uses whatever was last set on the LoginManager
        // singleton by login(), or the SDK's own default.
        LoginManager.getInstance().logInWithReadPermissions(MainApplication.getActivity(), mPermissions);
    }

    // 설정값에 해당하는 페이스북 로그인 방식 반환 (기본값 WEB_ONLY)
    private LoginBehavior getFbLoginBehavior() {
        // The config string is mapped to an index, and the index to the enum. For example,
        // "KATANA_ONLY" gives 2 and then KATANA_ONLY. Both "WEB_ONLY" (6) and an unknown string
        // (-1) fall to the default, WEB_ONLY. A null config value throws NullPointerException,
        // because that is how a String switch behaves.
        LoginBehavior loginBehavior = LoginBehavior.WEB_ONLY;
        int pos = -1;
        switch(MobileConfig.MobileConfigHolder.instance.configData.getFbLoginBehavior()) {
            case "NATIVE_WITH_FALLBACK":
                pos = 0;
                break;
            case "NATIVE_ONLY":
                pos = 1;
                break;
            case "KATANA_ONLY":
                pos = 2;
                break;
            case "WEB_VIEW_ONLY":
                pos = 3;
                break;
            case "DIALOG_ONLY":
                pos = 4;
                break;
            case "DEVICE_AUTH":
                pos = 5;
                break;
            case "WEB_ONLY":
                pos = 6;
                break;
        }

        switch (pos) {
            case 0:
                loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
                break;
            case 1:
                loginBehavior = LoginBehavior.NATIVE_ONLY;
                break;
            case 2:
                loginBehavior = LoginBehavior.KATANA_ONLY;
                break;
            case 3:
                loginBehavior = LoginBehavior.WEB_VIEW_ONLY;
                break;
            case 4:
                loginBehavior = LoginBehavior.DIALOG_ONLY;
                break;
            case 5:
                loginBehavior = LoginBehavior.DEVICE_AUTH;
                break;
            default:
                loginBehavior = LoginBehavior.WEB_ONLY;
                break;
        }

        return loginBehavior;
    }
}
