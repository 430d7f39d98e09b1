/*
 * Reports a login sequence's token or failure status, plus progress updates along the way.
 */
package com.cydavan.modules.login.api;

import com.cydavan.modules.login.v2.LoginSequenceState;

import java.util.Map;

public interface LoginSequenceCallback {
  void onSuccess(String authToken);
  void onFailure(LoginSequenceStatus loginSequenceStatus);
  void onStatus(Map<String, String> status, LoginSequenceState loginSequenceState);
}
