// Stand-in for the Facebook SDK's com.facebook.FacebookSdk (SDK set-up and settings). It keeps the
// application context and the Graph API version the app sets; it talks to no server.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context applicationContext;
    private static volatile String graphApiVersion = "";

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static String getGraphApiVersion() {
        return graphApiVersion;
    }

    public static void setGraphApiVersion(String version) {
        graphApiVersion = version;
    }
}
