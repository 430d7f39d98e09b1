/*
 * Receives the LoginResult of one provider login, success or failure.
 */
package com.cydavan.modules.login.api;

public interface LoginCallback {
  void onSuccess(LoginResult loginResult);
  void onFailure(LoginResult loginResult);
}
