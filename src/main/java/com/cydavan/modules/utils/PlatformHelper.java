/*
 * Works out which store installed the app from the installer package name that the PackageManager
 * reports. It falls back to Google when the installer is missing or unrecognised.
 */
package com.cydavan.modules.utils;

import android.content.Context;
import android.util.Log;

import com.cydavan.MainApplication;
import com.cydavan.modules.Platform;

public final class PlatformHelper {
    private static final String GOOGLE_PLAY_INSTALLER = "com.android.vending";
    private static final String AMAZON_INSTALLER_PREFIX = "com.amazon.";
    private static final String SAMSUNG_INSTALLER = "com.sec.android.app.samsungapps";
    private static final String ANDROID_INSTALLER = "com.google.android.packageinstaller";
    private static final String AMAZON_ADDED_CLASS = "com.amazon.android.Kiwi";

    public static Platform getPlatform() {
        Context context = MainApplication.getContext();
        String packageName = context.getPackageName();
        String installer = context.getPackageManager().getInstallerPackageName(packageName);

        if (installer != null) {
            if (installer.equals(GOOGLE_PLAY_INSTALLER)) {
                return Platform.GOOGLE;
            } else if (installer.startsWith(AMAZON_INSTALLER_PREFIX)) {
                return Platform.AMAZON;
            } else if (installer.equals(SAMSUNG_INSTALLER)) {
                return Platform.SAMSUNG;
            } else if (installer.equals(ANDROID_INSTALLER)) {
                // For the generic package installer, the app's class loader decides. If the Amazon
                // class is found the result is AMAZON, and any Throwable from the lookup gives
                // GOOGLE.
                try {
                    context.getClassLoader().loadClass(AMAZON_ADDED_CLASS);
                    return Platform.AMAZON;
                } catch (Throwable e) {
                    return Platform.GOOGLE;
                }
            }
        }

        Log.d("MainApplication", "Unknown purchase platform: defaulting to Google");
        return Platform.GOOGLE;
    }

    public static String getProcessor() {
        // Calls getPlatform again each time, so the installer lookup is repeated on every call.
        return getPlatform().getProcessor();
    }
}
