package com.cydavan.modules.utils;

import android.content.Context;

import com.cydavan.MainApplication;

/**
 * Miscellaneous utility methods.
 */
public final class SystemUtils {

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     * @param reference an object reference
     * @param errorMessage the exception message to use if the check fails
     * @throws NullPointerException if {@code reference} is null
     */
    public static void checkNotNull(Object reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
    }

    /**
     * Installer sources
     */
    private static final int SOURCE_GOOGLE_PLAY = 1;
    private static final int SOURCE_AMAZON = 2;
    private static final int SOURCE_SAMSUNG = 3;

    /**
     * Returns a code representing the installer source.
     *
     * @return a code representing the installer source
     */
    public static int getInstallerSource() {
        final Context context = MainApplication.getContext();
        final String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // No installer, the Play Store and any unrecognised installer all fall through to
        // SOURCE_GOOGLE_PLAY.
        if (installerPackageName != null && !installerPackageName.equals("com.android.vending")) {
            if (installerPackageName.startsWith("com.amazon.")) {
                return SOURCE_AMAZON;
            }
            if (installerPackageName.equals("com.sec.android.app.samsungapps")) {
                return SOURCE_SAMSUNG;
            }
            /*
             * Treat the install as an Amazon one when the Kindle-specific class can be loaded.
             */
            if (installerPackageName.equals("com.google.android.packageinstaller")) {
                // Throwable is caught so linkage errors, not only ClassNotFoundException, leave
                // the result at Google Play.
                try {
                    context.getClassLoader().loadClass("com.amazon.android.Kiwi");
                    return SOURCE_AMAZON;
                } catch (Throwable t) {
                    // Do nothing: Kindle classes not available
                }
            }
        }
        return SOURCE_GOOGLE_PLAY;
    }

    /**
     * Get the stored run environment
     *
     * @return The environment code
     */
    public static String getRunEnv() {
        return SharedPreferenceUtils.getInstance().getLocalStorageItem("TestView_runEnv");
    }
}
