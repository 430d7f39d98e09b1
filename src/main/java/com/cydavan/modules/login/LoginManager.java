/*
 * Routes the app's login requests to a LoginControllerV2 and keeps one mutable LoginData
 * describing the current attempt. init must run first: it builds the controller and LoginData, and
 * records the platform and the outer LoginSequenceCallback. Each login entry point refreshes that
 * LoginData (auth type, position, capabilities, deep link) and hands a clone to the controller. It
 * wraps the outer callback so that failures also go to the error log. logout resets the shared
 * LoginData, so the next attempt starts as NONE and carries any logout message.
 */
package com.cydavan.modules.login;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.cydavan.BuildConfigHelper;
import com.cydavan.MainApplication;
import com.cydavan.modules.DeepLinkHandler;
import com.cydavan.modules.DeviceCapabilities;
import com.cydavan.modules.DoubledownModule;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.Platform;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.datamodules.ReadableMap;
import com.cydavan.modules.login.api.AuthType;
import com.cydavan.modules.login.api.LoginData;
import com.cydavan.modules.login.api.LoginSequenceCallback;
import com.cydavan.modules.login.api.LoginSequenceStatus;
import com.cydavan.modules.login.v2.LoginControllerV2;
import com.cydavan.modules.login.v2.LoginSequenceState;
import com.cydavan.modules.login.v2.facebook.FacebookLoginProvider;
import com.cydavan.modules.utils.StringUtils;

import java.util.Map;

public class LoginManager extends DoubledownModule {

  private final String TAG = "LoginManager";
  private final String MESSAGE = "message";

  /**
   * Built once by init and then reused; logins, logout and the Facebook and Google hooks all go
   * through it.
   */
  private LoginControllerV2 mLoginControllerV2;
  private LoginSequenceCallback mLoginSequenceCallback;

  private Platform mPlatform;
  /**
   * The controller only ever gets clones of this, so setters called here later do not change the
   * fields of a request already handed over.
   */
  private LoginData mLoginData;

  public LoginManager(Context context) {
    super(context);
  }

  public void init(Platform platform, boolean useEncUdid, LoginSequenceCallback loginSequenceCallback) {
    mPlatform = platform;
    mLoginSequenceCallback = loginSequenceCallback;

    // The controller and LoginData are built only on the first call; later calls still update the
    // platform, callback and deep link, but keep the useEncUdid flag from the first call.
    if (mLoginControllerV2 == null) {
      mLoginControllerV2 = new LoginControllerV2(MainApplication.getActivity(), BuildConfigHelper.getFlavor(), platform, AppsFlyerLib.getInstance().getAppsFlyerUID(MainApplication.getActivity()));
    }

    if (mLoginData == null) {
      mLoginData = new LoginData(useEncUdid, DeviceCapabilities.getInstance().getCachedCapabilities());
    }

    mLoginData.setDeepLinkUrl(DeepLinkHandler.getInstance().getDeepLinkUrl());
  }

  public void login(AuthType authType) {
    loginV2(authType);
  }

  private void loginV2(AuthType authType) {
    // Position is set from the raw type before the fallback below, so a null type records INSTALL
    // and Google on Amazon records LOGIN, even though both are then sent as NONE.
    mLoginData.updatePosition(authType);
    if (authType == null || (authType == AuthType.GOOGLE && mPlatform.isAmazon())) {
      authType = AuthType.NONE;
    }

    mLoginData.setAuthType(authType);
    // Capabilities and deep link are read again on every attempt rather than kept from init.
    mLoginData.setCachedCapabilities(DeviceCapabilities.getInstance().getCachedCapabilities());
    mLoginData.setDeepLinkUrl(DeepLinkHandler.getInstance().getDeepLinkUrl());

    // The wrapper reads mLoginSequenceCallback when each event arrives, so a callback replaced by
    // a later init gets the results of an attempt already running; with no outer callback the
    // events are dropped.
    LoginSequenceCallback loginSequenceCallback = new LoginSequenceCallback() {
      @Override
      public void onSuccess(String authToken) {
        if (mLoginSequenceCallback != null) {
          mLoginSequenceCallback.onSuccess(authToken);
        }
      }

      @Override
      public void onFailure(LoginSequenceStatus loginSequenceStatus) {
        if (loginSequenceStatus != null) {
          // A null status is forwarded without being logged.
          LogWrapper.getInstance().sendAWSKinesisFireHoseForError("failReason : " + loginSequenceStatus.getFailReason() + ", " + loginSequenceStatus.getMessage(), "LoginManager.loginV2");
        }
        if (mLoginSequenceCallback != null) {
          mLoginSequenceCallback.onFailure(loginSequenceStatus);
        }
      }

      @Override
      public void onStatus(Map<String, String> status, LoginSequenceState loginSequenceState) {
        if (mLoginSequenceCallback != null) {
          mLoginSequenceCallback.onStatus(status, loginSequenceState);
        }
      }
    };

    // Cloning also takes and clears any pending fail message, so a message stored by logout
    // reaches only the next attempt.
    mLoginControllerV2.login(mLoginData.clone(), loginSequenceCallback);
  }

  public void commenceFacebookLogin(Platform platform, ReadableMap map) {
    loginV2(AuthType.FACEBOOK);
  }

  /**
   * Unlike loginV2 there is no null or Amazon fallback here: a null type records INSTALL and is
   * then stored as null.
   */
  public void loginFromMSelect(AuthType authType, String functionType, Map<String, Object> params) {
    mLoginData.updatePosition(authType);
    mLoginData.setAuthType(authType);
    mLoginData.setCachedCapabilities(DeviceCapabilities.getInstance().getCachedCapabilities());
    mLoginData.setDeepLinkUrl(DeepLinkHandler.getInstance().getDeepLinkUrl());

    if (authType == AuthType.EMAIL) {
      // Email credentials are handed to the controller before loginOnMSelect runs, so they are in
      // place when it runs.
      mLoginControllerV2.setEmailLoginData(params);
    }

    int reqNo = getReqNoFromUrl(functionType);

    LoginSequenceCallback loginSequenceCallback = new LoginSequenceCallback() {
      @Override
      public void onSuccess(String gameToken) {
        if (mLoginSequenceCallback != null) {
          mLoginSequenceCallback.onSuccess(gameToken);
        }
      }

      @Override
      public void onFailure(LoginSequenceStatus loginSequenceStatus) {
        if (loginSequenceStatus != null) {
          LogWrapper.getInstance().sendAWSKinesisFireHoseForError("failReason : " + loginSequenceStatus.getFailReason() + ", " + loginSequenceStatus.getMessage(), "LoginManager.loginFromMSelectV2");
        }
        if (mLoginSequenceCallback != null) {
          mLoginSequenceCallback.onFailure(loginSequenceStatus);
        }
      }

      @Override
      public void onStatus(Map<String, String> status, LoginSequenceState loginSequenceState) {
        if (mLoginSequenceCallback != null) {
          mLoginSequenceCallback.onStatus(status, loginSequenceState);
        }
      }
    };

    mLoginControllerV2.loginOnMSelect(mLoginData.clone(), reqNo, loginSequenceCallback);
  }

  public void logout(Map<String, Object> params) {
    String msg = null;
    try {
      if (params != null) {
        // A missing or null entry becomes "", and any other value goes through String.valueOf (for
        // example 42 gives "42"); blank text then becomes null, so no empty message is stored.
        msg = params.get(MESSAGE) != null ? String.valueOf(params.get(MESSAGE)) : "";
        msg = StringUtils.isBlank(msg) ? null : msg;
      }

    } catch (Exception e) {
      // If reading params fails, the error is reported and logout goes on without a message.
      LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring("Error params check", "LoginManager.logoutV2");
      msg = null;
    }

    // The next login starts as NONE with no deep link, and the next clone picks up msg.
    mLoginData.setAuthType(AuthType.NONE);
    mLoginData.setDeepLinkUrl(null);
    mLoginData.setFailMessage(msg);

    mLoginControllerV2.logout();
  }

  public void reqFacebookPermissions(final Callback callback) {
    if (mLoginControllerV2 == null) {
      // Without init there is no controller, so the callback is called at once with no arguments
      // rather than left waiting.
      callback.invoke();
      return;
    }

    // The callback is registered before the Facebook login starts so the controller has it when
    // the permission result arrives.
    mLoginControllerV2.setFacebookPermissionCallback(callback);
    FacebookLoginProvider.requestLogin(MainApplication.getActivity());
  }

  public void googleSignInResult(int requestCode, Intent data) {
    // Sign-in results that arrive before init are dropped.
    if(mLoginControllerV2 == null) return;
    mLoginControllerV2.onGoogleSignInResult(requestCode, data);
  }

  public AuthType getAuthType() {
    // Returns null until init has created the LoginData.
    return mLoginData != null ? mLoginData.getAuthType() : null;
  }

  // Reads the "reqNo" query value; returns -1 when it is missing or not a number.
  private int getReqNoFromUrl(String url) {
    // Takes the text from the first "reqNo=" onward; for example "game?reqNo=12&x=1" gives
    // "reqNo=12&x=1", is cut at "&" to "reqNo=12", then after "=" to "12".
    String reqNoStr = StringUtils.isEmpty(url) || !url.contains("reqNo=") ? "" : url.substring(url.indexOf("reqNo="));
    if (!StringUtils.isEmpty(reqNoStr)) {

      int subBnIndex = reqNoStr.indexOf("&");
      if (subBnIndex != -1) reqNoStr = reqNoStr.substring(0, subBnIndex);
      int equalIndex = reqNoStr.indexOf("=");
      reqNoStr = reqNoStr.substring(equalIndex + 1);
    }
    int subBnIndex = -1;
    try {
      // An empty or non-numeric value makes parseInt throw, which leaves -1; for example
      // "a?reqNo=&b=1" reduces to "".
      subBnIndex = Integer.parseInt(reqNoStr);
    } catch (Exception exception) {
      Log.d(TAG, "Exception ::: " + exception.toString());
    }

    return subBnIndex;
  }


  public Map<String, Object> getCapabilitiesForLogin() {
    // init must have run, since the controller is used here without a null check.
    return mLoginControllerV2.getCapabilitiesForLogin();
  }
}
