/*
 * Exposes app environment settings to a bridge as constants, and lets bridge methods update them.
 * getConstants reads the environment name, mobile server and subdomain from the singleton
 * shared-preference store on every call. The update methods write the same keys back, so a change
 * shows up in the next getConstants call. The launch URL is written under its own key but never
 * read here.
 */
package com.cydavan.modules;

import android.content.Context;

import com.cydavan.modules.utils.SharedPreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class Environment extends DoubledownModule {
  private final static String ENVIRONMENT_KEY = "DDEnvironment";
  private final static String MOBILE_SERVER_KEY = "DDMobileServer";
  private final static String LAUNCH_URL_KEY = "DDLaunchURL";
  private final static String SUBDOMAIN_KEY = "subDomain";

  private final Context context;

  public Environment(Context reactContext) {
    super(reactContext);
    this.context = reactContext;
  }

  /*
   * Bridge constants
   */
  public Map<String, Object> getConstants() {
    final Map<String, Object> constants = new HashMap<>();

    // The environment falls back to "production" and the subdomain to "" when nothing is stored,
    // while the mobile server is read with no default. The two webview flags below are fixed
    // values, not stored ones.
    final String environment = getSharedPrefs().getLocalStorageItem(ENVIRONMENT_KEY, "production");
    final String mobileServer = getSharedPrefs().getLocalStorageItem(MOBILE_SERVER_KEY);
    final String subDomain = getSharedPrefs().getLocalStorageItem(SUBDOMAIN_KEY, "");

    constants.put("name", environment);
    constants.put("mobileServer", mobileServer);
    constants.put("subDomain", subDomain);
    constants.put("isNativeWebview", true);
    constants.put("isAMZWebview", false);

    return constants;
  }

  @Override
  public String getName() {
    return "Environment";
  }

  /*
   * Bridge Methods
   */
  public void updateEnvironment(String envName, String mobileServer) {
    // Both keys are rewritten on every call, even when only one of the two values changed.
    this.getSharedPrefs().setLocalStorageItem(ENVIRONMENT_KEY, envName);
    this.getSharedPrefs().setLocalStorageItem(MOBILE_SERVER_KEY, mobileServer);
  }

  public void updateSubDomain(String subDomain) {
    this.getSharedPrefs().setLocalStorageItem(SUBDOMAIN_KEY, subDomain);
  }

  public void saveLaunchUrl(String launchUrl) {
    this.getSharedPrefs().setLocalStorageItem(LAUNCH_URL_KEY, launchUrl);
  }

  private SharedPreferenceUtils getSharedPrefs() {
    return SharedPreferenceUtils.getInstance();
  }
}
