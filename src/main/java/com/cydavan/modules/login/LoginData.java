/*
 * Builds the URLs and parameter maps for the login flow: app launching, mobile login, landing
 * page, locator, RSA key and guest-account claim. The constructor derives the hosts from buildType
 * once. Each getter then combines those hosts with device capabilities, the AppsFlyer id and the
 * current position through LoginParameter.Builder. State set between calls feeds later URLs:
 * setAuthAs changes the locator path and the landing authAs, setAlskey stores a per-request key
 * that the login and landing URLs add, setApi fills the landing apiUrl, and updatePosition moves
 * position away from install. The pending auth failure message is static, so all instances share
 * it, and the next login URL or getAuthFailMsg consumes it.
 */
package com.cydavan.modules.login;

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

import java.util.HashMap;
import java.util.Map;

public class LoginData {
	public static final String AUTH_AS_NONE = "NONE";
	public static final String AUTH_AS_GUEST = "GUEST";
	public static final String AUTH_AS_FACEBOOK = "FACEBOOK";
	public static final String AUTH_AS_GOOGLE = "GOOGLE";
	public static final String AUTH_AS_EMAIL = "EMAIL";
	
	/**
	 * Prefix and host pieces that the constructor joins into non-prod hosts.
	 */
	private final String HTTPS = "https://";
	private static final String MOBILE_LOCAL_HOST = "https://mobile.local.gameservice.example/mobile/index.html";

	private final String LCT = "lct";
	private final String LANDING = "landing";
	private final String DOUBLEDOWN = ".gameservice.example/";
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

	private final String BIT_VALUE = "_64";

	/**
	 * Holds one key per request number in a fixed array of 10, so reqNo must be 0 to 9 or the
	 * access throws ArrayIndexOutOfBoundsException. Slots that were never set read as null.
	 */
	private class AlsKeys {
		private String[] alsKeys = new String[10];

		AlsKeys() {
		}

		public void set(int index, String key) {
			alsKeys[index] = key;
		}

		public String get(int index) {
			return alsKeys[index];
		}
	}

	/**
	 * Prod hosts. The constructor replaces all four for any other build type.
	 */
	private String urlAppLaunching = "https://lct.gameservice.example/applaunching";
	private String urlMLogin = "https://lct.gameservice.example/mlogin";
	private String urlLocator = "https://lct.gameservice.example/";
	private String urlLanding = "https://www.gameservice.example/m/";
	/**
	 * Set through setApi and sent only as the landing page apiUrl.
	 */
	private String urlApi = "";
	private String buildType = null;
	private String pixelWidth = null;
	private String pixelHeight = null;
	private String authAs = null;
	private String uHash = null;
	private AlsKeys alsKeys = null;
	/**
	 * Static, so a message set on one instance is seen, and cleared, by any other instance.
	 */
	private static String authFailMsg;
	/**
	 * Starts at install and is sent as the position parameter until updatePosition changes it.
	 */
	private String position = INSTALL;

	/**
	 * Filled lazily by getAppsFlyerId; blank means not fetched yet.
	 */
	private String appsFlyerId = "";

	private String guestLoginAccessToken = "";
	
	protected String platform = null;
	protected String processor = null;
	
	/**
	 * Takes sizes, buildType and uHash from the options map, and platform and processor from
	 * PlatformHelper.
	 */
	public LoginData(ReadableMap options) {
		this( options.getString("buildType"),
			  options.getString("uHash"),
			  options.getString("pixelWidth"),
			  options.getString("pixelHeight"),
			  PlatformHelper.getPlatform().toString(),
			  PlatformHelper.getProcessor()
		);
	}

	public LoginData( String buildType, String uHash, String pixelWidth, String pixelHeight, String platform, String processor ) {
		this.buildType = buildType;
		this.uHash = uHash;
		this.pixelWidth = pixelWidth;
		this.pixelHeight = pixelHeight;
		
		this.platform = platform;
		this.processor = processor;

		if (!buildType.equals("prod")) {
			@SuppressWarnings("SpellCheckingInspection") String env = buildType;
			String empty, delim;
			if (env.contains(".")) {
				empty = "";
				delim = "-";
			} else {
				empty = ".";
				delim = "";
			}
			if (buildType.equals("dev.v2")) {
				env = "v2.dev";
			} else if (env.contains("local")) {
				env = env.replace("local", "dev");
			}

			this.urlLocator = HTTPS + LCT + empty + delim + env + DOUBLEDOWN;
			this.urlAppLaunching = this.urlLocator + "applaunching";
			this.urlMLogin = this.urlLocator + "mlogin";

			// Local builds load the landing page from the fixed local mobile host instead of a
			// derived one.
			if (buildType.contains("local")) {
				this.urlLanding = MOBILE_LOCAL_HOST;
			} else {
				this.urlLanding = HTTPS + LANDING + empty + delim + env
						+ DOUBLEDOWN + "m/";
			}
		}
		// Created for every build type, including prod, because getLoginUrl and getLandingUrl read
		// it without a null check.
		this.alsKeys = new AlsKeys();
	}

	/**
	 * Width and height come from the canvas size, and buildType is appended after the common
	 * parameters.
	 */
	public String getAppLaunchingUrl() {
		Map<String, Object> cap =  getCapabilities();

		String deepLinkUrl = DeepLinkHandler.getInstance().getDeepLinkUrl();
		
		return new LoginParameter.Builder(this.urlAppLaunching)
		.commonParam( cap, this.processor, this.position, Build.MODEL, Build.VERSION.SDK_INT, deepLinkUrl, getAppsFlyerId() )
		.buildType(this.buildType)
		.build();
	}
	
	/**
	 * Null leaves position unchanged. NONE selects mobile_select, and any other value, including
	 * unknown strings, selects login.
	 */
	public void updatePosition(String authAs) {
		if (authAs != null) {
			if (authAs.equals(AUTH_AS_NONE)) {
				this.position = MOBILE_SELECT;
			} else {
				this.position = LOGIN;
			}
		}
	}

	/**
	 * Unlike getAppLaunchingUrl, width and height come from the sub-webview size. reqNo also
	 * indexes the stored als key, so it must be 0 to 9. A pending auth failure message is sent
	 * once and then cleared, so a second call omits it.
	 */
	public String getLoginUrl(int reqNo) {
		Map<String, Object> cap = getCapabilities();
		
		LoginParameter.Builder paramBuilder = new LoginParameter.Builder(this.urlMLogin)
				.commonParamForLogin(cap, this.processor, this.position, Build.MODEL, Build.VERSION.SDK_INT, DeepLinkHandler.getInstance().getDeepLinkUrl(), getAppsFlyerId() )
				.reqNo(reqNo);

		paramBuilder.buildType(buildType);

		String alsKey = this.alsKeys.get(reqNo);
		if (alsKey != null) {
			paramBuilder.alSkey(alsKey);
		}
		if (authFailMsg != null) {
			paramBuilder.authFailMessage(authFailMsg);
			authFailMsg = null;
		}

		return paramBuilder.build();
	}

	public String getLocator() {
		String url = null;
		
		// A null authAs falls back to NONE. GOOGLE and EMAIL use the v2 path, and every other
		// value uses the v1 path.
		switch (this.authAs == null ? AUTH_AS_NONE : this.authAs) {
		case AUTH_AS_GOOGLE:
		case AUTH_AS_EMAIL:
			url = this.urlLocator + "v2/u/locate/";
			break;
		case AUTH_AS_NONE:
		case AUTH_AS_GUEST:
		case AUTH_AS_FACEBOOK:
		default:
			url = this.urlLocator + "u/locate/";
		}
		return url;
	}

	/**
	 * Always returns the v2 path, whatever authAs is.
	 */
	public String getLocatorV2() {
		return this.urlLocator + "v2/u/locate/";
	}

	public void setApi(String apiUrl) {
		this.urlApi = apiUrl;
	}

	public String getAuthAs() {
		return this.authAs;
	}

	public void setAuthAs(String authAs) {
		this.authAs = authAs;
	}

	/**
	 * reqNo must be 0 to 9. A later call for the same reqNo replaces the key.
	 */
	public void setAlskey(int reqNo, String key) {
		this.alsKeys.set(reqNo, key);
	}

	public String getAlskey(int reqNo) {
		return this.alsKeys.get(reqNo);
	}

	/**
	 * Overwrites any message that is still pending.
	 */
	public void setAuthFailMsg(String msg) {
		authFailMsg = msg;
	}
	
	// Returns the pending message once and clears it
	public String getAuthFailMsg() {
		String tmp = authFailMsg;
		authFailMsg = null;
		return tmp;
	}

	public void setGuestLoginAccessToken(String token) {
		this.guestLoginAccessToken = token;
	}

	public String getGuestLoginAccessToken() {
		return this.guestLoginAccessToken;
	}

	/**
	 * Fixed device fields are written first and the caller's param is merged last, so a caller key
	 * such as os_version overrides the computed value. os_version is the SDK level plus _64, e.g.
	 * 33_64. The whole map, including udid and advertise_id, goes to the debug log.
	 */
	public HashMap<String, String> getLocatorParam(HashMap<String, String> param) {
		
		Map<String, Object> cap = getCapabilities();
		
		// Setup the Locator Params
		HashMap<String, String> pParam = new HashMap<String, String>();
		pParam.put(CLIENT_TYPE, CLIENT_TYPE_MOBILE);
		pParam.put(DEVICE, CommonUtils.trimAllWhitespace(Build.MODEL));
		RenderSize size = RenderTypeHelper.getSize();
		pParam.put(RESOLUTION, size.main.width + "x" + size.main.height);
		pParam.put(UDID, cap.get("UDID").toString());
		pParam.put(AD_ID, cap.get("ADID").toString());
		pParam.put(APPSFLYER_ID, getAppsFlyerId());
		pParam.put(OS,OS_ANDROID);
		pParam.put(OS_VERSION, "" + Build.VERSION.SDK_INT + BIT_VALUE);
		pParam.put(PROCESSOR, this.processor);
		pParam.putAll(param);
		
		Log.d("LoginData", "getLocatorParam = " + pParam.toString());
		
		return pParam;
	}

	/**
	 * Adds the landing flags in chain order, using the canvas size, the stored apiUrl and authAs,
	 * and the pixel sizes given at construction. This method leaves the pending auth failure
	 * message alone.
	 */
	public String getLandingUrl(int reqNo) {
		
		Map<String, Object> cap = getCapabilities();

		RenderSize size = RenderTypeHelper.getSize();
		LoginParameter.Builder paramBuilder = new LoginParameter.Builder(this.urlLanding)
				.commonParam(cap, this.processor, this.position, Build.MODEL, Build.VERSION.SDK_INT, DeepLinkHandler.getInstance().getDeepLinkUrl(), getAppsFlyerId() )
				.apiUrl(this.urlApi)
				.authAs(this.authAs)
				.isNative()
				.isIOS()
				.mobileSound(true)
				.locale(cap.get("locale").toString())
				.pixelWidth(this.pixelWidth)
				.pixelHeight(this.pixelHeight)
				.renderer(RenderTypeHelper.WEBVIEW)
				.scaleX(1.0f)
				.scaleY(1.0f);


		// allows new ejecta to be used
		if (RenderTypeHelper.isEjecta2()) {
			// The two Ejecta2 flags are added together, after every base parameter.
			paramBuilder.newEjecta();
			paramBuilder.canUseMultiplyBlendMode();
		}

		String alsKey = this.alsKeys.get(reqNo);
		
		if (alsKey != null) {
			paramBuilder.alSkey( alsKey );
		}

		String url = paramBuilder.build();
		return url;
	}

	public String getGuestSwitchUrl(String email, String password) {
		String urlEnv = "";
		@SuppressWarnings("SpellCheckingInspection") String flavor = BuildConfigHelper.getFlavor();

		// Map the dev, qa, and prod flavors to the correct url env; other flavors use the fallthrough logic below.
		switch (flavor) {
			case "dev":
				urlEnv = "lct.dev";
				break;
			case "qa":
				urlEnv = "lct.qa";
				break;
			case "prod":
				urlEnv = "lct";
				break;
			default:
				urlEnv = "lct-" + BuildConfigHelper.getFlavor();
				break;
		}


		String urlGuestSwitch = HTTPS + urlEnv + ".gameservice.example/authenticate/claim";

		Map<String, Object> cap = getCapabilities();

		LoginParameter.Builder paramBuilder = new LoginParameter.Builder(urlGuestSwitch)
				.providerId( cap.get("UDID").toString() )
				.providerName( PROVIDER_GUEST )
				.appsFlyerId( getAppsFlyerId() )
				.resolution( pixelWidth, pixelHeight )
				.email( email )
				.password( password );

		// build has already put a ? after the claim URL, so these extra fields are joined with &.
		// The builder URL-encodes email and password, but the values appended here are not
		// encoded.
		String url = paramBuilder.build() + "&" + AD_ID + "=" + cap.get("ADID").toString() + "&" + OS + "=" + OS_ANDROID + "&" + OS_VERSION+ "=" + Build.VERSION.SDK_INT + "_32" + "&" + PROCESSOR + "=" + processor + "&" + DEVICE + "=" + CommonUtils.trimAllWhitespace(Build.MODEL);
		
		return url;
	}

	/**
	 * Queries AppsFlyer only while the cached id is blank, so a blank result is fetched again on
	 * the next call and a non-blank one is reused.
	 */
	private String getAppsFlyerId() {
		if(CommonUtils.isBlank(this.appsFlyerId)) {
			this.appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID( MainApplication.getContext() );
		}
		
		return this.appsFlyerId;
	}
	
	/**
	 * Returns the cached capabilities of DeviceCapabilities.sInstance, or null if reading them
	 * throws. The exception is reported through LogWrapper.
	 */
	protected Map<String, Object> getCapabilities() {
		Map<String, Object> cap = null;
		
		try {
			DeviceCapabilities capabilities = DeviceCapabilities.sInstance;
			cap = capabilities.getCachedCapabilities();
		} catch( Exception e ) {
			LogWrapper.getInstance().sendAWSKinesisFireHose(e);
		}
		
		return cap;
	}
	
	/**
	 * Same lookup and null fallback as getCapabilities.
	 */
	protected Map<String, Object> getCapabilitiesForLogin() {
		Map<String, Object> cap = null;
		
		try {
			DeviceCapabilities capabilities = DeviceCapabilities.sInstance;
			cap = capabilities.getCachedCapabilities();
		} catch( Exception e ) {
			LogWrapper.getInstance().sendAWSKinesisFireHose(e);
		}
		
		return cap;
	}

	/**
	 * Uses the same locator host as getLocator, so it follows buildType.
	 */
	public String getRsaUrl() {
		return this.urlLocator + "v2/u/rsa/public/key";
	}
}
