/*
 * Handles the reply to a config request. A 200 reply is parsed as a JSON object into the owner's
 * configData, then done runs. Any other status, and any exception while parsing or inside done,
 * goes to the catch. There it gives up when retriesLeft is below 1, or calls requestConfig on the
 * owner again with 0.
 */
package com.cydavan.modules.mobileconfig;

import app.bridge.DoubledownBridge;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.utils.RequestQueue;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public final class ConfigFetchCallback implements RequestQueue.ResponseListener {
  public final MobileConfig owner;
  public final Callback done;
  public final int retriesLeft;

  @SuppressWarnings("unchecked")
  @Override
  public final void onResponse(int code, String response) {
    MobileConfig owner = this.owner;
    Callback done = this.done;
    try {
      if (code == 200) {
        GsonBuilder gson = new GsonBuilder();
        gson.disableHtmlEscaping();
        Map<String, Object> json = (Map<String, Object>) gson.create().fromJson(response, new TypeToken<Map<String, Object>>() {}.getType());
        // A fresh HashMap is passed only when configData was already set; on the first load the
        // second argument is null.
        owner.configData = owner.new ConfigJsonData(json, owner.configData == null ? null : new HashMap());
        done.invoke(new Object[0]);
      } else {
        throw new Exception("retry");
      }
    } catch (Exception ex) {
      ex.toString();
      if (this.retriesLeft < 1) {
        DoubledownBridge.getInstance().markConnectionFailed();
        AppLogger.getInstance().log("Retry count exceeded", "MobileConfig.request");
      } else {
        owner.requestConfig(0, done);
      }
    }
  }

  public ConfigFetchCallback(int retriesLeft, Callback done, MobileConfig owner) {
    this.owner = owner;
    this.done = done;
    this.retriesLeft = retriesLeft;
  }
}
