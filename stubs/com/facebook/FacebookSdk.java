// Stand-in for the Facebook SDK's com.facebook.FacebookSdk (SDK set-up and settings). It keeps the
// application context, the Graph API version and the data processing options the app sets; it
// talks to no server.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context applicationContext;
    private static volatile String graphApiVersion = "";
    private static volatile String[] dataProcessingOptions = new String[0];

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

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options == null ? new String[0] : options.clone();
    }

    /** The options with the country and state they apply to (0, 0: let the server decide). */
    public static void setDataProcessingOptions(String[] options, int country, int state) {
        setDataProcessingOptions(options);
    }

    public static String[] getDataProcessingOptions() {
        return dataProcessingOptions.clone();
    }
}
