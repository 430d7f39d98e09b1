/*
 * Treats any reply as a failure, ignoring code and body. With retriesLeft below 1 it marks the
 * connection failed through the bridge and logs. Otherwise it calls requestConfig on the owner
 * again with a count of 0.
 */
package com.cydavan.modules.mobileconfig;

import app.bridge.DoubledownBridge;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.utils.RequestQueue;

public final class ConfigRetryCallback implements RequestQueue.ResponseListener {
  public final int retriesLeft;
  public final MobileConfig owner;
  public final Callback done;

  @Override
  public final void onResponse(int code, String response) {
    if (this.retriesLeft < 1) {
      DoubledownBridge.getInstance().markConnectionFailed();
      AppLogger.getInstance().log("Failed!! Retry count exceeded", "MobileConfig.request");
    } else {
      owner.requestConfig(0, done);
    }
  }

  public ConfigRetryCallback(int retriesLeft, Callback done, MobileConfig owner) {
    this.owner = owner;
    this.retriesLeft = retriesLeft;
    this.done = done;
  }
}
