/*
 * Adapts one target object to two callback interfaces: invoke forwards its event arguments to
 * MainActivity's launch-on-UI-thread helper, and onResponse reports a failed request as login
 * error 3 through the controller's flow handler.
 */
package com.cydavan;

import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.utils.RequestQueue;

import app.login.LoginError;

/**
 * 依 kind 分派的共用回呼
 */
public final class CallbackAdapter implements Callback, RequestQueue.ResponseListener {
    /**
     * invoke() needs a MainActivity target and onResponse a LoginControllerV2; any other type
     * throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public CallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void invoke(Object... events) {
        MainActivity.runLaunchOnUiThread((MainActivity) target, events);
    }

    /**
     * Both the response code and the raw data are embedded in the error message text.
     */
    @Override
    public void onResponse(int code, String data) {
        ((com.cydavan.modules.login.v2.LoginControllerV2) target).flowHandler.onError(new LoginError(3,
                "requestLocate failed code : " + code + " data : " + data));
    }
}
