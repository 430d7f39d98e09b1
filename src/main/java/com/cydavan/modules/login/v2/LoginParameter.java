/*
 * Builds the query parameters the login flow sends, either as a HashMap or appended to a page URL.
 * Each public build method creates a fresh Builder, which collects "&key=value" segments in a
 * StringBuffer in call order, and then finishes with buildToMap or buildWithUrl. Device and app
 * values come from the initData map (keys such as "UDID", "ADID", "lang"), from android.os.Build
 * and from the render and platform helpers. Values pass through getEncodedParam only where the
 * code calls it; the rest are appended as given.
 */
package com.cydavan.modules.login.v2;

import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.cydavan.BuildConfigHelper;
import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.modules.Platform;
import com.cydavan.modules.utils.PlatformHelper;
import com.cydavan.modules.utils.RenderSize;
import com.cydavan.modules.utils.RenderTypeHelper;
import com.cydavan.modules.utils.SharedPreferenceUtils;
import netutil.CommonUtils;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the build type, platform and appsFlyerId given at construction; every Builder it creates
 * copies the platform and appsFlyerId.
 */
final public class LoginParameter {
    private final String buildType;
    private final Platform platform;
    private final String appsFlyerId;

    public LoginParameter(String buildType, Platform platform, String appsFlyerId) {
        this.buildType = buildType;
        this.platform = platform;
        this.appsFlyerId = appsFlyerId;
    }

    // 位置情報取得
    public HashMap<String, String> buildForLocating(Map<String, Object> initData) {
        // Filled directly rather than through Builder, so the keys use snake_case names
        // (device_type, os_version) and the processor goes under "processor" instead of "proc".
        HashMap<String, String> params = new HashMap<>();
        params.put("client_type", "mobile");
        params.put("device_type", getEncodedParam(CommonUtils.trimAllWhitespace(Build.MODEL)));
        params.put("udid", getEncodedParam(initData.get("UDID").toString()));
        params.put("advertise_id", initData.get("ADID").toString());
        params.put("appsflyer_id", getEncodedParam(this.appsFlyerId));
        params.put("os", "android");
        // SDK level plus "_64", e.g. API 33 gives "33_64"; resolution below joins the main render
        // size as WIDTHxHEIGHT, e.g. "1080x2400".
        params.put("os_version", Build.VERSION.SDK_INT + "_64");
        params.put("processor", platform.getProcessor());
        RenderSize size = RenderTypeHelper.getSize();
        params.put("resolution", size.main.width + "x" + size.main.height);
        return params;
    }

    // アプリ起動パラメーター
    public HashMap<String, String> buildForAppLaunching(Map<String,Object> initData, String position, String deepLinkUrl) {
        // Sizes come from the canvas, unlike the login page, which uses the sub webview size; the
        // map holds every key from common() plus proc, buildType, width and height.
        Builder builder = new Builder(this);
        builder.common(initData, position, deepLinkUrl)
                .buildType(this.buildType)
                .width(RenderTypeHelper.getCanvasSize().width())
                .height(RenderTypeHelper.getCanvasSize().height());

        return builder.buildToMap();
    }

    public HashMap<String, String> buildForAgeSignalsParam(Map<String, Object> initData, String ageSignalsResponse, String alsKey) {
        Builder builder = new Builder(this);
        // The map ends up with only proc (added by the Builder constructor), udid, a_l_skey and
        // rawResponse; udid is URL-encoded, the other two are appended as given.
        builder.udid(initData.get("UDID").toString())
                .alsKey(alsKey)
                .ageSignalsResponse(ageSignalsResponse);

        return builder.buildToMap();
    }

    // ログイン画面開く
    public String buildForLoginPage(String loginUrl, Map<String,Object> initData, String position, String deepLinkUrl, int reqNo, String alsKey, String authFailMessage) {
        Builder builder = new Builder(this);
        builder.common(initData, position, deepLinkUrl)
                .buildType(this.buildType)
                .width(RenderTypeHelper.getSubWebviewSize().width())
                .height(RenderTypeHelper.getSubWebviewSize().height())
                .reqNo(reqNo);

        // A null key leaves the parameter out; appending null to a StringBuffer would otherwise
        // send the text "null".
        if (alsKey != null) {
            builder.alsKey(alsKey);
        }
        // A null or empty message adds nothing; a non-empty one is URL-encoded.
        if (authFailMessage != null && !authFailMessage.isEmpty()) {
            builder.authFailMessage(authFailMessage);
        }
        // Whether the query joins loginUrl with "?" or with "&" depends on loginUrl; see
        // buildWithUrl.
        return builder.buildWithUrl(loginUrl);
    }

    public String buildForLandingPage(String landingUrl, Map<String,Object> initData, String position, String deepLinkUrl, String apiUrl, String authAs, String alsKey) {
        Builder builder = new Builder(this);
        // Beyond the common values, adds the API url, authAs, fixed flags (isNative=true,
        // isIOS=false, mobile_sound=true, renderer=webview), scaleX and scaleY appended as "1.0",
        // and the main render size in pixels next to the canvas width and height.
        builder.common(initData, position, deepLinkUrl)
                .width(RenderTypeHelper.getCanvasSize().width())
                .height(RenderTypeHelper.getCanvasSize().height())
                .apiUrl(apiUrl)
                .authAs(authAs)
                .isNative()
                .isIOS()
                .mobileSound(true)
                .locale(initData.get("locale").toString())
                .pixelWidth(RenderTypeHelper.getSize().main.width)
                .pixelHeight(RenderTypeHelper.getSize().main.height)
                .renderer()
                .scaleX(1.00f)
                .scaleY(1.00f);

        // beta=true is sent only when the build allows the test view and the locally stored
        // "TestView_beta" flag is set.
        if (BuildConfigHelper.isEnableTestView() && SharedPreferenceUtils.getInstance().getLocalStorageBool("TestView_beta")) {
            builder.beta();
        }
        // Only with the Ejecta2 renderer are the Ejecta2 segments and canUseMultiplyBlendMode=true
        // added; other renderers send neither.
        if (RenderTypeHelper.isEjecta2()) {
            builder.isEjecta2();
            builder.canUseMultiplyBlendMode();
        }
        builder.nativeSoundV2(true);

        if (alsKey != null) {
            builder.alsKey(alsKey);
        }
        // appSetId is requested only on the Google platform.
        if (PlatformHelper.getPlatform().isGoogle()) {
            builder.appSetId();
        }

        return builder.buildWithUrl(landingUrl);
    }

    /**
     * Each method appends a segment starting with "&" and returns this, so calls chain. Nothing is
     * removed or deduplicated, so calling a method twice puts its key in the URL twice, while
     * buildToMap keeps the last value.
     */
    private static final class Builder {
        private static final String DEFAULT_LANG = "en";
        /**
         * lang() checks against this list; any other code, including a different case such as
         * "EN", falls back to DEFAULT_LANG.
         */
        private static final List<String> supportedLanguages = Arrays.asList("en", "de", "fr", "it", "es", "pt");

        /**
         * Always starts with "&proc=..." because the constructor calls processor() before any
         * other method runs.
         */
        private final StringBuffer buffer = new StringBuffer();
        private final Platform platform;
        private final String appsFlyerId;

        public Builder(LoginParameter options) {
            this.platform = options.platform;
            this.appsFlyerId = options.appsFlyerId;
            // Because proc is always first, the buffer always begins with exactly one "&", which
            // buildWithUrl relies on when it strips the first character.
            this.processor();
        }

        // 端末・アプリ共通のパラメータを追加する
        public Builder common(Map<String,Object> initData, String position, String deepLinkUrl) {
            // Every key read here must be in initData: Map.get returns null for a missing key, and
            // calling toString() on it throws before the rest is built.
            this.aid(initData.get("ADID").toString())
                .clientAppVersion(initData.get("appVersion").toString())
                .clientType()
                .clientVer()
                .deviceType(CommonUtils.trimAllWhitespace(Build.MODEL))
                .lang(initData.get("lang").toString())
                .udid(initData.get("UDID").toString())
                .osVersion()
                .position(position)
                .useNewLoading()
                .deviceIdentifier(initData.get("deviceIdentifier").toString())
                .manufacturer(Build.MANUFACTURER.toLowerCase(Locale.ROOT))
                .ramSize(initData.get("ramSize").toString())
                .loginVersion()
                .isGooglePlayOnPC()
                .ejectaResolution()
                .appsFlyerId();

            // Only a non-null deep link is appended.
            if (deepLinkUrl != null) {
                this.deepLinkUrl(deepLinkUrl);
            }

            return this;
        }
        public Builder useNewLoading() {
            this.buffer.append("&useNewLoading=").append("true");
            return this;
        }
        public Builder aid(String aid) {
            this.buffer.append("&AID=").append(aid);
            return this;
        }
        public Builder alsKey(String alsKey) {
            this.buffer.append("&a_l_skey=").append(alsKey);
            return this;
        }
        public Builder apiUrl(String apiUrl) {
            this.buffer.append("&apiUrl=").append(apiUrl);
            return this;
        }
        public Builder appsFlyerId() {
            this.buffer.append("&appsflyer_id=").append(getEncodedParam(appsFlyerId));
            return this;
        }
        public Builder authAs(String authAs) {
            this.buffer.append("&authAs=").append(authAs);
            return this;
        }
        public Builder authFailMessage(String authFailMessage) {
            this.buffer.append("&authFailMessage=").append(getEncodedParam(authFailMessage));
            return this;
        }
        public Builder beta() {
            this.buffer.append("&beta=").append("true");
            return this;
        }
        public Builder isEjecta2() {
            // Ejecta2=true is appended before the try, so it is sent even if the steps below fail.
            this.buffer.append("&Ejecta2=").append("true");

            try {
                // supportAVIF is added only when the renderer version supports that option.
                if (RenderTypeHelper.canUseOptionInVersion("supportAVIF")) {
                    this.buffer.append("&supportAVIF=").append("true");
                }

                // A null activity skips maxTextureSize; an activity of another type throws
                // ClassCastException, which the catch logs, and segments already appended stay in
                // place.
                MainActivity mainActivity = (MainActivity) MainApplication.getActivity();
                if(mainActivity != null){
                    this.buffer.append("&maxTextureSize=" + mainActivity.getMaxTextureSizeOfGLView());
                }
            }
            catch (Exception e) {
                Log.d("v2/LoginParameter", "mainActiviy is NULL!!");
            }

            return this;
        }
        public Builder nativeSoundV2(boolean b) {
            this.buffer.append("&nativeSoundV2=").append(b);
            return this;
        }
        public Builder buildType(String buildType) {
            this.buffer.append("&buildType=").append(buildType);
            return this;
        }
        public Builder clientAppVersion(String appVersion){
            this.buffer.append("&client_app_ver=").append(appVersion);
            return this;
        }
        public Builder clientType(){
            this.buffer.append("&client_type=mobile");
            return this;
        }
        public Builder clientVer(){
            this.buffer.append("&client_ver=s2");
            return this;
        }
        public Builder deepLinkUrl(String deepLinkUrl) {
            this.buffer.append("&deepLinkUrl=").append(deepLinkUrl);
            return this;
        }
        public Builder deviceType(String model) {
            this.buffer.append("&deviceType=").append(getEncodedParam(model));
            return this;
        }
        public Builder isIOS() {
            this.buffer.append("&isIOS=").append("false");
            return this;
        }
        public Builder isNative() {
            this.buffer.append("&isNative=").append("true");
            return this;
        }
        public Builder lang(String lang) {
            // For example, "ja" is sent as "en", while "fr" stays "fr".
            if (!supportedLanguages.contains(lang)) {
                lang = DEFAULT_LANG;
            }

            this.buffer.append("&lang=").append(getEncodedParam(lang));
            return this;
        }
        public Builder locale(String locale) {
            this.buffer.append("&locale=").append(getEncodedParam(locale));
            return this;
        }
        public Builder mobileSound(boolean enabled){
            this.buffer.append("&mobile_sound=").append(enabled);
            return this;
        }
        public Builder osVersion(){
            // Same form as os_version in buildForLocating, e.g. API 34 gives "&osVersion=34_64".
            this.buffer.append("&osVersion=").append(Build.VERSION.SDK_INT).append("_64");
            return this;
        }
        public Builder pixelWidth(int pixelWidth) {
            this.buffer.append("&pixelWidth=").append(pixelWidth);
            return this;
        }
        public Builder pixelHeight(int pixelHeight) {
            this.buffer.append("&pixelHeight=").append(pixelHeight);
            return this;
        }
        public Builder platform() {
            this.buffer.append("&platform=").append(this.platform.toString());
            return this;
        }
        public Builder position(String position) {
            this.buffer.append("&position=").append(position);
            return this;
        }
        public Builder processor() {
            this.buffer.append("&proc=").append(this.platform.getProcessor());
            return this;
        }
        public Builder renderer() {
            this.buffer.append("&renderer=webview");
            return this;
        }
        public Builder ts(String ts) {
            this.buffer.append("&ts=").append(ts);
            return this;
        }
        public Builder udid(String udid) {
            this.buffer.append("&udid=").append(getEncodedParam(udid));
            return this;
        }
        public Builder uHash(String uHash) {
            this.buffer.append("&uHash=").append(uHash);
            return this;
        }
        public Builder width(int width) {
            this.buffer.append("&width=").append(width);
            return this;
        }
        public Builder height(int height) {
            this.buffer.append("&height=").append(height);
            return this;
        }
        public Builder reqNo(int reqNo) {
            this.buffer.append("&reqNo=").append(reqNo);
            return this;
        }
        public Builder scaleX(float scaleX) {
            this.buffer.append("&scaleX=").append(scaleX);
            return this;
        }
        public Builder scaleY(float scaleY) {
            this.buffer.append("&scaleY=").append(scaleY);
            return this;
        }
        public Builder providerId(String providerId) {
            this.buffer.append("&providerUserId=").append(providerId);
            return this;
        }
        public Builder providerName(String providerName) {
            this.buffer.append("&providerName=").append(providerName);
            return this;
        }
        public Builder resolution(int width, int height) {
            this.buffer.append("&resolution=").append(width).append("x").append(height);
            return this;
        }
        public Builder email(String email) {
            this.buffer.append("&email=").append(email);
            return this;
        }
        public Builder password(String password) {
            this.buffer.append("&password=").append(password);
            return this;
        }
        public Builder deviceIdentifier(String deviceIdentifier) {
            this.buffer.append("&deviceIdentifier=").append(getEncodedParam(deviceIdentifier));
            return this;
        }
        public Builder manufacturer(String manufacturer) {
            this.buffer.append("&manufacturer=").append(getEncodedParam(manufacturer));
            return this;
        }
        public Builder ramSize(String ramSize) {
            this.buffer.append("&ramSize=").append(ramSize);
            return this;
        }
        public Builder canUseMultiplyBlendMode() {
            this.buffer.append("&canUseMultiplyBlendMode=true");
            return this;
        }
        public Builder loginVersion() {
            this.buffer.append("&loginVersion=v3");
            return this;
        }
        public Builder ejectaResolution() {
            try {
                if (RenderTypeHelper.isEjecta2()) {
                    // Takes the render option that starts with "quality_" and sends its second
                    // underscore-separated part: "quality_high" gives ejectaResolution=high.
                    String resolution = RenderTypeHelper.getRenderOptionStartWith("quality_");
                    if (!CommonUtils.isBlank(resolution)) {
                        String[] qualityArray = resolution.split("_");
                        // For "quality_" the split yields only ["quality"], so index 1 throws; the
                        // catch swallows it and nothing is appended.
                        this.buffer.append("&ejectaResolution=" + qualityArray[1]);
                    }
                }
            }
            catch (Exception e) {
                //nop
            }
            return this;
        }
        public Builder isGooglePlayOnPC() {
            try {
                // A null activity or any other exception leaves the flag out; when present it is
                // always true.
                PackageManager manager = MainApplication.getActivity().getPackageManager();
                if (manager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")) {
                    this.buffer.append("&isGooglePlayOnPC=true");
                }
            } catch (Exception e) {
                //nop
            }
            return this;
        }
        public Builder appSetId() {
            try {
                // The segment is appended only after getAppSetId returns, so a failure adds
                // nothing rather than a bare key.
                String appSetId = ((MainActivity)MainApplication.getActivity()).getAppSetId();
                this.buffer.append("&appSetId=").append(appSetId);
            } catch(Exception e){
                //nop
            }
            return this;
        }
        public Builder ageSignalsResponse(String ageSignalsResponse) {
            // Sent under the key rawResponse, with the value appended as given.
            this.buffer.append("&rawResponse=").append(ageSignalsResponse);
            return this;
        }

        /**
         * Returns the raw segments, leading "&" included.
         */
        public String build() {
            return this.buffer.toString();
        }

        public HashMap<String, String> buildToMap() {
            String params = this.buffer.toString();
            HashMap<String, String> paramsMap = new HashMap<>();
            // The leading "&" produces an empty first element, which isBlank skips:
            // "&proc=x&udid=y" becomes {proc=x, udid=y}. Encoded values hold "%26" instead of "&",
            // so they are never split apart.
            String[] paramsArray = params.split("&");
            for (String s : paramsArray) {
                if (!CommonUtils.isBlank(s)) {
                    // Everything after the first "=" becomes the value, so a value may hold "=".
                    String[] element = s.split("=", 2);
                    paramsMap.put(element[0], element[1]);
                }
            }
            return paramsMap;
        }

        public String buildWithUrl(String url) {
            String query;

            // A url without "?" gets the first "&" replaced by "?": "/login" becomes
            // "/login?proc=...&AID=...". A url that already holds "?", such as "/login?x=1", keeps
            // the leading "&" so the query continues. A blank url returns only the segments,
            // starting with "&".
            if (!CommonUtils.isBlank(url)) {
                String hasQuery = "?";
                int index = url.indexOf(hasQuery);
                if(index == -1) {
                    query = this.buffer.substring(1);
                    query = url +  hasQuery + query;
                }
                else {
                    query = this.buffer.toString();
                    query = url + query;
                }
            }
            else {
                query = this.buffer.toString();
            }

            return query;
        }
    }

    /**
     * URL-encodes as UTF-8, so a space becomes "+" and "&" becomes "%26"; if encoding throws, the
     * value is returned unchanged.
     */
    private static String getEncodedParam(String param) {
        String encoded;

        try {
            encoded = URLEncoder.encode(param,"UTF-8");
        }
        catch (Exception e) {
            encoded = param;
        }

        return encoded;
    }
}
