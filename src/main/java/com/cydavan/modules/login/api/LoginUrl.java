/*
 * Builds every login service URL for one running environment, all at construction time. "prod"
 * uses the fixed production hosts. Any other name is turned into a subdomain and joined with ".",
 * or with "-" when the name itself contains a dot. When the test view is on, a non-blank test
 * environment replaces the argument.
 */
package com.cydavan.modules.login.api;

import com.cydavan.BuildConfigHelper;
import com.cydavan.modules.testview.InformationTestData;
import netutil.CommonUtils;
import com.cydavan.modules.utils.SubdomainUtils;

public final class LoginUrl {

  private final String HTTPS         = "https://";
  private final String LCT           = "lct";
  private final String LANDING       = "landing";
  private final String DOUBLEDOWN    = ".game-portal.example/";
  private final String RSA_PUBLIC_KEY_PATH_V2 = "v2/u/rsa/public/key";
  private final String APP_LAUNCHING = "applaunching";
  private final String AGE_SIGNAL    = "device/age/signals";
  private final String M_LOGIN       = "mlogin";
  final private String LOCATOR = "u/locate";
  final private String LOCATOR_V2 = "v2/u/locate";

  private static final String MOBILE_LOCAL_HOST = "https://mobile.local.game-portal.example/mobile/index.html";

  private final String mAppLaunchingUrl;
  private final String mAgeSignalsUrl;
  private final String mLandingPageUrl;
  private final String mLoginPageUrl;
  private final String mLocatorUrl;
  private final String mLocatorV2Url;
  private final String mRsaUrl;

  public LoginUrl(String runningEnv) {
    if(BuildConfigHelper.isEnableTestView() && !CommonUtils.isBlank(InformationTestData.getRunEnv())){
      runningEnv = InformationTestData.getRunEnv();
    }

    String urlHost;
    if (CommonUtils.equalsSafe(runningEnv, "prod")) {
      mLandingPageUrl = "https://www.game-portal.example/m/";
      urlHost = HTTPS + LCT + DOUBLEDOWN;
    } else {
      String sep = ".";
      if (runningEnv.contains(".")) {
        sep = "-";
      }
      String subdomain = SubdomainUtils.make(runningEnv);
      urlHost = HTTPS + LCT + sep  + subdomain + DOUBLEDOWN;

      // Any name containing "local" points the landing page at the fixed local mobile page instead
      // of a built host.
      if (runningEnv.contains("local")) {
        mLandingPageUrl = MOBILE_LOCAL_HOST;
      } else {
        mLandingPageUrl = HTTPS + LANDING + sep + subdomain + DOUBLEDOWN + "m/";
      }

    }

    mAppLaunchingUrl = urlHost + APP_LAUNCHING;
    mAgeSignalsUrl = urlHost + AGE_SIGNAL;
    mLoginPageUrl = urlHost + M_LOGIN;

    mLocatorUrl = urlHost + LOCATOR;
    mLocatorV2Url = urlHost + LOCATOR_V2;
    mRsaUrl = urlHost + RSA_PUBLIC_KEY_PATH_V2;
  }

  public String getAppLaunchingUrl() {
    return mAppLaunchingUrl;
  }

  public String getAgeSignalsUrl() {
    return mAgeSignalsUrl;
  }

  public String getLandingPageUrl() {
    return mLandingPageUrl;
  }

  public String getLoginPageUrl() {
    return mLoginPageUrl;
  }

  public String getLocatorUrl(AuthType authType) {
    // Google and email use the v2 locator, and every other type, NONE included, uses v1. authType
    // must not be null, since a switch on null throws NullPointerException.
    switch (authType) {
      case GOOGLE:
      case EMAIL:
        return mLocatorV2Url;
      case NONE:
      case GUEST:
      case FACEBOOK:
      default:
        return mLocatorUrl;
    }
  }

  public String getLocatorV2Url() {
    return mLocatorV2Url;
  }

  public String getRsaUrl() {
    return mRsaUrl;
  }
}
