/*
 * A sign-in backend that logs in or out on an Activity.
 */
package com.cydavan.modules.login.api;

import android.app.Activity;

public interface LoginProvider {
  void login(Activity activity, LoginCallback loginCallback);
  void logout(Activity activity);
}
