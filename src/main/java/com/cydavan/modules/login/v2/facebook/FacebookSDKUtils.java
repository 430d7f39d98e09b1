/*
 * Switches the LDU data-processing option on or off, once for the core Facebook SDK and once for
 * the Facebook ads SDK. Passing an empty array clears the option.
 */
package com.cydavan.modules.login.v2.facebook;

import com.facebook.FacebookSdk;
import com.facebook.ads.AdSettings;

public class FacebookSDKUtils {

    public static void setOnLDUForFBSDK() {
        FacebookSdk.setDataProcessingOptions(new String[] { "LDU" }, 0, 0);
    }

    public static void setOffLDUForFBSDK() {
        FacebookSdk.setDataProcessingOptions(new String[] {});
    }

    public static void setOnLDUForFAN() {
        AdSettings.setDataProcessingOptions(new String[] { "LDU" }, 0, 0);
    }

    public static void setOffLDUForFAN() {
        AdSettings.setDataProcessingOptions(new String[] { });
    }
}
