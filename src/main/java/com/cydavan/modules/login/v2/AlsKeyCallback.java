/*
 * Handles the reply carrying a_l_skey for one login step. On success it stores the key in that
 * step's slot, gives it to the logger and moves the flow to APP_LOGIN. On any failure it either
 * reports LoginError 1 or goes back to APP_LAUNCHING.
 */
package com.cydavan.modules.login.v2;

import com.cydavan.modules.AppLogger;
import com.cydavan.modules.utils.RequestQueue;
import app.login.LoginError;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public final class AlsKeyCallback implements RequestQueue.ResponseListener {
    public final LoginControllerV2 controller;
    public final int step;
    public final int retryCount;

    public AlsKeyCallback(LoginControllerV2 controller, int step, int retryCount) {
        this.controller = controller;
        this.step = step;
        this.retryCount = retryCount;
    }

    @Override
    public final void onResponse(int responseCode, String data) {
        final LoginControllerV2 controller = this.controller;
        final int step = this.step;
        final int retryCount = this.retryCount;
        try {
            // Non-200 codes are routed through the catch, so they share the retry decision with
            // parse errors.
            if (responseCode != 200){
                throw new Exception("retry");
            }

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.disableHtmlEscaping();
            Type rtnMapType = new TypeToken<Map<String, Object>>() {}.getType();
            Map<String, Object> jsonStrMap = gsonBuilder.create().fromJson(data, rtnMapType);

            // A missing a_l_skey makes get() return null, and toString() then throws, which also
            // lands in the catch.
            String a_l_skey = jsonStrMap.get("a_l_skey").toString();
            // step indexes alsKeys.values; a step outside its bounds throws into the catch.
            controller.authState.alsKeys.values[step] = a_l_skey;

            //log key set
            AppLogger.getInstance().setAlsKey(a_l_skey);

            controller.dispatchState(LoginSequenceState.APP_LOGIN, step, 1);
        }
        catch (Exception e) {
            if (retryCount < 1) {
                String errorMsg = "errorMsg : " + e + ", responseCode : " + responseCode + ", data : " + data;
                controller.flowHandler.onError(new LoginError(1, errorMsg));
            }
            else {
                // retryCount is not decremented here; the same step is dispatched back to
                // APP_LAUNCHING with 0.
                controller.dispatchState(LoginSequenceState.APP_LAUNCHING, step, 0);
            }
        }
    }
}
