/*
 * Runs the native side of a staged login: a provider object signs the user in, then the controller
 * either queries installer-specific age signals or goes straight to auto-login, and later posts
 * the locate request and builds the login-page and web-page URLs that flowHandler receives.
 * dispatchState is the hub, switching on the step's ordinal, and it drops any call whose id no
 * longer equals requestId. session supplies device extras, position, deep link, token and auth
 * type, while authState carries the provider result, the als keys indexed by requestId, email
 * credentials and the api URL between steps. ensureLoginView must set loginView before
 * startAutoLogin runs, and session, authState and flowHandler must be assigned before any step is
 * dispatched.
 */
package com.cydavan.modules.login.v2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.Settings;

import androidx.annotation.NonNull;

import agesignals.AgeSignalsHelper;
import agesignals.AgeSignalsQuery;
import agesignals.CachedResponseLoader;

import app.login.LoginCallback;
import app.login.LoginData;
import app.login.LoginLauncher;
import app.login.RequestParams;
import app.login.ResultStatus;
import app.login.ServerUrls;
import app.bridge.DoubledownBridge;
import facebooklogin.FacebookLoginProvider;
import facebooklogin.FacebookLoginResult;
import app.auth.google.GoogleLoginProvider;
import guestlogin.GuestLoginProvider;
import app.login.callbacks.LoginManager;

import com.cydavan.BuildConfigReader;
import com.cydavan.CallbackAdapter;
import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.ClientLogger;
import com.cydavan.modules.Platform;
import com.cydavan.modules.UpdateChecker;
import com.cydavan.modules.DeepLinkHandler;
import com.cydavan.modules.login.api.AuthType;
import com.cydavan.modules.agesignals.model.AgeSignalsCheckResult;
import com.cydavan.modules.agesignals.model.AmazonAgeSignalsResponse;
import com.cydavan.modules.agesignals.model.SamsungAgeSignalsResponse;
import com.cydavan.modules.login.v2.email.EmailCredentials;
import com.cydavan.modules.login.v2.email.EmailLoginProvider;
import com.cydavan.modules.mobileconfig.MobileConfig;
import com.cydavan.modules.utils.HttpClient;
import com.cydavan.modules.utils.SharedPreferenceUtils;
import com.cydavan.modules.utils.RenderSize;
import com.cydavan.modules.utils.RenderTypeHelper;
import com.cydavan.modules.utils.SystemUtils;
import com.facebook.AccessToken;
import com.google.gson.Gson;

import netutil.CommonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Drives one login attempt through the LoginSequenceState steps: provider login, app launch,
 * locate, login page and web page. Each step re-enters dispatchState with the same request id.
 */
public final class LoginControllerV2 {
    /**
     * Shared query-string source for every URL and parameter map built here; each step wraps it in
     * a fresh QueryBuilder so appended parameters never leak between requests.
     */
    public final LoginUrlBuilder urlBuilder;
    /**
     * Endpoint set derived from the same server URL as urlBuilder: app launch, locate, locate v2,
     * login, web and device age-signals URLs are all read from it.
     */
    public final ServerUrls endpoints;
    /**
     * Active provider; stays null until ensureLoginView runs, and the first dispatch step sets it
     * back to null after logging out when the session's auth type is 1.
     */
    public LoginLauncher loginView = null;
    public LoginData session;
    /**
     * Id of the current attempt. dispatchState, requestLocate and requestLocateWithEncUdid return
     * at once for any other id, and it also indexes authState.alsKeys.values when a skey is read.
     */
    public int requestId = 0;
    /**
     * Receiver of each step's payload map through onAuthRequired; it must be set before the
     * locate, login-page or web-page steps run.
     */
    public LoginCallback flowHandler;
    public final Activity activity;
    /**
     * Login mode passed to the constructor; ensureLoginView reads it to build the Google provider.
     */
    public final int variant;
    /**
     * Per-attempt state filled in by callbacks: loginResult from the provider, alsKeys,
     * emailCredentials and apiUrl.
     */
    public LoginState authState;

    public LoginControllerV2(@NonNull final Activity hostActivity,
            @NonNull final String serverUrl,
            @NonNull final int loginMode,
            @NonNull final String afID) {
        // The same serverUrl feeds both endpoints and urlBuilder, so the two always point at one
        // server; afID goes only to the builder.
        activity = hostActivity;
        endpoints = new ServerUrls(serverUrl);
        variant = loginMode;
        // 생성자에서 빌더 초기화
        urlBuilder = new LoginUrlBuilder(serverUrl, loginMode, afID);
    }

    /**
     * Starts the provider login for attempt id. loginView must already be non-null or the call at
     * the end throws, and each callback moves this same attempt on through dispatchState.
     */
    public final void startAutoLogin(final int id) {
        final LoginV2Callback callback = new LoginV2Callback() {
            @Override
            public void onFailure(final @NonNull RequestParams context) {
                ResultStatus resultStatus = context.status;
                Object reason = resultStatus;
                session.setAuthType(1);
                authState.loginResult = context;
                // Logging failures are swallowed here so that a logger error can never stop the
                // jump to the login page below.
                try {
                    AppLogger.getInstance().logMessage("Fail autoLogin. result : " + reason, "LoginControllerV2.autoLogin");
                    AppLogger.getInstance().clearUserId();
                    AppLogger.getInstance().setDeepLinkUrl("");
                } catch (Exception e) {
                    e.toString();
                }
                dispatchState(LoginSequenceState.OPEN_LOGIN_PAGE, id, 0);
            }

            @Override
            public void onSuccess(final @NonNull RequestParams loginResult) {
                // 페이스북 로그인 프로세스 정리
                if (loginResult instanceof FacebookLoginResult) {
                    MainActivity fbMainActivity = (MainActivity) MainApplication.getActivity();
                    fbMainActivity.clearProcess("com.cydavan:fbProc");
                }
                authState.loginResult = loginResult;
                dispatchState(LoginSequenceState.LOCATING, id, 1);
            }
        };
        // The current deep link is copied into the logger before the provider starts; any
        // exception is ignored so the login still starts.
        try {
            AppLogger.getInstance().setDeepLinkUrl(DeepLinkHandler.getInstance().getDeepLinkUrl());
        } catch (Exception e) {
            e.toString();
        }
        loginView.startLogin(activity, callback);
    }

    /**
     * Builds the parameter map that carries a raw response string. The udid comes from
     * session.extras "UDID" and is URL-encoded, while the skey (als key at index requestId) and
     * the raw response are appended as given; a missing "UDID" entry makes toString throw a
     * NullPointerException.
     */
    public final HashMap<String, String> buildRawResponseParams(String k) {
        final String rawResp = k;
        final Map v = session.extras;
        final String skey = authState.alsKeys.values[this.requestId];

        // LoginUrlBuilder를 사용하여 파라미터 생성
        LoginUrlBuilder.QueryBuilder qb = new LoginUrlBuilder.QueryBuilder(urlBuilder);
        String udid = v.get("UDID").toString();

        qb.query.append("&udid=").append(LoginUrlBuilder.urlEncode(udid))
                .append("&a_l_skey=").append(skey)
                .append("&rawResponse=").append(rawResp);

        return qb.toParamMap();
    }

    @NonNull
    public final HashMap<String, String> buildDeviceParams() {
        final Map deviceExtras = session.extras;
        HashMap<String, String> map = new HashMap<>();
        map.put("client_type", "mobile");
        String model = Build.MODEL;
        map.put("device_type", LoginUrlBuilder.urlEncode(CommonUtils.getDeviceModel()));
        map.put("udid", LoginUrlBuilder.urlEncode(deviceExtras.get("UDID").toString()));
        map.put("advertise_id", deviceExtras.get("ADID").toString());
        map.put("appsflyer_id", LoginUrlBuilder.urlEncode(urlBuilder.appsFlyerId));
        map.put("os", "android");
        // The "_64" suffix is fixed: SDK_INT 34 always yields "34_64", whatever the device's
        // actual ABI.
        map.put("os_version", Build.VERSION.SDK_INT + "_64");
        // procType is 1-based: procType 1 selects Platform.values()[0], and 0 or a value past the
        // enum's size throws ArrayIndexOutOfBoundsException.
        map.put("processor", Platform.values()[urlBuilder.procType - 1].getProcessor());
        RenderSize size = RenderTypeHelper.getSize();
        // Uses the main render size in pixels, so a 1080 by 2400 main size is sent as "1080x2400".
        map.put("resolution", size.main.width + "x" + size.main.height);
        return map;
    }

    /**
     * Step dispatcher. A stale id returns without logging, otherwise the step name goes to the
     * logger and the branch is chosen by the step's ordinal, not its name, so reordering
     * LoginSequenceState changes which branch runs. payloadMap is created per call and is filled
     * only by the login-page and web-page branches.
     */
    public final void dispatchState(final LoginSequenceState phase, final int id, int reason) {
        final int authType = session.authType;
        if (this.requestId != id)
            return;

        AppLogger.getInstance().setLoginState(phase.toString());
        HashMap payloadMap = new HashMap();
        // LoginSequenceState 선언 순서(ordinal)에 따라 분기
        switch (phase.ordinal()) {
            // Provider step. Auth type 1 logs out and discards any provider and jumps straight to
            // the login page; otherwise an age-signals check runs only when the configured minimum
            // version is non-blank and isAppUpToDate accepts it, and every other case goes
            // directly to startAutoLogin.
            case 1:
                if (session.authType == 1) {
                    if (loginView != null) {
                        loginView.startLogout(activity);
                        loginView = null;
                    }
                    // Recursive call with the same id, so the requestId check still holds; reason
                    // is reset to 0 for the login-page step.
                    this.dispatchState(LoginSequenceState.OPEN_LOGIN_PAGE, id, 0);
                } else {
                    String minversionForMPlay = MobileConfig.MobileConfigHolder.instance.configData.getUsePrilaTorMinVer();

                    if (CommonUtils.isBlank(minversionForMPlay) == false && UpdateChecker.isAppUpToDate(minversionForMPlay)) {

                        // Every branch below reports to ageSignalsRequestCallback exactly once per
                        // path, either with a result or a failure; the callback also holds
                        // nextStepCallback, the id and the reason.
                        ControllerStepCallback nextStepCallback = new ControllerStepCallback(this, id);
                        Context context = MainApplication.getContext();
                        AgeSignalsRequestCallback ageSignalsRequestCallback = new AgeSignalsRequestCallback(this, nextStepCallback, id, reason);

                        // 안드로이드에서의 설치 출신 별 연령 정보 제공 API를 조회하여 결과를 반환
                        switch (SystemUtils.getInstallerSource() - 1) {
                            // Installer source 2 (the switch subtracts 1). Tries the
                            // AgeSignalsQuery up to 3 times, each waiting at most 5 seconds, and
                            // compares a success with the cached AmazonAgeSignalsResponse.
                            case 1: {
                                String lastError = "";

                                for (int i = 0; i < 3; ++i) {
                                    CancellationSignal cancellationSignal = new CancellationSignal();
                                    CompletableFuture future = null;

                                    try {
                                        AgeSignalsQuery query = new AgeSignalsQuery(context, cancellationSignal);
                                        future = CompletableFuture.supplyAsync(query);

                                        // 5초 안에 응답이 없으면 실패로 처리
                                        AmazonAgeSignalsResponse amazonRresponse = (AmazonAgeSignalsResponse) future.get(5, TimeUnit.SECONDS);
                                        // With no cached response the result is a plain success;
                                        // otherwise equals decides between notChanged and changed,
                                        // so a first run never reports "changed".
                                        AmazonAgeSignalsResponse old = CachedResponseLoader.getCachedResponse();
                                        AgeSignalsCheckResult result = null;

                                        if (old != null) {
                                            if (amazonRresponse.equals(old)) {
                                                result = AgeSignalsCheckResult.notChanged(amazonRresponse);
                                            } else {
                                                result = AgeSignalsCheckResult.changed(amazonRresponse);
                                            }
                                        } else {
                                            result = AgeSignalsCheckResult.success(amazonRresponse);
                                        }

                                        ageSignalsRequestCallback.invoke(new Object[]{result});
                                        // Returning here ends dispatchState, so the remaining
                                        // retries and the failure report after the loop are
                                        // skipped.
                                        return;
                                    } catch (TimeoutException e) {
                                        // On timeout both the signal and the future are cancelled
                                        // before the next attempt, so an abandoned query is asked
                                        // to stop instead of running alongside the retry.
                                        cancellationSignal.cancel();
                                        future.cancel(true);
                                        lastError = "Timeout. " + e.toString();
                                    } catch (ExecutionException e) {
                                        lastError = "Execution Error. " + e.toString();
                                    } catch (Exception e) {
                                        lastError = "Error. " + e.toString();
                                    }
                                }

                                // 모든 재시도 실패
                                ageSignalsRequestCallback.invoke(new Object[]{AgeSignalsCheckResult.failed("FAILED!! All retries failed. Last error message : " + lastError)});
                                // Only the message of the third failure survives in lastError;
                                // earlier ones are overwritten.
                                break;
                            }

                            // Installer source 3. Reads the store app's metadata, then calls its
                            // content provider method "getPrilaTorResult" up to 3 times, and a
                            // null Bundle counts as a failed attempt.
                            case 2: {
                                ApplicationInfo applicationInfo;
                                // A missing store package is only logged; the provider call below
                                // is still attempted.
                                try {
                                    applicationInfo = context.getPackageManager()
                                            .getApplicationInfo("com.sec.android.app.samsungapps", PackageManager.GET_META_DATA);
                                } catch (PackageManager.NameNotFoundException e) {
                                    AppLogger.getInstance().logException(e, "SamsungPrilaTor.checkProviderAvailable");
                                    applicationInfo = null;
                                }
                                if (applicationInfo != null) {
                                    Bundle metaData = applicationInfo.metaData;
                                    if (metaData != null) {
                                        // 조회한 버전 값은 사용하지 않음
                                        metaData.getFloat("com.sec.android.app.samsungapps.AccountabilityActProvider.version", 0.0F);
                                    }
                                }

                                ContentResolver contentResolver = context.getContentResolver();
                                String lastError = "";
                                String ASAA_AUTHORITY = "content://com.sec.android.app.samsungapps.provider.ASAA/settings";
                                Uri content_URI = Uri.parse(ASAA_AUTHORITY);
                                Bundle resultBundle = null;

                                for (int i = 0; i < 3; ++i) {
                                    try {
                                        resultBundle = contentResolver.call(content_URI, "getPrilaTorResult", null, null);

                                        if (resultBundle != null) {
                                            // result_code defaults to 1 and every string field
                                            // defaults to null when the bundle lacks that key.
                                            int resultCode = resultBundle.getInt("result_code", 1);
                                            String resultMessage = resultBundle.getString("result_message", null);
                                            String userStatus = resultBundle.getString("userStatus", null);
                                            String ageLower = resultBundle.getString("ageLower", null);
                                            String ageUpper = resultBundle.getString("ageUpper", null);
                                            String installID = resultBundle.getString("installID", null);
                                            String mostRecentApprovalDate = resultBundle.getString("mostRecentApprovalDate", null);

                                            // 조회 실패 시 빈 문자열 사용
                                            String stateCode = "";
                                            ContentResolver cr = context.getContentResolver();

                                            // The state code comes from a secure setting; if
                                            // reading it throws, an empty string is used so that
                                            // building the response still succeeds.
                                            try {
                                                stateCode = Settings.Secure.getString(cr, "gs_location_state");
                                            } catch (Exception e) {
                                                AppLogger.getInstance().logException(e, "SamsungPrilaTor.getStateCode");
                                                stateCode = "";
                                            }

                                            SamsungAgeSignalsResponse curResponse = new SamsungAgeSignalsResponse(resultCode, resultMessage, userStatus, ageLower, ageUpper, installID, mostRecentApprovalDate, stateCode);
                                            SamsungAgeSignalsResponse oldResponse = null;
                                            String jsonResponse = null;

                                            // The previous response is stored as JSON under
                                            // "samsungPrilaTorResponse"; a missing entry or a
                                            // parse error leaves oldResponse null, which makes the
                                            // result a plain success rather than changed.
                                            try {
                                                jsonResponse = DoubledownBridge.getInstance().storage.reader.readString("samsungPrilaTorResponse");
                                                Gson gson = new Gson();
                                                if (jsonResponse != null)
                                                    oldResponse = gson.fromJson(jsonResponse, SamsungAgeSignalsResponse.class);
                                            } catch (Exception e) {
                                                AppLogger.getInstance().logException(e, "SamsungPrilaTor.getResponseFromCasinoData");
                                            }

                                            AgeSignalsCheckResult result = null;

                                            // Same comparison rule as the other branch: equals
                                            // against the stored response picks notChanged or
                                            // changed.
                                            if (oldResponse != null) {
                                                if (curResponse.equals(oldResponse)) {
                                                    result = AgeSignalsCheckResult.notChanged(curResponse);
                                                } else {
                                                    result = AgeSignalsCheckResult.changed(curResponse);
                                                }
                                            } else {
                                                result = AgeSignalsCheckResult.success(curResponse);
                                            }

                                            ageSignalsRequestCallback.invoke(new Object[]{result});
                                            // Returning on the first non-null bundle stops the
                                            // retries and the failure report below.
                                            return;
                                        } else {
                                            lastError = "resultBundle is NULL";
                                        }
                                    } catch (Exception e) {
                                        // Any exception from the provider call, including ones
                                        // thrown while building the response, counts as a failed
                                        // attempt and is retried.
                                        lastError = "Error " + e.toString();
                                    }
                                }

                                // 모든 재시도 실패
                                ageSignalsRequestCallback.invoke(new Object[]{AgeSignalsCheckResult.failed("FAILED!! All retries failed. Last error message : " + lastError)});
                                break;
                            }
                            default: {
                                // Any other installer source goes through AgeSignalsHelper. Its
                                // result reaches the same ageSignalsRequestCallback as the two
                                // explicit branches.
                                AgeSignalsHelper.requestAccess(context, ageSignalsRequestCallback);
                                break;
                            }
                        }
                    } else {
                        startAutoLogin(id);
                    }
                }
                return;
            // App launch step: posts the launch parameters with the canvas size to appLaunchUrl;
            // AlsKeyCallback receives this controller with the id and reason.
            case 2: {
                final String url = endpoints.appLaunchUrl;
                final Map extras = session.extras;
                String position = session.position;
                String deepLinkUrl = session.deepLinkUrl;

                LoginUrlBuilder.QueryBuilder qb = new LoginUrlBuilder.QueryBuilder(urlBuilder);
                qb.appendParams(extras, position, deepLinkUrl);

                // The buildType parameter is filled from urlBuilder.baseUrl.
                String buildType = urlBuilder.baseUrl;

                qb.query.append("&buildType=").append(buildType)
                        .append("&width=").append(RenderTypeHelper.getCanvasSize().width())
                        .append("&height=").append(RenderTypeHelper.getCanvasSize().height());

                HashMap<String, String> launchParams = qb.toParamMap();

                HttpClient.SingletonHolder.INSTANCE.postRequest(url, launchParams, new AlsKeyCallback(this, id, reason), new LoginCallbackAdapter(this, 0));
                return;
            }
            // Locate step: notifies flowHandler first with the still empty payload map, then posts
            // the locate request; retry always starts as false here.
            case 3:
                flowHandler.onAuthRequired(payloadMap, phase);
                // rememberMe selects the variant that sends the als key and the provider result's
                // extras to locateV2Url instead of the header-based request.
                if (session.rememberMe) {
                    requestLocateWithEncUdid(id, reason, false);
                    return;
                }
                requestLocate(id, reason, false);
                return;
            // Login page step: demotes both the LoginManager's params (when present) and the
            // session to auth type 1, then builds the login URL with an optional failure message.
            case 4: {
                LoginData loginParams = ((LoginManager) DoubledownBridge.getInstance().managers.get("LoginManager")).params;

                if (loginParams != null) {
                    loginParams.setAuthType(1);
                }

                session.setAuthType(1);
                RequestParams result = authState.loginResult;
                String failMessage = null;

                // A failure message is taken only when the stored provider result has a status
                // code above 0; a result with code 0 contributes nothing.
                if (result != null) {
                    boolean hasStatusCode = result.status.statusCode > 0;
                    if (hasStatusCode) {
                        failMessage = result.status.statusMessage;
                    }
                }

                // Example: status code 0 and session.token "abc" give authFailMessage=abc, and the
                // token is nulled so a later login-page step cannot send it again.
                if (CommonUtils.isBlank(failMessage)) {
                    // 실패 메시지가 없으면 보관된 토큰을 대신 전달하고 비운다
                    failMessage = session.token;
                    session.token = null;
                }

                final String url = endpoints.loginUrl;
                final Map v = session.extras;
                String position = session.position;
                String deepLinkUrl = session.deepLinkUrl;
                // The als key for the current requestId; a null entry simply omits a_l_skey from
                // the URL.
                String skey = authState.alsKeys.values[this.requestId];

                LoginUrlBuilder.QueryBuilder qb = new LoginUrlBuilder.QueryBuilder(urlBuilder);
                qb.appendParams(v, position, deepLinkUrl);

                String buildType = urlBuilder.baseUrl;

                // The login page is sized to the sub-webview, unlike the launch and web-page
                // steps, which use the canvas size; reqNo lets the page echo the attempt id.
                qb.query.append("&buildType=").append(buildType)
                        .append("&width=").append(RenderTypeHelper.getSubWebviewSize().width())
                        .append("&height=").append(RenderTypeHelper.getSubWebviewSize().height())
                        .append("&reqNo=").append(this.requestId);

                if (skey != null) {
                    qb.query.append("&a_l_skey=").append(skey);
                }

                if (failMessage != null && !failMessage.isEmpty()) {
                    qb.query.append("&authFailMessage=").append(LoginUrlBuilder.urlEncode(failMessage));
                }

                payloadMap.put("url", qb.buildUrl(url));
                // authType was set to 1 above, so this always yields AuthType.values()[0].
                payloadMap.put("authAs", AuthType.values()[session.authType - 1].toString());
                flowHandler.onAuthRequired(payloadMap, phase);
                return;
            }
            // Web page step: builds the game URL from webUrl with sizes, apiUrl, auth type, locale
            // and renderer flags, then hands it to flowHandler.
            case 5: {
                final String payloadUrl = endpoints.webUrl;
                final Map extras = session.extras;
                String position = session.position;
                String deepLinkUrl = session.deepLinkUrl;
                String apiUrl = authState.apiUrl;
                // authType is 1-based: authType 3 selects AuthType.values()[2]; 0 or a value past
                // the enum's size throws ArrayIndexOutOfBoundsException.
                String authAs = AuthType.values()[session.authType - 1].toString();
                String skey3 = authState.alsKeys.values[this.requestId];

                LoginUrlBuilder.QueryBuilder qb2 = new LoginUrlBuilder.QueryBuilder(urlBuilder);
                qb2.appendParams(extras, position, deepLinkUrl);

                qb2.query.append("&width=").append(RenderTypeHelper.getCanvasSize().width())
                        .append("&height=").append(RenderTypeHelper.getCanvasSize().height())
                        .append("&apiUrl=").append(apiUrl)
                        .append("&authAs=").append(authAs)
                        .append("&isNative=true")
                        .append("&isIOS=false")
                        .append("&mobile_sound=").append(true);

                // session.extras must contain "locale", or toString throws a NullPointerException
                // and no URL is sent.
                String locale = extras.get("locale").toString();
                qb2.query.append("&locale=").append(LoginUrlBuilder.urlEncode(locale));

                qb2.query.append("&pixelWidth=").append(RenderTypeHelper.getSize().main.width)
                        .append("&pixelHeight=").append(RenderTypeHelper.getSize().main.height)
                        .append("&renderer=webview")
                        .append("&scaleX=").append(1.0F)
                        .append("&scaleY=").append(1.0F);

                // Only debug builds read the "TestView_beta" flag; local storage is initialised on
                // demand, and any error leaves beta false.
                if (BuildConfigReader.debugEnabled) {
                    SharedPreferenceUtils store = SharedPreferenceUtils.getInstance();
                    boolean beta = false;
                    try {
                        if (store.mLocalStorage == null) {
                            store.initLocalStorage();
                        }
                        beta = store.mLocalStorage.getBoolean("TestView_beta", false);
                    } catch (Exception e) {
                    }

                    if (beta) {
                        qb2.query.append("&beta=true");
                    }
                }

                // Extra renderer options are added only for Ejecta2. A failure while checking AVIF
                // support or reading the texture size is ignored, but canUseMultiplyBlendMode is
                // still appended.
                if (RenderTypeHelper.isEjecta2()) {
                    qb2.query.append("&Ejecta2=true");
                    try {
                        if (RenderTypeHelper.canUseOptionInVersion("supportAVIF")) {
                            qb2.query.append("&supportAVIF=true");
                        }

                        MainActivity mainActivity = (MainActivity) MainApplication.getActivity();
                        if (mainActivity != null) {
                            qb2.query.append("&maxTextureSize=" + mainActivity.getMaxTextureSizeOfGLView());
                        }
                    } catch (Exception e) {
                    }
                    qb2.query.append("&canUseMultiplyBlendMode=true");
                }

                qb2.query.append("&nativeSoundV2=").append(true);

                if (skey3 != null) {
                    qb2.query.append("&a_l_skey=").append(skey3);
                }

                // appSetId is added only for installer source 1, and any exception leaves it out
                // instead of aborting the URL.
                if (SystemUtils.getInstallerSource() == 1) {
                    try {
                        qb2.query.append("&appSetId=").append(((MainActivity) MainApplication.getActivity()).getAppSetId());
                    } catch (Exception e) {
                    }
                }

                payloadMap.put("url", qb2.buildUrl(payloadUrl));
                payloadMap.put("authAs", AuthType.values()[session.authType - 1].toString());
                flowHandler.onAuthRequired(payloadMap, phase);
                return;
            }
            default:
                return;
        }
    }

    /**
     * Header-based locate. The provider result's headers are merged after the device params, so a
     * header with the same key replaces the device value; outside the "prod" flavor the whole map
     * is logged.
     */
    public final void requestLocate(final int id, final int reason, final boolean retry) {
        if (this.requestId != id)
            return;
        HashMap<String, String> deviceParams = buildDeviceParams();
        Map sessionHeaders = authState.loginResult.getHeaders();
        deviceParams.putAll(sessionHeaders);
        HashMap<String, String> paramsToSend = deviceParams;
        if (!BuildConfigReader.flavor.equals("prod")) {
            AppLogger.getInstance().log(ClientLogger.LogCategory.DEBUG, paramsToSend.toString(), "LoginControllerV2.requestLocate");
        }

        String locateUrl;
        final int authType = session.authType;
        // authType is shifted by 1 here: authType 3 or 5 posts to locateV2Url, and every other
        // type, including 1, posts to locateUrl.
        switch (authType - 1) {
            case 2:
            case 4:
                locateUrl = endpoints.locateV2Url;
                break;
            default:
                locateUrl = endpoints.locateUrl;
        }

        // LoginLocateRetryCallback receives the id, reason and retry flag, so a retried request
        // stays tied to the same attempt.
        HttpClient.SingletonHolder.INSTANCE.postRequest(locateUrl, paramsToSend, new LoginLocateRetryCallback(this, id, reason, retry), new CallbackAdapter(this, 1));
    }

    /**
     * Locate variant used when rememberMe is set: always posts to locateV2Url with the als key and
     * the provider result's extras added to the device params.
     */
    public final void requestLocateWithEncUdid(int id, int reason, final boolean retry) {
        if (this.requestId != id)
            return;
        HashMap<String, String> params = buildDeviceParams();
        String skey = authState.alsKeys.values[this.requestId];

        Map resultExtras = authState.loginResult.getExtras();
        // a_l_skey is put before the extras are merged, so an "a_l_skey" entry in the extras would
        // replace it; a null skey is put as a null value.
        params.put("a_l_skey", skey);
        String url = this.endpoints.locateV2Url;
        params.putAll(resultExtras);
        // Same logging rule as requestLocate: the full map is logged only outside the "prod"
        // flavor.
        if (!BuildConfigReader.flavor.equals("prod")) {
            AppLogger.getInstance().log(ClientLogger.LogCategory.DEBUG, params.toString(), "LoginControllerV2.requestLocateWithEncUdid");
        }
        HttpClient.SingletonHolder.INSTANCE.postRequest(url, params, new LoginLocateCallback(this, id, reason, retry), new LoginCallbackDelegate(this));
    }

    /**
     * Sends the age-signals result map to deviceAgeSignalsUrl. Both callbacks get v before step,
     * the reverse of this method's parameter order, and carry the map, the result and the
     * next-step callback.
     */
    public final void postLoginRequest(final int step, int v, HashMap resp, AgeSignalsCheckResult result, ControllerStepCallback callback) {
        HttpClient.SingletonHolder.INSTANCE.postRequest(endpoints.deviceAgeSignalsUrl, resp,
                new AgeSignalsResponseCallback(v, step, result, callback, this, resp),
                new AgeSignalsSendCallback(v, step, result, callback, this, resp));
    }

    /**
     * loginType에 따라 Provider 인스턴스를 생성하거나 교체하여 loginView에 설정합니다.
     *
     * @param loginType 로그인 타입
     */
    public final void ensureLoginView(@NonNull final int loginType) {
        // loginType is 1-based: 2 selects the guest provider, 3 email, 4 Facebook and 5 Google,
        // and any other value leaves loginView unchanged. A provider is replaced only when its
        // class differs, and the old one is logged out first.
        switch (loginType - 1) {
            case 1:
                if (!(this.loginView instanceof GuestLoginProvider)) {
                    if (this.loginView != null) this.loginView.startLogout(this.activity); // 이전 Provider 로그아웃
                    this.loginView = new GuestLoginProvider();
                }
                break;

            case 2:
                if (!(this.loginView instanceof EmailLoginProvider)) {
                    if (this.loginView != null) this.loginView.startLogout(this.activity);
                    this.loginView = new EmailLoginProvider();
                }
                // Credentials are copied into the provider on every call, even when it is reused;
                // with null credentials the method returns and the provider keeps whatever it held
                // before.
                EmailLoginProvider emailLoginProvider = ((EmailLoginProvider) this.loginView);
                EmailCredentials credentials = authState.emailCredentials;

                if (credentials == null) {
                    return;
                }
                emailLoginProvider.credentials = credentials;
                emailLoginProvider.email = credentials.email;
                emailLoginProvider.encPassword = credentials.password;
                break;

            case 3:
                if (!(this.loginView instanceof FacebookLoginProvider)) {
                    if (this.loginView != null) this.loginView.startLogout(this.activity);
                    FacebookLoginProvider facebookLoginProvider = new FacebookLoginProvider();
                    // The new provider's callbacks are cleared and its token is seeded from the
                    // SDK's current access token before the listener is attached to it.
                    facebookLoginProvider.mCallback = null;
                    facebookLoginProvider.mAccessToken = null;
                    facebookLoginProvider.mPermissionCallback = null;
                    facebookLoginProvider.mAccessToken = AccessToken.getCurrentAccessToken();
                    new FacebookLoginProvider.FacebookLoginListener(facebookLoginProvider, facebookLoginProvider);
                    this.loginView = facebookLoginProvider;
                }
                break;

            case 4:
                if (!(this.loginView instanceof GoogleLoginProvider)) {
                    if (this.loginView != null) this.loginView.startLogout(this.activity);
                    // Only login mode 2 turns isUsable off.
                    boolean isUsable = !(variant == 2);
                    this.loginView = new GoogleLoginProvider(isUsable, MainApplication.getActivity());
                }
                break;

            default:
                break;
        }
    }
}
