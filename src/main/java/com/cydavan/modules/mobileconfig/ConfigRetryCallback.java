package com.cydavan.modules.mobileconfig;

import bridge.AppBridge;
import com.cydavan.CallbackAdapter;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.utils.RequestQueue;

/**
 * Every call is treated as a failure; a new request is sent only while retriesLeft is at least 1.
 */
public final class ConfigRetryCallback implements RequestQueue.ErrorListener {
  public final int retriesLeft;
  public final MobileConfig owner;
  public final CallbackAdapter done;

  @Override
  public final void onError(int code, String response) {
    if (this.retriesLeft < 1) {
      AppBridge.getInstance().markConnectionFailed();
      AppLogger.getInstance().log("Failed!! Retry count exceeded", "MobileConfig.request");
    } else {
      owner.requestConfig(0, done);
    }
  }

  public ConfigRetryCallback(int retriesLeft, CallbackAdapter done, MobileConfig owner) {
    this.owner = owner;
    this.retriesLeft = retriesLeft;
    this.done = done;
  }
}
