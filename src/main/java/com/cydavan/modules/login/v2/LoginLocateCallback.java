/*
 * Interprets a locate reply. A success status records the access or keep token when present,
 * stores "domain" as the API URL, reports it to the flow handler and moves to OPEN_LANDING_PAGE.
 * Any other parsed status records the message in session.token and returns to OPEN_LOGIN_PAGE.
 * Non-200 codes and parse failures go to the catch. There, a "duplicated Create User Request" body
 * triggers a delayed re-request, and anything else either retries through LOCATING or reports
 * LoginError 6.
 */
package com.cydavan.modules.login.v2;

import com.cydavan.modules.AppLogger;
import com.cydavan.modules.login.v2.email.EmailLoginProvider;
import com.cydavan.modules.utils.MapUtils;
import com.cydavan.modules.utils.SharedPreferenceUtils;
import com.cydavan.modules.utils.RequestQueue;
import app.login.LoginError;
import app.login.LoginLauncher;
import netutil.CommonUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/** Handles the locate response for
 *  {@link LoginControllerV2#requestLocateWithEncUdid(int, int, boolean)}. */
public final class LoginLocateCallback implements RequestQueue.ResponseListener {
    public final LoginControllerV2 controller;
    public final int step;
    public final int retryCount;
    /**
     * True once a duplicate-request retry has already reset the count, so a second exhaustion ends
     * in an error.
     */
    public final boolean dupLocateRetry;

    public LoginLocateCallback(LoginControllerV2 controller, int step, int retryCount, boolean dupLocateRetry) {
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
            // Non-200 codes share the catch with parse failures.
            if (responseCode != 200){
                throw new Exception("retry");
            }

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.disableHtmlEscaping();
            Type rtnMapType = new TypeToken<Map<String, Object>>() {}.getType();
            Map<String, Object> jsonStrMap = gsonBuilder.create().fromJson(data, rtnMapType);

            // A missing or non-success status skips to the failure branch below this block.
            if (MapUtils.hasNonNullValue("status", jsonStrMap)
                    && "success".equals(jsonStrMap.get("status").toString())) {
                // A TOKEN_EXPIRED message under a success status logs out, but only when the view
                // is a LoginLauncher. It then returns to the login page without reading "domain".
                if (jsonStrMap.containsKey("message") && jsonStrMap.get("message").toString().equals("TOKEN_EXPIRED")) {
                    if (controller.loginView instanceof LoginLauncher) {
                        ((LoginLauncher) controller.loginView).startLogout(controller.activity);
                    }
                    controller.dispatchState(LoginSequenceState.OPEN_LOGIN_PAGE, step, 0);
                    //토큰 만료 에러핸들링
                    return;
                }

                if (MapUtils.hasNonNullValue("provider", jsonStrMap)) {
                    String provider = jsonStrMap.get("provider").toString();
                    if (MapUtils.hasNonNullValue("login_access_token", jsonStrMap)) {
                        String token = jsonStrMap.get("login_access_token").toString();
                        // The token is stored only for these four provider names. Any other
                        // provider leaves the existing loginAccessToken unchanged.
                        switch (provider) {
                            case "Facebook":
                                controller.authState.loginResult.loginAccessToken = token;
                                break;
                            case "Google":
                                controller.authState.loginResult.loginAccessToken = token;
                                break;
                            case "Double Down Casino Guest":
                                controller.authState.loginResult.loginAccessToken = token;
                                break;
                            case "Email":
                                controller.authState.loginResult.loginAccessToken = token;
                                break;
                        }
                    }
                    if (CommonUtils.equalsSafe("Email", provider)) {
                        if (MapUtils.hasNonNullValue("login_keep_token", jsonStrMap)) {
                            String loginKeepToken = jsonStrMap.get("login_keep_token").toString();
                            // The keep token is persisted only when the view is an
                            // EmailLoginProvider; otherwise it is dropped.
                            if (controller.loginView instanceof EmailLoginProvider)
                                SharedPreferenceUtils.getInstance().setLocalStorageItem("emailLoginKeepToken", loginKeepToken);
                        }
                    }
                }

                // A success reply without "domain" throws here, after any tokens were stored, and
                // is handled by the catch.
                controller.authState.apiUrl = jsonStrMap.get("domain").toString();
                controller.flowHandler.onSuccess(jsonStrMap.get("domain").toString());
                controller.dispatchState(LoginSequenceState.OPEN_LANDING_PAGE, step, 1);
                return;
            }

            String msg = "";
            if (MapUtils.hasNonNullValue("message", jsonStrMap)) {
                msg = jsonStrMap.get("message").toString();

                // A message such as ABC becomes the session token L-ABC.
                controller.session.token = "L-" + msg;
            }
            AppLogger.getInstance().log("Locator Fail Msg : " + msg, "LoginControllerV2.onRequestLocateSuccessWithEncUdid");
            controller.dispatchState(LoginSequenceState.OPEN_LOGIN_PAGE, step, 0);
        }
        catch (Exception e) {
            // The duplicate marker is searched in the raw body, so it is found even when the
            // status code was not 200.
            boolean bDupResponse = !CommonUtils.isNullOrEmpty(data) && data.contains("duplicated Create User Request");

            //duplicated Create User Request 오류 상황에서만 재시도 진행
            if(bDupResponse) {
                // With retries left the count drops by one; for example, 2 becomes 1.
                int iRetryRemainCnt = retryCount - 1;
                if (retryCount < 1) {
                    if (dupLocateRetry) {
                        String errorMsg = "retryRemainCnt lt 1 and bDupLocateRetry is true, responseCode : " + responseCode + ", data : " + data;

                        controller.flowHandler.onError(new LoginError(6, errorMsg));
                        return;
                    }
                    // An exhausted count is reset to 3 only while dupLocateRetry is false. The
                    // re-request below passes true for dupLocateRetry.
                    iRetryRemainCnt = 3;
                }

                // Waits 1.1 s on the thread delivering the reply before re-requesting. An
                // interrupt is swallowed, and the request goes out early.
                try { Thread.sleep(1100); } catch (Exception ex) { e.getMessage(); }

                controller.requestLocateWithEncUdid(step, iRetryRemainCnt, true);
            }
            else if (retryCount < 1) {
                // Non-duplicate failures with no retries left stop the flow with error 6.
                String errorMsg = "retryRemainCnt lt 1, responseCode : " + responseCode + ", data : " + data;
                controller.flowHandler.onError(new LoginError(6, errorMsg));
            }
            else {
                // Otherwise the flow returns to LOCATING with the step unchanged; this callback
                // does not pass a lowered retryCount.
                controller.dispatchState(LoginSequenceState.LOCATING, step, 0);
            }
        }
    }
}
