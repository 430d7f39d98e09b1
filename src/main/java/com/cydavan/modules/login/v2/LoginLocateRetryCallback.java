/*
 * Interprets a locate reply from requestLocate. A success status records tokens, stores "domain"
 * as the API URL, reports it and moves to OPEN_LANDING_PAGE. Other statuses keep the message in
 * session.token and return to OPEN_LOGIN_PAGE. Failures and non-200 codes go to the catch. It
 * re-requests after a delay on a duplicate-user body, falls back to LOCATING while retries remain,
 * and otherwise reports LoginError 5.
 */
package com.cydavan.modules.login.v2;

import com.cydavan.modules.AppLogger;
import com.cydavan.modules.login.v2.email.EmailLoginProvider;
import com.cydavan.modules.utils.MapUtils;
import com.cydavan.modules.utils.SharedPreferenceUtils;
import com.cydavan.modules.utils.RequestQueue;
import app.login.LoginError;
import netutil.CommonUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/** Handles the locate response for
 *  {@link LoginControllerV2#requestLocate(int, int, boolean)}. */
public final class LoginLocateRetryCallback implements RequestQueue.ResponseListener {
    public final LoginControllerV2 controller;
    public final int step;
    public final int retryCount;
    /**
     * Marks a request already re-sent after a duplicate reply. With it set, an exhausted count
     * ends in error 5 instead of being reset to 3.
     */
    public final boolean dupLocateRetry;

    public LoginLocateRetryCallback(LoginControllerV2 controller, int step, int retryCount,
                             boolean dupLocateRetry) {
        this.controller = controller;
        this.step = step;
        this.retryCount = retryCount;
        this.dupLocateRetry = dupLocateRetry;
    }

    @Override
    public final void onResponse(int responseCode, String data) {
        final LoginControllerV2 controller = this.controller;
        final int step = this.step;
        final int retryCount = this.retryCount;
        final boolean dupLocateRetry = this.dupLocateRetry;
        try {
            // Non-200 codes are handled by the same catch as parse failures.
            if (responseCode != 200){
                throw new Exception("retry");
            }

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.disableHtmlEscaping();
            Type rtnMapType = new TypeToken<Map<String, Object>>() {}.getType();
            Map<String, Object> jsonStrMap = gsonBuilder.create().fromJson(data, rtnMapType);

            if (MapUtils.hasNonNullValue("status", jsonStrMap)
                    && "success".equals(jsonStrMap.get("status").toString())) {

                if (jsonStrMap.containsKey("message") && jsonStrMap.get("message").toString().equals("TOKEN_EXPIRED")) {
                    // Unlike LoginLocateCallback, startLogout is called on any view type, without
                    // an instanceof check.
                    controller.loginView.startLogout(controller.activity);
                    controller.dispatchState(LoginSequenceState.OPEN_LOGIN_PAGE, step, 0);
                    //토큰 만료 에러핸들링
                    return;
                }

                if (MapUtils.hasNonNullValue("provider", jsonStrMap)) {
                    String provider = jsonStrMap.get("provider").toString();
                    // Only Google and Email tokens are stored here. Facebook and Guest providers
                    // leave loginAccessToken unchanged.
                    if ("Google".equals(provider) && MapUtils.hasNonNullValue("login_access_token", jsonStrMap)) {
                        String token = jsonStrMap.get("login_access_token").toString();
                        controller.authState.loginResult.loginAccessToken = token;
                    }
                    else if ("Email".equals(provider)) {

                        // For Email the access token is stored independently of the keep token;
                        // either may be absent.
                        if (MapUtils.hasNonNullValue("login_access_token", jsonStrMap)) {
                            String token = jsonStrMap.get("login_access_token").toString();
                            controller.authState.loginResult.loginAccessToken = token;
                        }

                        if (MapUtils.hasNonNullValue("login_keep_token", jsonStrMap)) {
                            String loginKeepToken = jsonStrMap.get("login_keep_token").toString();
                            // The keep token reaches local storage only when the view is an
                            // EmailLoginProvider.
                            if (controller.loginView instanceof EmailLoginProvider)
                                SharedPreferenceUtils.getInstance().setLocalStorageItem("emailLoginKeepToken", loginKeepToken);
                        }
                    }
                }

                // A success reply lacking "domain" throws here and is handled as a failure in the
                // catch.
                controller.authState.apiUrl = jsonStrMap.get("domain").toString();
                controller.flowHandler.onSuccess(jsonStrMap.get("domain").toString());
                controller.dispatchState(LoginSequenceState.OPEN_LANDING_PAGE, step, 1);
                return;
            }

            String msg = "";
            if (MapUtils.hasNonNullValue("message", jsonStrMap)) {
                msg = jsonStrMap.get("message").toString();

                // The failure message is kept with an L- prefix; for example, ABC becomes L-ABC.
                controller.session.token = "L-" + msg;
            }
            AppLogger.getInstance().log("Locator Fail Msg : " + msg, "LoginControllerV2.onRequestLocateSuccess");
            controller.dispatchState(LoginSequenceState.OPEN_LOGIN_PAGE, step, 0);
        }
        catch (Exception e) {
            // The marker is checked in the raw body regardless of responseCode.
            boolean bDupResponse = !CommonUtils.isNullOrEmpty(data) && data.contains("duplicated Create User Request");

            //duplicated Create User Request 오류 상황에서만 재시도 진행
            if(bDupResponse) {
                // For example, retryCount 3 gives 2 for the re-request.
                int iRetryRemainCnt = retryCount - 1;
                if (retryCount < 1) {
                    if (dupLocateRetry) {
                        String errorMsg = "retryRemainCnt lt 1 and bDupLocateRetry is true, responseCode : " + responseCode + ", data : " + data;

                        controller.flowHandler.onError(new LoginError(5, errorMsg));
                        return;
                    }
                    // Resets only while dupLocateRetry is false; the re-request passes true for
                    // dupLocateRetry.
                    iRetryRemainCnt = 3;
                }

                // Blocks the thread delivering the reply for 1.1 s. An interrupt is swallowed, and
                // the request is sent at once.
                try { Thread.sleep(1100); } catch (Exception ex) { e.getMessage(); }

                controller.requestLocate(step, iRetryRemainCnt, true);
            }
            else if (retryCount < 1) {
                String errorMsg = "retryRemainCnt lt 1, responseCode : " + responseCode + ", data : " + data;
                // Non-duplicate failures with no retries left end the flow with error 5.
                controller.flowHandler.onError(new LoginError(5, errorMsg));
            }
            else {
                // Otherwise LOCATING is dispatched for the same step; this callback does not lower
                // retryCount.
                controller.dispatchState(LoginSequenceState.LOCATING, step, 0);
            }
        }
    }
}
