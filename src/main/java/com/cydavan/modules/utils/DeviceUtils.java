/*
 * Reads device facts from Android framework services and reduces them to short strings: phone or
 * tablet from the screen size class, a network label from the active connection, and carrier names
 * from active SIM subscriptions. getNetworkType also stores its result in the LogWrapper
 * singleton. Failures are logged and yield an empty string rather than an exception, while
 * getCarrierName answers "N/A" when the phone-state permission is denied.
 */
package com.cydavan.modules.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cydavan.modules.LogWrapper;

import java.util.Iterator;
import java.util.List;

public class DeviceUtils {

    private static final String TAG = "DeviceUtils";
    /**
     * Get the current device type: phone or tablet
     *
     * @return String
     */
    public static String getDeviceType(Context context) {
        if (isTablet(context)) {
            return "tablet";
        } else {
            return "phone";
        }
    }

    /**
     * Determine if the device is a tablet or not
     *
     * @return boolean We use the default screen layout attribute for this determination.
     */
    public static boolean isTablet(Context context) {
        // The masked size class counts as a tablet at large or above, so large and xlarge screens
        // are tablets while small and normal ones are phones.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Note the permission: android.permission.ACCESS_NETWORK_STATE
     */
    public static String getNetworkType(Activity activity) {

        // Stays empty when there is no active or available network, for connection types other
        // than Wi-Fi and mobile, and for mobile subtypes not listed below.
        String networkType = "";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {//WIFI
                    networkType = "wifi";
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    int subType = info.getSubtype();

                    switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_GSM:
                            networkType = "2g";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                            networkType = "3g";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                        // IWLAN is reported as "lte", not as "wifi".
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                            networkType = "lte";
                            break;
                        case TelephonyManager.NETWORK_TYPE_NR:
                            networkType = "5g";
                            break;
                    }
                }
            }
            // LogWrapper receives the label even when it is empty, but not when an exception is
            // thrown earlier in the block.
            LogWrapper.getInstance().setNetworkType(networkType);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return networkType;
    }

    // get carrier name
    public static String getCarrierName(Context context) {
        // only check if we having android.permission.READ_PHONE_STATE
        if (context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_DENIED) {
            // if we do not have the permission
            Log.d(TAG, "we do not have the permission to check carrier name");
            return "N/A";
        }

        // Names are appended with no separator, so two subscriptions named "A" and "B" give "AB";
        // null names are skipped.
        StringBuffer carrierString = new StringBuffer();
        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(context.TELEPHONY_SUBSCRIPTION_SERVICE);
        try {

            List<SubscriptionInfo> subscriptionInfos = subscriptionManager.getActiveSubscriptionInfoList();

            // With no active subscriptions, or when the lookup throws, the result is the empty
            // string; if an exception strikes mid-loop, the names appended so far are returned.
            if (subscriptionInfos == null || subscriptionInfos.isEmpty()) {
                // no active subscription, nothing to append
            } else {
                Iterator iterator = subscriptionInfos.iterator();
                while (iterator.hasNext()) {
                    SubscriptionInfo subscriptionInfo = (SubscriptionInfo) iterator.next();
                    CharSequence carrierName = subscriptionInfo.getCarrierName();
                    if (carrierName == null) {

                    } else {
                        carrierString.append(carrierName.toString());
                    }
                }
            }

        } catch (Exception ex) {
            Log.d(TAG, "not able to get carrier name: " + ex.getMessage());
        }

        return carrierString.toString();
    }
}
