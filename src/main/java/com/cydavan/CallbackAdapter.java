package com.cydavan;

import androidx.media3.common.o_2;

import com.cydavan.modules.utils.RequestQueue;

import app.login.LoginError;

import o1.d0_2;
import o1.x0_2;

/**
 * 依 kind 分派的共用回呼
 */
public final class CallbackAdapter implements s4.a_2, RequestQueue.ErrorListener, k1.m_2.a_2 {
    /**
     * a() needs a MainActivity target and onError a LoginControllerV2; any other type throws
     * ClassCastException.
     */
    public final int kind;
    public final Object target;

    public CallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void a(Object[] events) {
        MainActivity.runLaunchOnUiThread((MainActivity) target, events);
    }

    @Override
    public void onError(int code, String data) {
        ((com.cydavan.modules.login.v2.LoginControllerV2) target).flowHandler.handleError(new LoginError(3,
                "requestLocate failed code : " + code + " data : " + data));
    }

    @Override
    public void invoke(Object bridge) {
        // Kind 3 expects an x0_2 target; every other kind expects d0_2.b_2.
        switch (kind) {
            case 3:
                x0_2 holder1 = (x0_2) target;
                ((o_2.b_2) bridge).S(holder1.i.d);
                break;
            default:
                d0_2.b_2 holder = (d0_2.b_2) target;
                ((o_2.b_2) bridge).o(holder.this$0.J);
                break;
        }
    }
}
