/*
 * Reads the app's server settings from named child values of one element, and checks that the
 * asset base URL, query parameters and Facebook app id are non-empty. The constructor is private,
 * so instances come only from ReadXML. ReadXML overwrites each field except fbPlatformCapability,
 * which keeps its false default unless enabled.
 */
package com.cydavan.models;

import org.w3c.dom.Element;

public class ServerConfig {
    public String assetBaseURL;
    public String queryParams;
    public String facebookId;
    public String minAndroidAppVersion;
    public String warnAndroidAppVersion;
    public String cacheConfigUrl;
    public Boolean fbPlatformCapability;
    public Boolean ageValidation;
    public String cacheConfigDeltaUrl;
    public String adUnitId;
    public String rewardAdUnitId;
    public Boolean isProductionEnv;

    private ServerConfig() {
        this.assetBaseURL = new String("");
        this.queryParams = new String("");
        this.facebookId = new String("");
        this.minAndroidAppVersion = new String("");
        this.warnAndroidAppVersion = new String("");
        this.cacheConfigUrl = new String("");
        this.fbPlatformCapability = false;
        this.ageValidation = false;
        this.cacheConfigDeltaUrl = new String("");
        this.adUnitId = "";
        this.rewardAdUnitId = "";
        // ReadXML always replaces this default with the parsed isProductionEnv value. A missing
        // value, or any value other than "true", therefore ends up false.
        this.isProductionEnv = true;
    }

    // readXML
    public static ServerConfig ReadXML(Element root) {
        ServerConfig serverConfig = new ServerConfig();

        serverConfig.assetBaseURL = XMLHelpers.GetElementValue(root, "assetBaseURL");
        serverConfig.queryParams = XMLHelpers.GetElementValue(root, "queryParams");

        serverConfig.facebookId = XMLHelpers.GetElementValue(root, "fbAppID");

        serverConfig.minAndroidAppVersion = XMLHelpers.GetElementValue(root, "minAndroidAppVersion");
        serverConfig.warnAndroidAppVersion = XMLHelpers.GetElementValue(root, "warnAndroidAppVersion");

        serverConfig.cacheConfigUrl = XMLHelpers.GetElementValue(root, "cacheConfigURL");

        String fbPlatformCompatibility = XMLHelpers.GetElementValue(root, "enablePlatformCompatibility");
        // Only the exact lowercase strings "yes" or "true" enable this, so "True" or "1" leave it
        // false. Any exception from the comparison, such as one from a null value, is swallowed
        // and also leaves it false.
        try {
            if (fbPlatformCompatibility.equals("yes") || fbPlatformCompatibility.equals("true")) {
                serverConfig.fbPlatformCapability = true;
            }
        } catch (Exception e) {
        }

        serverConfig.cacheConfigDeltaUrl = XMLHelpers.GetElementValue(root, "cacheConfigDeltaURL");

        String ageCheck = XMLHelpers.GetElementValue(root, "ageCheck");
        // parseBoolean ignores case but accepts only "true", so "TRUE" gives true and "yes" gives
        // false, unlike enablePlatformCompatibility.
        serverConfig.ageValidation = Boolean.parseBoolean(ageCheck);

        serverConfig.adUnitId = XMLHelpers.GetElementValue(root, "adUnitId");
        serverConfig.rewardAdUnitId=XMLHelpers.GetElementValue(root, "rewardAdUnitId");

        String isProd = XMLHelpers.GetElementValue(root, "isProductionEnv");
        serverConfig.isProductionEnv = Boolean.parseBoolean(isProd);

        return serverConfig;
    }

    public static boolean isValid(ServerConfig serverConfig) {
        // A null serverConfig returns false without being dereferenced. The version, cache URL, ad
        // unit and flag fields are not checked.
        boolean output = (serverConfig != null);
        output = output && (serverConfig.assetBaseURL != null) && (serverConfig.assetBaseURL.length() > 0);
        output = output && (serverConfig.queryParams != null) && (serverConfig.queryParams.length() > 0);
        output = output && (serverConfig.facebookId != null) && (serverConfig.facebookId.length() > 0);
        return output;
    }
}
