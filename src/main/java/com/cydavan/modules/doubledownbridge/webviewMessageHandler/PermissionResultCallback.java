package com.cydavan.modules.doubledownbridge.webviewMessageHandler;

import com.cydavan.modules.datamodules.Callback;

/**
 * After a Facebook permission request, sends the page the current permissions.
 */
public final class PermissionResultCallback implements Callback {
    public final WebviewBridge router;

    public PermissionResultCallback(WebviewBridge router) {
        this.router = router;
    }

    @Override
    public void invoke(Object... args) {
        this.router.sendFacebookPermissions();
    }
}
