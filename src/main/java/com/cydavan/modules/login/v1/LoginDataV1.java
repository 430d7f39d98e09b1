/*
 * The constructor fixes the host URLs once from the build type. Login state is then set between
 * calls: auth mode, position, per-request als keys, a one-shot failure message and the AppsFlyer
 * id. Each URL builder combines that state with cached device capabilities, the device model and
 * the SDK level through LoginParameter.Builder. updatePosition and setAlskey must run before the
 * URL getters that should carry those values.
 */
package com.cydavan.modules.login.v1;

import android.os.Build;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.cydavan.BuildConfigHelper;
import com.cydavan.MainApplication;
import com.cydavan.modules.DeepLinkHandler;
import com.cydavan.modules.DeviceCapabilities;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.datamodules.ReadableMap;
import com.cydavan.modules.utils.PlatformHelper;
import com.cydavan.modules.utils.RenderTypeHelper;
import com.cydavan.modules.utils.RenderSize;
import netutil.CommonUtils;
import com.cydavan.modules.utils.SubdomainUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the locator, login and landing URLs for the login flow.
 * Non-prod build types get their own subdomain derived from the build type.
 */

public class LoginDataV1 {
    public static final String AUTH_AS_EMAIL = "EMAIL";
    public static final String AUTH_AS_FACEBOOK = "FACEBOOK";
    public static final String AUTH_AS_GOOGLE = "GOOGLE";
    public static final String AUTH_AS_GUEST = "GUEST";
    public static final String AUTH_AS_NONE = "NONE";

    private final String HTTPS = "https://";
    private final String LCT = "lct";
    private final String LANDING = "landing";
    /**
     * Host suffix placed after the subdomain; its trailing slash lets paths be appended directly.
     */
    private final String DOUBLEDOWN = ".casino-host.example/";
    private final String PROCESSOR = "processor";
    private final String DEVICE = "device_type";
    private final String CLIENT_TYPE = "client_type";
    private final String UDID = "udid";
    private final String RESOLUTION = "resolution";
    private final String AD_ID = "advertise_id";
    private final String OS = "os";
    private final String OS_VERSION = "os_version";
    private final String APPSFLYER_ID = "appsflyer_id";
    private final String CLIENT_TYPE_MOBILE = "mobile";
    private final String PROVIDER_GUEST = "Double Down Casino Guest";
    private final String OS_ANDROID = "android";

    private final String INSTALL = "install";
    private final String LOGIN = "login";
    private final String MOBILE_SELECT = "mobile_select";

    /**
     * Appended to the SDK level whatever the processor, so SDK 33 is sent as "33_64".
     */
    private final String BIT_VALUE = "_64";

    private static final String MOBILE_LOCAL_HOST = "https://mobile.local.casino-host.example/mobile/index.html";
    private String urlAppLaunching = "https://lct.casino-host.example/applaunching";
    private String urlMLogin = "https://lct.casino-host.example/mlogin";
    private String urlLocator = "https://lct.casino-host.example/";
    private String urlLanding = "https://www.casino-host.example/m/";
    /**
     * Stays empty until setApi; only the landing URL carries it.
     */
    private String urlApi = "";

    private String buildType;
    private String uHash;
    private String pixelWidth;
    private String pixelHeight;
    protected String platform;
    protected String processor;
    private String authAs = null;
    /**
     * Holds exactly ten slots, so reqNo must be 0 to 9 or the array index throws; an unset slot
     * returns null.
     */
    private class AlsKeys {
        private String alsKeys[] = new String[10];
        AlsKeys() {
        }

        public void set(int reqNo, String alsKey) {
            alsKeys[reqNo] = alsKey;
        }

        public String get(int reqNo) {
            return alsKeys[reqNo];
        }
    }
    private AlsKeys alsKeys = null;
    /**
     * Sent as "install" until updatePosition changes it.
     */
    private String position = INSTALL;
    private String appsFlyerId = "";
    private String guestLoginAccessToken = "";
    /**
     * Static, so every instance shares one pending message; it is cleared when getAuthFailMsg
     * reads it or getLoginUrl consumes it.
     */
    private static String authFailMsg;

    public LoginDataV1(String buildType, String uHash,
                       String pixelWidth, String pixelHeight,
                       String platform, String processor) {
        this.buildType = buildType;
        this.uHash = uHash;
        this.pixelWidth = pixelWidth;
        this.pixelHeight = pixelHeight;
        this.platform = platform;
        this.processor = processor;

        // buildType must not be null, since equals is called on it; "prod" keeps the default
        // hosts.
        if(!buildType.equals("prod")){

            String delimeter = ".";
            // A dot in the build type switches the joiner to "-": "qa" gives "lct." plus the
            // SubdomainUtils output, while "qa.1" gives "lct-" plus it.
            if(buildType.contains(delimeter)) {
                delimeter = "-";
            }
            String userVersionString = SubdomainUtils.make(buildType);
            urlLocator = HTTPS + LCT + delimeter + userVersionString + DOUBLEDOWN;
            urlAppLaunching = urlLocator + "applaunching";
            urlMLogin = urlLocator + "mlogin";
            // "local" anywhere in the build type swaps only the landing page; the locator, login
            // and app-launching hosts stay derived.
            if(buildType.contains("local")) {
                urlLanding = MOBILE_LOCAL_HOST;
            }else {
                urlLanding = HTTPS + LANDING + delimeter + userVersionString + DOUBLEDOWN + "m/";
            }
        }

        alsKeys = new AlsKeys();
    }

    /**
     * Google and email use the v2 path, and all other values use v1. Before setAuthAs, authAs is
     * null and counts as NONE.
     */
    public String getLocator() {
        String ret = urlLocator;
        // A string switch throws on null, so an unset authAs is mapped to NONE first.
        switch (authAs == null ? AUTH_AS_NONE : authAs) {
            case AUTH_AS_GOOGLE:
            case AUTH_AS_EMAIL:
                ret += "v2/u/locate/";
                break;
            case AUTH_AS_FACEBOOK:
            case AUTH_AS_GUEST:
            case AUTH_AS_NONE:
            default:
                ret += "u/locate/";
                break;
        }
        return ret;
    }

    /**
     * Always the v2 path, whatever authAs holds.
     */
    public String getLocatorV2() {
        String ret = urlLocator;
        ret += "v2/u/locate/";
        return ret;
    }

    public void setApi(String url){
        urlApi = url;
    }

    public String getAuthAs() {
        return authAs;
    }

    public void setAuthAs(String authAs) {
        this.authAs = authAs;
        // The value is stored before logging, so a logging failure is reported but does not undo
        // the assignment.
        try {
            LogWrapper.getInstance().setAuthAs(authAs);
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError(e.toString(),"LoginDataV1::setAuthType");
        }
    }
    public void setAlskey(int reqNo, String alsKey) {
        alsKeys.set(reqNo, alsKey);
    }
    public String getAlskey(int reqNo) {
        return alsKeys.get(reqNo);
    }
    public void setAuthFailMsg(String message) {
        authFailMsg = message;
    }
    /**
     * Read-and-clear, so a second call returns null until a new message is set.
     */
    public String getAuthFailMsg() {
        String ret = authFailMsg;
        authFailMsg = null;
        return ret;
    }

    public void setGuestLoginAccessToken(String accessToken) {
        guestLoginAccessToken = accessToken;
    }
    public String getGuestLoginAccessToken() {
        return guestLoginAccessToken;
    }

    public LoginDataV1(ReadableMap data) {
        // Only four strings come from the map; platform and processor come from PlatformHelper.
        this(data.getString("buildType"), //buildType
                data.getString("uHash"), //uhash
                data.getString("pixelWidth"), //pixelWidth
                data.getString("pixelHeight"), //pixelHeight
                PlatformHelper.getPlatform().toString(),
                PlatformHelper.getProcessor());
    }

    public void updatePosition(String authAs) {
        // Null leaves the position as it was; "NONE" gives mobile_select and any other value gives
        // login.
        if (authAs != null) {
            if (authAs.equals(AUTH_AS_NONE))
                position = MOBILE_SELECT;
            else
                position = LOGIN;
        }
    }

    /**
     * Common parameters plus build type only, with no als key or failure message.
     */
    public String getAppLaunchingUrl() {
        Map<String, Object> capabilities = getCapabilities();

        String api = DeepLinkHandler.getInstance().getDeepLinkUrl();
        String ret = new LoginParameter.Builder(urlAppLaunching)
                .commonParam(capabilities, this.processor, this.position, Build.MODEL,
                    Build.VERSION.SDK_INT, api, getAppsFlyerId())
                .buildType(this.buildType)
                .build();        
        return ret;
    }

    public String getLoginUrl(int reqNo) {
        Map<String, Object> capabilities = getCapabilities();

        String api = DeepLinkHandler.getInstance().getDeepLinkUrl();
        LoginParameter.Builder builder = new LoginParameter.Builder(urlMLogin)
                .commonParamForLogin(capabilities, this.processor, this.position, Build.MODEL,
                    Build.VERSION.SDK_INT, api, getAppsFlyerId())
                .reqNo(reqNo);
        builder.buildType(this.buildType);
        // Only the key stored for this same reqNo is attached.
        String alsKey = alsKeys.get(reqNo);
        if (alsKey != null)
            builder.alSkey(alsKey);
        // The message is attached to one login URL and then cleared, so the next one omits it.
        if (authFailMsg != null) {
            builder.authFailMessage(authFailMsg);            
            authFailMsg = null;
        }

        String ret = builder
                .build();
        return ret;
    }

    /**
     * Needs cached capabilities that contain UDID and ADID, since toString is called on both.
     */
    public HashMap<String, String> getLocatorParam(HashMap<String, String> params) {
        Map<String, Object> capabilities = getCapabilities();

        HashMap<String, String> newParams = new HashMap<>();
        newParams.put(CLIENT_TYPE, CLIENT_TYPE_MOBILE);
        newParams.put(DEVICE, CommonUtils.trimAllWhitespace(Build.MODEL));
        final RenderSize size = RenderTypeHelper.getSize();
        // Uses the render size, not the stored pixel size: width 1920 and height 1080 give
        // "1920x1080".
        String resValue = size.main.width + "x" + size.main.height;
        newParams.put(RESOLUTION, resValue);
        newParams.put(UDID, capabilities.get("UDID").toString());
        newParams.put(AD_ID, capabilities.get("ADID").toString());
        newParams.put(APPSFLYER_ID, getAppsFlyerId());
        newParams.put(OS, OS_ANDROID);
        newParams.put(OS_VERSION, Build.VERSION.SDK_INT + BIT_VALUE);
        newParams.put(PROCESSOR, this.processor);
        
        // Defaults go in first, so any caller entry with the same key replaces the default.
        newParams.putAll(params);
        Log.d("LoginData", "getLocatorParam = " + newParams.toString());
        return newParams;
    }


    public String getLandingUrl(int reqNo) {

        Map<String, Object> capabilities = getCapabilities();

        String api = DeepLinkHandler.getInstance().getDeepLinkUrl();
        // Adds the API URL, auth mode, native and iOS flags, sound, locale, stored pixel size,
        // webview renderer and unit scale to the common parameters.
        LoginParameter.Builder builder = new LoginParameter.Builder(urlLanding)
                .commonParam(capabilities, this.processor, this.position, Build.MODEL,
                    Build.VERSION.SDK_INT, api, getAppsFlyerId())
                .apiUrl(urlApi)
                .authAs(authAs)
                .isNative()
                .isIOS()
                .mobileSound(true)
                .locale(capabilities.get("locale").toString())
                .pixelWidth(pixelWidth)
                .pixelHeight(pixelHeight)
                .renderer(RenderTypeHelper.WEBVIEW)
                .scaleX(1.0f)
                .scaleY(1.0f);
                // Ejecta2 rendering adds two more flags.
                if (RenderTypeHelper.isEjecta2()) {
                    builder.newEjecta();
                    builder.canUseMultiplyBlendMode();
                }

        String alsKey = alsKeys.get(reqNo);
        if (alsKey != null)
            builder.alSkey(alsKey);

        String ret = builder.build();
        return ret;
    }

    public String getGuestSwitchUrl(String email, String password) {
        String subDomain = LCT;
        // The subdomain comes from the flavor, not the build type: dev and qa give "lct.dev" and
        // "lct.qa", prod gives "lct", and any other flavor gives "lct-" plus its name.
        switch (BuildConfigHelper.getFlavor()) {
            case "dev":
            case "qa":
                subDomain += "." + BuildConfigHelper.getFlavor();
                break;
            case "prod":
                break;
            default:
                subDomain += "-" + BuildConfigHelper.getFlavor();
                break;
        }

        String baseUrl = HTTPS + subDomain + DOUBLEDOWN + "authenticate/claim";
        Map<String, Object> capabilities = getCapabilities();

        String lp = new LoginParameter.Builder(baseUrl)
                .providerId(capabilities.get("UDID").toString())
                .providerName(PROVIDER_GUEST)
                .appsFlyerId(getAppsFlyerId())
                .resolution(this.pixelWidth, this.pixelHeight)
                .email(email)
                .password(password)
                .build();

        // These parameters are joined with "&" onto the builder's output, and whitespace is
        // removed from the device model.
        lp += "&" + AD_ID + "=" + capabilities.get("ADID").toString() +
                "&" + OS + "=" + OS_ANDROID +
                "&" + OS_VERSION + "=" + Build.VERSION.SDK_INT + BIT_VALUE +
                "&" + PROCESSOR + "=" + this.processor +
                "&" + DEVICE + "=" + CommonUtils.trimAllWhitespace(Build.MODEL);            

        return lp;
    }

    private String getAppsFlyerId() {
        // Fetched lazily and kept once non-blank; a blank result is fetched again on the next
        // call.
        if (CommonUtils.isBlank(appsFlyerId))
            appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(MainApplication.getContext());
        return appsFlyerId;
    }

    protected Map<String, Object> getCapabilities() {
        Map<String, Object> capabilities = null;
        try {
            // On failure the error is reported and null is returned, so callers that read
            // capability values will throw.
            capabilities = DeviceCapabilities.sInstance.getCachedCapabilities();
        } catch(Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHose(e,"LoginDataV1.getCapabilities()");
        }
        return capabilities;
    }
    protected Map<String, Object> getCapabilitiesForLogin() {
        Map<String, Object> capabilities = null;
        try {
            // Same lookup as getCapabilities, reported under a different tag.
            capabilities = DeviceCapabilities.sInstance.getCachedCapabilities();
        } catch(Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHose(e,"LoginDataV1.getCapabilitiesForLogin()");
        }
        return capabilities;
    }

    public String getRsaUrl() {
        // RSA public key endpoint on the locator host, independent of authAs.
        String ret = urlLocator;
        ret += "v2/u/rsa/public/key";
        return ret;
    }
}
