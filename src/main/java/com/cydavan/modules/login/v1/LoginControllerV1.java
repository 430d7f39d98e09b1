/*
 * Drives the app's login sequence as a state machine over LOGIN_STATE values, kept in one lazily
 * created shared instance. login() bumps a request number and enters app launching, whose response
 * supplies a key; the chosen provider (Facebook, Google, email, guest or none) then signs in. A
 * locate request sends the provider credentials and, on success, stores the returned tokens and
 * API domain and opens the landing page through DoubledownBridge. Every asynchronous callback
 * re-enters processingLoginState with the request number it started with, so a flow superseded by
 * a newer login or reconnect stops at its next step.
 */
package com.cydavan.modules.login.v1;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.cydavan.BuildConfigHelper;
import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.Platform;
import com.cydavan.modules.datamodules.ReadableMap;
import com.cydavan.modules.doubledownbridge.DoubledownBridge;
import com.cydavan.modules.login.v1.email.EmailLogin;
import com.cydavan.modules.login.v1.facebook.FacebookLogin;
import com.cydavan.modules.login.v1.google.GoogleLogin;
import com.cydavan.modules.mobileconfig.MobileConfig;
import com.cydavan.modules.pushnotification.LocalPushNotification;
import com.cydavan.modules.utils.HttpClientUtils;
import com.cydavan.modules.utils.MapUtils;
import com.cydavan.modules.utils.StringUtils;
import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class LoginControllerV1
{
  /**
   * Provider names sent as the "provider" locate parameter and matched against the "provider"
   * field of the locate response to pick which login object stores the returned access token.
   */
  private final String PROVIDER_FACEBOOK = "Facebook";
  private final String PROVIDER_GOOGLE = "Google";
  private final String PROVIDER_EMAIL = "Email";
  private final String PROVIDER_GUEST = "Double Down Casino Guest";
  /**
   * Keys of the JSON maps exchanged with the server; A_L_SKEY is also written into the auth
   * parameters of the V2 locator and into the capabilities map.
   */
  private final String A_L_SKEY = "a_l_skey";
  private final String STATUS = "status";
  private final String MESSAGE = "message";
  private final String PROVIDER = "provider";
  private final String LOGIN_ACCESS_TOKEN = "login_access_token";
  private final String LOGIN_KEEP_TOKEN = "login_keep_token";

  private static final String TAG = "LoginControllerV1";
  /**
   * Created on the first getInstance() call and reused afterwards, so every field below is shared
   * by all callers.
   */
  private static LoginControllerV1 instance ;

  /**
   * Activity handed to Google and Facebook sign-in calls; null after disassociateActivity until
   * another activity is associated.
   */
  Activity mAssociatedActivity = null;

  public enum LOGIN_STATE{
    ST_NONE, ST_APP_LOGIN, ST_APP_LAUNCHING, ST_LOCATING, ST_OPEN_LOGIN_PAGE,
    ST_OPEN_LANDING_PAGE, ST_SHOW_MAINTENANCE, ST_SHOW_CONNECTION_FAIL
  }
  /**
   * mCurState is the state last entered; mRightState is the last one other than
   * ST_SHOW_CONNECTION_FAIL, so reconnectingLoading resumes the step that failed rather than the
   * failure screen.
   */
  LOGIN_STATE mCurState = LOGIN_STATE.ST_NONE;
  LOGIN_STATE mRightState = LOGIN_STATE.ST_NONE;

  /**
   * Replaced on each init() that receives launch arguments; most methods below dereference it
   * without a null check, so it must have been created by login() first.
   */
  private LoginDataV1 mLoginDataV1 = null;
  private FacebookLogin mFacebookLogin = null;
  private GoogleLogin mGoogleLogin = null;
  private EmailLogin mEmailLogin = null;

  /**
   * Locate response message that turns a successful status into a Facebook logout and the login
   * page instead of the landing page.
   */
  private static final String FB_TOKEN_EXPIRED = "TOKEN_EXPIRED";
  /**
   * Process name passed to MainActivity.clearProcess whenever a Facebook login result arrives.
   */
  private static final String FB_PROC_NAME = "com.cydavan:fbProc";

  /**
   * Current request number, cycling through 0..9; callbacks carrying any other number are dropped
   * by processingLoginState and the locate methods.
   */
  private int mRequestNo = 0;
  /**
   * Substring of a failed locate response that switches to the paced duplicate-request retry
   * instead of the normal retry.
   */
  private static final String DUP_REQUEST_RESPONSE = "duplicated Create User Request";
  /**
   * Retry budget granted once when a duplicate response arrives with no retries left.
   */
  private static final int MAX_DUP_LOCATE_RETRY_COUNT = 3;

  public static LoginControllerV1 getInstance()
  {
    if (instance == null) {
      instance = new LoginControllerV1();
    }
    return instance;
  }

  /**
   * Builds login data only when launchArgs is non-null, otherwise the previous data stays, and
   * creates each provider login object once, reusing it on later calls. Facebook creation sits in
   * its own try so an exception while creating Google or email login still lets Facebook be
   * created; exceptions are only reported through LogWrapper.
   */
  private void init(Platform platform, ReadableMap launchArgs)
  {
    try {
      if (launchArgs != null) {
        mLoginDataV1 = new LoginDataV1(launchArgs);
      }

      if (mGoogleLogin == null) {
        mGoogleLogin = new GoogleLogin(!platform.isAmazon(), mAssociatedActivity);
      }
      if (mEmailLogin == null) {
        mEmailLogin = new EmailLogin();
      }
    }
    catch (Exception e) {
      LogWrapper.getInstance().sendAll(e, "LoginControllerV1.init()");
    }

    try {
      if (mFacebookLogin == null) {
        mFacebookLogin = new FacebookLogin();
      }
    }
    catch (Exception e) {
      LogWrapper.getInstance().sendAll(e, "LoginControllerV1.init()_FBLogin");
    }
  }

  /**
   * Returns null when no login data exists yet; getCurrentAuthAs instead assumes data exists and
   * maps a null authAs to "NONE".
   */
  public String getAuthAs()
  {
    return mLoginDataV1 == null ? null : mLoginDataV1.getAuthAs();
  }

  public void associateActivity(Activity activity)
  {
    mAssociatedActivity = activity;
  }

  /**
   * Clears only when the same activity is passed, so teardown of an older activity cannot drop the
   * association of a newer one.
   */
  public void disassociateActivity(Activity activity)
  {
    if(mAssociatedActivity == activity)
    {
      mAssociatedActivity = null;
    }
  }

  /**
   * Starts a fresh flow from app launching; any flow still running is cut off because the request
   * number changes.
   */
  public void login(String authAs, Platform platform, ReadableMap launchArgs)
  {
    init(platform, launchArgs);

    // Google sign-in is not offered when platform.isAmazon() is true; the flow then proceeds as
    // signed-out and reaches the login page.
    if(StringUtils.equals(authAs, "GOOGLE") && platform.isAmazon()) {
      authAs = "NONE";
    }

    // updatePosition receives the raw value, possibly null, while authAs itself is stored with
    // null defaulted to "NONE".
    mLoginDataV1.updatePosition(authAs);
    mLoginDataV1.setAuthAs((authAs != null ? authAs : "NONE"));
    // Increments then wraps: from 9, the increment gives 10 and 10 % 10 stores 0, after which any
    // callback still holding 9 is ignored.
    mRequestNo = ++mRequestNo % 10;
    // Empties the key held for this request number, so only the app launching response of this
    // flow can fill it.
    mLoginDataV1.setAlskey(mRequestNo, "");
    // retryCnt 1 allows one repeat of the launch request before the connection-failed overlay.
    processingLoginState(LOGIN_STATE.ST_APP_LAUNCHING, mRequestNo, 1);
  }

  /**
   * Only resets authAs and the fail message; it sends no request and starts no state.
   */
  public void logout(String failMsg)
  {
    mLoginDataV1.setAuthAs("NONE");
    mLoginDataV1.setAuthFailMsg(failMsg);
  }

  public void reconnectingLoading()
  {
    try {
      // A new number makes late callbacks of the failed flow no-ops before the last good state is
      // re-entered with a retry budget of 1.
      mRequestNo = ++mRequestNo % 10;
      processingLoginState(mRightState, mRequestNo, 1);
    }
    catch (Exception ex) {
      LogWrapper.getInstance().sendAWSKinesisFireHoseForError(
          "Exception " + ex, "LoginManager::ReconnectingLoading");
    }
  }

  /**
   * Skips app launching and enters the provider step directly; reqNo must equal the current
   * request number or processingLoginState ignores the call.
   */
  public void loginOnMSelect(String authAs, int reqNo)
  {
    mLoginDataV1.updatePosition(authAs);
    mLoginDataV1.setAuthAs(authAs == null ? "NONE" : authAs);
    processingLoginState(LOGIN_STATE.ST_APP_LOGIN, reqNo, 0);
  }

  public void setEmailLoginData(Map<String,Object> data)
  {
    // getEmailLogin() is null until init has run, so this needs a prior login().
    getEmailLogin().setAccountData(data);
  }

  /**
   * Single dispatcher that every step and callback re-enters. For example, a response for request
   * 3 arriving after reconnectingLoading moved mRequestNo to 4 changes nothing. retryCnt matters
   * only to the launching and locating states.
   */
  private void processingLoginState(final LOGIN_STATE state, final int reqNo
    , int retryCnt)
  {
    if (mRequestNo != reqNo) {
      return;
    }

    mCurState = state;
    if (mCurState != LOGIN_STATE.ST_SHOW_CONNECTION_FAIL) {
      mRightState = mCurState;
    }

    // Reported on every entry, including retries of the same state.
    LogWrapper.getInstance().setLoginState(mCurState.toString());

    switch (mCurState) {
      case ST_APP_LAUNCHING: {
        requestAppLaunching(reqNo, retryCnt);
        break;
      }
      case ST_APP_LOGIN: {
        requestAppLogin(reqNo);
        break;
      }
      case ST_LOCATING: {
        // A config flag picks the V2 locator, whose parameters also carry the app launching key
        // and, for email, an encrypted device id.
        if (MobileConfig.getInstance().getConfigJsonData().useEncUdid()) {
          requestLocateV2(reqNo, retryCnt, false);
        } else{
          requestLocate(reqNo, retryCnt, false);
        }
        break;
      }
      case ST_OPEN_LOGIN_PAGE: {
        // authAs is reset before the page opens, so getCurrentAuthAs and the capabilities report
        // "NONE" while the login page shows.
        mLoginDataV1.setAuthAs("NONE");
        DoubledownBridge.getInstance().openUrlPage(mLoginDataV1.getLoginUrl(reqNo), "NONE");
        break;
      }
      case ST_OPEN_LANDING_PAGE: {
        // Pending local notifications are stored before the landing page replaces the current
        // view.
        LocalPushNotification.remainPendingsToAsyncStorage();
        DoubledownBridge.getInstance().openUrlPage(mLoginDataV1.getLandingUrl(reqNo),
          mLoginDataV1.getAuthAs());
        break;
      }
      case ST_SHOW_MAINTENANCE: {
        DoubledownBridge.getInstance().updateOverlay("casinoUnavailable", true);
        break;
      }
      case ST_SHOW_CONNECTION_FAIL: {
        DoubledownBridge.getInstance().updateOverlay("connectionFailed", true);
        break;
      }
    }
  }

  /**
   * app launching
   */
  private void requestAppLaunching(final int reqNo, final int retryCnt)
  {
    // Posts to the app launching URL; a 200 response must parse to a JSON object holding a_l_skey,
    // which is stored for this request before provider login. Non-200 or unparsable responses are
    // thrown into the catch: with retryCnt 1 the launch is repeated once with 0, with 0 the
    // connection-failed overlay shows and the error is logged. A transport error goes straight to
    // the overlay without retry.
    HttpClientUtils.getInstance().sendPost(mLoginDataV1.getAppLaunchingUrl(),
      (statusCode, response) -> {
        try {
          if (statusCode != 200) {
            throw new Exception("retry");
          }
          Log.d(TAG, " [ KYP ] success app launching");

          Gson gson = new GsonBuilder().disableHtmlEscaping().create();
          Map<String, Object> map = gson.fromJson(response,
            new TypeToken<Map<String, Object>>() { }.getType());
          // A missing a_l_skey makes get() return null and toString() throw, which is handled as a
          // failed attempt by the catch below.
          mLoginDataV1.setAlskey(reqNo, map.get(A_L_SKEY).toString());
          processingLoginState(LOGIN_STATE.ST_APP_LOGIN, reqNo, 1);
        } catch (Exception e) {
          if (retryCnt < 1) {
            Log.d(TAG, " [ KYP ] parse a_l_skey");
            processingLoginState(LOGIN_STATE.ST_SHOW_CONNECTION_FAIL, reqNo, 0);
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError(
              "errorMsg : " + e.toString() + ",responseCode : " + statusCode + ", data : " + response,
              "AppLaunching_Response_Error");
          } else {
            processingLoginState(LOGIN_STATE.ST_APP_LAUNCHING, reqNo, 0);
          }
        }
      }, (errCode, errMsg) -> {
        Log.d(TAG, " [ KYP ] fail app launching");
        processingLoginState(LOGIN_STATE.ST_SHOW_CONNECTION_FAIL, reqNo, 0);
      });
  }

  /**
   * app login
   * @param reqNo
   */
  private void requestAppLogin(final int reqNo)
  {
    // Each provider's asynchronous result re-enters the state machine with the same reqNo. Success
    // leads to locating; failure stores the message, sets authAs to "NONE" and re-enters
    // ST_APP_LOGIN, which then takes the NONE branch toward the login page. An authAs outside
    // these five values leaves the flow without a next state.
    switch (mLoginDataV1.getAuthAs()) {
      case "FACEBOOK": {
        AccessToken fbAccessToken = mFacebookLogin.getAccessToken();
        // An existing Facebook token skips the SDK login; otherwise the callback is registered
        // before the login starts so its result continues this flow.
        if (fbAccessToken != null && !StringUtils.isBlank(fbAccessToken.getToken())) {
          processingLoginState(LOGIN_STATE.ST_LOCATING, reqNo, 1);
        } else {
          setFacebookLoginCallback(reqNo);
          facebookLoginByFBSDK();
        }
        break;
      }
      case "GOOGLE": {
        mGoogleLogin.signIn(mAssociatedActivity, new GoogleLogin.SignInCallback() {
          @Override
          protected void onSuccess() {
            // Locating after Google starts with a retry budget of 1, unlike email below, which
            // starts with 0.
            processingLoginState(LOGIN_STATE.ST_LOCATING, reqNo, 1);
          }
          @Override
          protected void onFailure(String failMsg) {
            mLoginDataV1.setAuthFailMsg(failMsg);
            mLoginDataV1.setAuthAs("NONE");
            processingLoginState(LOGIN_STATE.ST_APP_LOGIN, reqNo, 0);
          }
        });
        break;
      }
      case "EMAIL": {
        if (MobileConfig.getInstance().getConfigJsonData().useEncUdid()) {
          String reflectUdid = "";
          // Without login capabilities the V2 email sign-in receives an empty UDID.
          if(mLoginDataV1.getCapabilitiesForLogin() != null){
            reflectUdid = mLoginDataV1.getCapabilitiesForLogin().get("UDID").toString();
          }
          mEmailLogin.signInV2(reflectUdid, new EmailLogin.SignInCallback() {
            @Override
            protected void onSuccess() {
              // With budget 0, a non-duplicate locate failure shows the connection-failed overlay
              // at once.
              processingLoginState(LOGIN_STATE.ST_LOCATING, reqNo, 0);
            }

            @Override
            protected void onFailure(String failMsg) {
              mLoginDataV1.setAuthFailMsg(failMsg);
              mLoginDataV1.setAuthAs("NONE");
              processingLoginState(LOGIN_STATE.ST_APP_LOGIN, reqNo, 0);
            }
          });
        } else {
          mEmailLogin.signIn(new EmailLogin.SignInCallback() {
            @Override
            protected void onSuccess() {
              processingLoginState(LOGIN_STATE.ST_LOCATING, reqNo, 0);
            }

            @Override
            protected void onFailure(String failMsg) {
              mLoginDataV1.setAuthFailMsg(failMsg);
              mLoginDataV1.setAuthAs("NONE");
              processingLoginState(LOGIN_STATE.ST_APP_LOGIN, reqNo, 0);
            }
          });
        }
        break;
      }
      case "GUEST": {
        // Guest needs no provider sign-in and goes straight to locating with a retry budget of 1.
        processingLoginState(LOGIN_STATE.ST_LOCATING, reqNo, 1);
        break;
      }
      case "NONE": {
        // Email and Google sessions are signed out before the login page is reached.
        mEmailLogin.signOut();
        mGoogleLogin.signOut(mAssociatedActivity);
        // with a Facebook session, the logout callback continues the login flow
        if (mFacebookLogin.getAccessToken() != null) {
          setFacebookLoginCallback(reqNo);
          mFacebookLogin.logout();
        } else {
          processingLoginState(LOGIN_STATE.ST_OPEN_LOGIN_PAGE, reqNo, 0);
        }
        break;
      }
      default: {
        break;
      }
    }
  }

  /**
   * locate
   * @param reqNo
   * @param retryCnt
   * @param bDupLocateRetry
   */
  private void requestLocateV2(final int reqNo, int retryCnt, boolean bDupLocateRetry)
  {
    // Rechecked here because duplicate-request retries call this method directly instead of going
    // through processingLoginState.
    if (mRequestNo != reqNo) {
      return;
    }

    // Any sub view is removed and the connecting overlay shown while the locate request runs.
    DoubledownBridge.getInstance().destroySubView();
    DoubledownBridge.getInstance().showOverlayConnecting();

    // The provider credentials from makeAuthParamV2 are combined into the locator parameters by
    // login data.
    HashMap<String, String> param = mLoginDataV1.getLocatorParam(makeAuthParamV2());

    // Builds whose flavor is not "prod" log the full request parameters.
    if (!BuildConfigHelper.getFlavor().equals("prod")) {
      LogWrapper.getInstance().sendAWSKinesisFireHoseForDebug(param.toString(),
        "LoginManager::requestLocateV2");
    }

    // A 200 response with status "success" stores provider tokens and the API domain and opens the
    // landing page with a retry budget of 1; any other parsed status returns to the login page.
    // Exceptions, including non-200 codes, go to the retry handling in the catch.
    HttpClientUtils.getInstance().sendPost(mLoginDataV1.getLocatorV2(), param,
      (statusCode, response) -> {
        try {
          if (statusCode != 200) {
            throw new Exception("retry");
          }

          Gson gson = new GsonBuilder().disableHtmlEscaping().create();
          Map<String, Object> map = gson.fromJson(response, new TypeToken<Map<String, Object>>() { }.getType());
          if (MapUtils.isValid(map, STATUS) && ("success".equals(map.get(STATUS).toString()))) {
            if (map.containsKey(MESSAGE) && map.get(MESSAGE).toString().equals(FB_TOKEN_EXPIRED)) {
              mFacebookLogin.logout();
              processingLoginState(LOGIN_STATE.ST_OPEN_LOGIN_PAGE, reqNo, 0);
              return;
            }

            String provider = null;
            // The returned login access token goes to the object of the named provider; an unknown
            // provider name stores nothing.
            if (MapUtils.isValid(map, PROVIDER)) {
              // To setLoginAccessToken
              provider = map.get(PROVIDER).toString();
              if (MapUtils.isValid(map, LOGIN_ACCESS_TOKEN) ) {
                String loginAccessToken = map.get(LOGIN_ACCESS_TOKEN).toString();
                switch (provider) {
                  case PROVIDER_EMAIL:
                    mEmailLogin.setLoginAccessToken(loginAccessToken);
                    Log.d(TAG, "emailAccessToken received");
                    break;
                  case PROVIDER_GOOGLE:
                    mGoogleLogin.setLoginAccessToken(loginAccessToken);
                    Log.d(TAG, "login_access_token received");
                    break;
                  case PROVIDER_FACEBOOK:
                    mFacebookLogin.setLoginAccessToken(loginAccessToken);
                    Log.d(TAG, "login_access_token received");
                    break;
                  case PROVIDER_GUEST:
                    mLoginDataV1.setGuestLoginAccessToken(loginAccessToken);
                    break;
                }
              }
              // The keep token is stored only for email; makeAuthParamV2 later sends it instead of
              // email and password.
              if (StringUtils.equals(PROVIDER_EMAIL, provider) && MapUtils.isValid(map, LOGIN_KEEP_TOKEN)) {
                String emailLoginKeepToken = map.get(LOGIN_KEEP_TOKEN).toString();
                mEmailLogin.setLoginKeepToken(emailLoginKeepToken);
                Log.d(TAG, "emailLoginKeepToken received");
              }
            }
            // A missing "domain" throws here and is handled as a failed attempt, although tokens
            // above are already stored.
            mLoginDataV1.setApi(map.get("domain").toString());
             DoubledownBridge.getInstance().setApiUrl(map.get("domain").toString());
            processingLoginState(LOGIN_STATE.ST_OPEN_LANDING_PAGE, reqNo, 1);
          } else {

            if (MapUtils.isValid(map, MESSAGE)) {
              String msg = map.get(MESSAGE).toString();
              // The server message is stored with an "L-" prefix so it can be read back through
              // getAuthFailMsg.
              mLoginDataV1.setAuthFailMsg("L-" + msg);
            }
            processingLoginState(LOGIN_STATE.ST_OPEN_LOGIN_PAGE, reqNo, 0);
          }
        } catch (Exception e) {
          // Duplicate responses retry with a shrinking budget, and the first one with none left
          // grants MAX_DUP_LOCATE_RETRY_COUNT. From budget 0: 0 gives 3, then 2, 1, 0, and the
          // next duplicate fails, so five requests in all. From budget 1: 1 gives 0, and the next
          // duplicate fails, so only two requests.
          if (!StringUtils.isEmpty(response)
            && response.contains(DUP_REQUEST_RESPONSE)) {
            int nextRetryCnt = retryCnt - 1;
            if (retryCnt < 1) {
              if (bDupLocateRetry) {
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError(
                  "retryRemainCnt lt 1 and bDupLocateRetry is true, responseCode : " + statusCode + ", data : " + response,
                  "Locating_Response_Error");
                processingLoginState(LOGIN_STATE.ST_SHOW_CONNECTION_FAIL, reqNo, 0);
                return ;
              }
              nextRetryCnt = MAX_DUP_LOCATE_RETRY_COUNT;
            }
            try {
              // Blocks the thread running this callback for 1.1 seconds before the repeat request.
              Thread.sleep(1100);
            } catch (Exception ex) {
              ex.printStackTrace();
            }
            requestLocateV2(reqNo, nextRetryCnt, true);
          }else if (retryCnt < 1) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError(
              "retryRemainCnt lt 1, responseCode : " + statusCode + ", data : " + response,
              "Locating_Response_Error");
            processingLoginState(LOGIN_STATE.ST_SHOW_CONNECTION_FAIL, reqNo, 0);
          } else {
            processingLoginState(LOGIN_STATE.ST_LOCATING, reqNo, 0);
          }
        }
      },(errCode, errMsg) -> {
        // A transport error skips every retry.
        processingLoginState(LOGIN_STATE.ST_SHOW_CONNECTION_FAIL, reqNo, 0);
      });
  }

  /**
   * Same flow as requestLocateV2 but against getLocator() with makeAuthParam(); here login access
   * tokens are stored only for Google and email responses, so Facebook and guest tokens are not
   * kept.
   */
  private void requestLocate(final int reqNo, int retryCnt, boolean bDupLocateRetry)
  {
    if (mRequestNo != reqNo) {
      return;
    }

    DoubledownBridge.getInstance().destroySubView();
    DoubledownBridge.getInstance().showOverlayConnecting();

    HashMap<String, String> param = mLoginDataV1.getLocatorParam(makeAuthParam());

    if (!BuildConfigHelper.getFlavor().equals("prod")) {
      LogWrapper.getInstance().sendAWSKinesisFireHoseForDebug(param.toString(),
        "LoginManager::requestLocate");
    }

    HttpClientUtils.getInstance().sendPost(mLoginDataV1.getLocator(), param,
      (statusCode, response) -> {
        try {
          if (statusCode != 200) {
            throw new Exception("retry");
          }

          Gson gson = new GsonBuilder().disableHtmlEscaping().create();
          Map<String, Object> map = gson.fromJson(response, new TypeToken<Map<String, Object>>() { }.getType());
          if (MapUtils.isValid(map, STATUS) && ("success".equals(map.get(STATUS).toString()))) {
            if (map.containsKey(MESSAGE) && map.get(MESSAGE).toString().equals(FB_TOKEN_EXPIRED)) {
              mFacebookLogin.logout();
              processingLoginState(LOGIN_STATE.ST_OPEN_LOGIN_PAGE, reqNo, 0);
              return;
            }
            if (MapUtils.isValid(map, PROVIDER)) {
              String provider = map.get(PROVIDER).toString();
              // To setLoginAccessToken
              if (PROVIDER_GOOGLE.equals(provider)) {
                if (MapUtils.isValid(map, LOGIN_ACCESS_TOKEN)) {
                  String loginAccessToken = map.get(LOGIN_ACCESS_TOKEN).toString();
                  mGoogleLogin.setLoginAccessToken(loginAccessToken);
                  Log.d(TAG, "login_access_token received");
                }
              } else if (PROVIDER_EMAIL.equals(provider)) {
                if (MapUtils.isValid(map, LOGIN_ACCESS_TOKEN)) {
                  String emailAccessToken = map.get(LOGIN_ACCESS_TOKEN).toString();
                  Log.d(TAG, "emailAccessToken received");
                  mEmailLogin.setLoginAccessToken(emailAccessToken);
                }
                if (MapUtils.isValid(map, LOGIN_KEEP_TOKEN)) {
                  String emailLoginKeepToken = map.get(LOGIN_KEEP_TOKEN).toString();
                  mEmailLogin.setLoginKeepToken(emailLoginKeepToken);
                  Log.d(TAG, "emailLoginKeepToken received");
                }
              }
            }
            mLoginDataV1.setApi(map.get("domain").toString());
            DoubledownBridge.getInstance().setApiUrl(map.get("domain").toString());
            processingLoginState(LOGIN_STATE.ST_OPEN_LANDING_PAGE, reqNo, 1);
          } else {
            if (MapUtils.isValid(map, MESSAGE)) {
              String msg = map.get(MESSAGE).toString();
              mLoginDataV1.setAuthFailMsg("L-" + msg);
            }
            processingLoginState(LOGIN_STATE.ST_OPEN_LOGIN_PAGE, reqNo, 0);
          }
        } catch (Exception e) {
          if (!StringUtils.isEmpty(response)
            && response.contains(DUP_REQUEST_RESPONSE)) {
            int nextRetryCnt = retryCnt - 1;
            if (retryCnt < 1) {
              if (bDupLocateRetry) {
                LogWrapper.getInstance().sendAWSKinesisFireHoseForError(
                  "retryRemainCnt lt 1 and bDupLocateRetry is true, responseCode : " + statusCode + ", data : " + response,
                  "Locating_Response_Error");
                processingLoginState(LOGIN_STATE.ST_SHOW_CONNECTION_FAIL, reqNo, 0);
                return ;
              }
              nextRetryCnt = MAX_DUP_LOCATE_RETRY_COUNT;
            }
            try {
              Thread.sleep(1100);
            } catch (Exception ex) {
              ex.printStackTrace();
            }
            requestLocate(reqNo, nextRetryCnt, true);
          }else if (retryCnt < 1) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError(
              "retryRemainCnt lt 1, responseCode : " + statusCode + ", data : " + response,
              "Locating_Response_Error");
            processingLoginState(LOGIN_STATE.ST_SHOW_CONNECTION_FAIL, reqNo, 0);
          } else {
            processingLoginState(LOGIN_STATE.ST_LOCATING, reqNo, 0);
          }
        }
      },(errCode, errMsg) -> {
        processingLoginState(LOGIN_STATE.ST_SHOW_CONNECTION_FAIL, reqNo, 0);
      });
  }

  /**
   * Facebook sends access_token and fbId, both null when no SDK token exists. Google sends its
   * token and profile names. Email prefers a stored keep token and otherwise sends email,
   * password, kid and eudid. Any other authAs, including GUEST and NONE, is sent as the guest
   * provider.
   */
  private HashMap<String, String> makeAuthParamV2()
  {
    HashMap<String, String> map = new HashMap<String, String>();
    // The key for the current request number is used; it equals reqNo because requestLocateV2
    // returned early otherwise.
    map.put(A_L_SKEY, mLoginDataV1.getAlskey(mRequestNo));

    AccessToken accessToken = mFacebookLogin.getAccessToken();
    String fbAccessToken = null;
    String fbId = null;

    if (accessToken != null) {
      fbAccessToken = accessToken.getToken();
      fbId = accessToken.getUserId();
    }

    switch (mLoginDataV1.getAuthAs()) {
      case "FACEBOOK": {
        map.put("access_token", fbAccessToken);
        map.put("fbId", fbId);
        map.put("provider", PROVIDER_FACEBOOK);
        break;
      }
      case "GOOGLE": {
        map.put("access_token", mGoogleLogin.getGoogleAccessToken());
        map.put("email", mGoogleLogin.getEmail());
        map.put("first_name", mGoogleLogin.getFirstName());
        map.put("last_name", mGoogleLogin.getLastName());
        map.put("provider", PROVIDER_GOOGLE);
        break;
      }
      case "EMAIL": {
        if (mEmailLogin.getLoginKeepToken() != null) {
          map.put("login_keep_token", mEmailLogin.getLoginKeepToken());
        } else {
          map.put("email", mEmailLogin.getEmail());
          map.put("password", mEmailLogin.getPassword());
          map.put("kid", mEmailLogin.getKid());
          map.put("eudid", mEmailLogin.getEncUdid());
        }

        map.put("provider", PROVIDER_EMAIL);

        break;
      }
      default: {
        map.put("provider", PROVIDER_GUEST);
        break;
      }
    }
    return map;
  }
  /**
   * Differs from makeAuthParamV2 in three ways: no a_l_skey, the Facebook token goes under
   * "fbAccessToken", and email sends no eudid.
   */
  private HashMap<String, String> makeAuthParam()
  {
    HashMap<String, String> map = new HashMap<String, String>();
    AccessToken accessToken = mFacebookLogin.getAccessToken();
    String fbAccessToken = null;
    String fbId = null;

    if (accessToken != null) {
      fbAccessToken = accessToken.getToken();
      fbId = accessToken.getUserId();
    }

    switch (mLoginDataV1.getAuthAs()) {
      case "FACEBOOK": {
        map.put("fbAccessToken", fbAccessToken);
        map.put("fbId", fbId);
        map.put("provider", PROVIDER_FACEBOOK);
        break;
      }
      case "GOOGLE": {
        map.put("access_token", mGoogleLogin.getGoogleAccessToken());
        map.put("email", mGoogleLogin.getEmail());
        map.put("first_name", mGoogleLogin.getFirstName());
        map.put("last_name", mGoogleLogin.getLastName());
        map.put("provider", PROVIDER_GOOGLE);
        break;
      }
      case "EMAIL": {
        if (mEmailLogin.getLoginKeepToken() != null) {
          map.put("login_keep_token", mEmailLogin.getLoginKeepToken());
        } else {
          map.put("email", mEmailLogin.getEmail());
          map.put("password", mEmailLogin.getPassword());
          map.put("kid", mEmailLogin.getKid());
        }

        map.put("provider", PROVIDER_EMAIL);

        break;
      }
      default: {
        map.put("provider", PROVIDER_GUEST);
        break;
      }
    }

    return map;
  }

  private void setFacebookLoginCallback(final int reqNo)
  {
    // A result without a token downgrades authAs to "NONE"; either way the Facebook process is
    // cleared and ST_APP_LOGIN is re-entered with the reqNo captured here, so a result for a
    // superseded flow is ignored.
    mFacebookLogin.setCallBack((loginResult) -> {
      if (loginResult.getAccessToken() == null) {
        mLoginDataV1.setAuthAs("NONE");
      }
      // Requires the current application activity to be a MainActivity; any other type makes the
      // cast throw.
      MainActivity activity = (MainActivity) MainApplication.getActivity();
      activity.clearProcess(FB_PROC_NAME);
      processingLoginState(LOGIN_STATE.ST_APP_LOGIN, reqNo, 0);
    });
  }

  public void facebookLoginByFBSDK()
  {
    mFacebookLogin.login(mAssociatedActivity);
  }

  /**
   * Lets other callers install their own result handler through the same setCallBack call the
   * login flow uses.
   */
  public void setFacebookLoginCallback(FacebookLogin.CallBack callBack)
  {
    mFacebookLogin.setCallBack(callBack);
  }

  public Map<String, Object> getCapabilitiesForLogin()
  {
    // Adds the active provider's login access token, or the literal "removed" when absent, to the
    // map from login data and returns that same map; Facebook also adds its SDK token.
    Map<String, Object> capabilities = mLoginDataV1.getCapabilitiesForLogin();
    switch(getAuthAs()){
      case "FACEBOOK" :
        capabilities.put("fbLoginAccessToken", mFacebookLogin.getLoginAccessToken() != null
          ? mFacebookLogin.getLoginAccessToken() : "removed");
        capabilities.put("fbAccessToken", mFacebookLogin.getAccessToken() != null
          ? mFacebookLogin.getAccessToken().getToken() : "removed");
        break;
      case "GOOGLE" :
        capabilities.put("googleAccessToken", mGoogleLogin.getLoginAccessToken() != null
          ? mGoogleLogin.getLoginAccessToken() : "removed");
        break;
      case "EMAIL" :
        capabilities.put("emailLoginAccessToken", mEmailLogin.getLoginAccessToken() != null
          ? mEmailLogin.getLoginAccessToken() : "removed");
        break;
      case "GUEST" :
        capabilities.put("guestLoginAccessToken", mLoginDataV1.getGuestLoginAccessToken() != null
          ? mLoginDataV1.getGuestLoginAccessToken() : "removed");
        break;
    }
    // Key and authAs are added for every auth value, including ones with no token entry above.
    capabilities.put("a_l_skey", mLoginDataV1.getAlskey(mRequestNo));
    capabilities.put("authAs", mLoginDataV1.getAuthAs());
    return capabilities;
  }

  public String getCurrentAuthAs()
  {
    return mLoginDataV1.getAuthAs() == null ? "NONE" : mLoginDataV1.getAuthAs();
  }

  public String getAuthFailMsg()
  {
    return mLoginDataV1.getAuthFailMsg();
  }

  public String getMloginUrl()
  {
    // Built with the current request number, as the page opened by ST_OPEN_LOGIN_PAGE is.
    return mLoginDataV1.getLoginUrl(mRequestNo);
  }

  public String getGuestSwitchUrl(String targetUrl, String callbackUrl)
  {
    return mLoginDataV1.getGuestSwitchUrl(targetUrl, callbackUrl);
  }

  public void onGoogleSignInResult(int requestCode, Intent data)
  {
    // Only results with request code 9000 are forwarded; other codes, and calls before init has
    // created Google login, are ignored.
    if (mGoogleLogin != null) {
      if (requestCode == 9000) {
        mGoogleLogin.handleSignInResult(data);
      }
    }
  }

  public String getRsaUrl()
  {
    return mLoginDataV1.getRsaUrl();
  }

  public EmailLogin getEmailLogin()
  {
    // Null until init has created it on the first login().
    return mEmailLogin;
  }
}
