/*
 * Callback that resumes auto-login at one fixed step and ignores whatever arguments invoke
 * receives, so each call restarts that same step.
 */
package com.cydavan.modules.login.v2;

import com.cydavan.modules.datamodules.Callback;

public final class ControllerStepCallback implements Callback {
    public final LoginControllerV2 controller;
    public final int step;

    public ControllerStepCallback(LoginControllerV2 controller, int step) {
        this.controller = controller;
        this.step = step;
    }

    @Override
    public final void invoke(Object... args) {
        controller.startAutoLogin(step);
    }
}
