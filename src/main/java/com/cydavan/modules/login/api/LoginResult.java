/*
 * Outcome of a provider login: a status plus an optional access token. The map getters return new
 * empty maps, so callers get an empty, non-null map unless a subclass overrides them.
 */
package com.cydavan.modules.login.api;

import java.util.HashMap;
import java.util.Map;

public class LoginResult {
  protected LoginStatus mLoginStatus;
  protected String mLoginAccessToken;

  public LoginResult(LoginStatus loginStatus) {
    mLoginStatus = loginStatus;
  }

  public LoginStatus getLoginStatus() {
    return mLoginStatus;
  }

  public void setLoginAccessToken(String loginAccessToken) {
    mLoginAccessToken = loginAccessToken;
  }

  public HashMap<String, Object> getLoginAccessTokenAsMap() {
    return new HashMap<>();
  }

  public Map<String, String> getParameter() {
    return new HashMap<>();
  }

  public Map<String, String> getParameterV2() {
    return new HashMap<>();
  }
}
