/*
 * Collects build settings into static final fields inside the static initializer, each read
 * through getBuildConfigValue and type-checked, so the public getters only return cached values.
 * The derived values build on one another: isDebug comes from BUILD_TYPE, and isEnableTestView
 * combines the normalized flavor, isDebug and a showTestView field.
 */
package com.cydavan;

import android.util.Log;

import netutil.CommonUtils;

import java.lang.reflect.Field;

/**
 * Reads fields of com.cydavan.BuildConfig by reflection once, at class load. A missing or mistyped
 * field falls back to a default rather than failing.
 */
public final class BuildConfigHelper {
    private static final String TAG = BuildConfigHelper.class.getSimpleName();
    private static final String PACKAGE_NAME = "com.cydavan";

    private static final String flavor;
    private static final String appID;
    private static final String versionName;
    private static final boolean isDebug;
    private static final boolean isEnableTestView;

    static {
        Object flavorObj = getBuildConfigValue("FLAVOR");
        String flavorTemp = flavorObj instanceof String ? (String) flavorObj : "prod";
        // Underscores become dots, so a flavor such as "slot_qa" is stored and returned as
        // "slot.qa".
        if (CommonUtils.containsText(flavorTemp, "_")) {
            flavorTemp = flavorTemp.replace("_", ".");
        }
        flavor = flavorTemp;
        Object appIDObj = getBuildConfigValue("APPLICATION_ID");
        appID = appIDObj instanceof String ? (String) appIDObj : "com.cydavan";

        Object versionNameObj = getBuildConfigValue("VERSION_NAME");
        versionName = versionNameObj instanceof String ? (String) versionNameObj : "";

        Object buildTypeObj = getBuildConfigValue("BUILD_TYPE");
        // Comparison ignores case, so "Debug" also counts; a missing BUILD_TYPE yields false.
        isDebug = buildTypeObj instanceof String && CommonUtils.equalsIgnoreCaseSafe((String) buildTypeObj, "debug");

        boolean isEnableTestViewTemp = false;

        try {
            boolean isShowTestViewTemp = false;

            Object isShowTestViewObj = getBuildConfigValue("showTestView");
            isShowTestViewTemp = isShowTestViewObj instanceof Boolean ? (Boolean) isShowTestViewObj : false;

            // Enabled unless all three hold: flavor is "prod", the build is not debug, and
            // showTestView is not true. Example: a prod release with showTestView false gives
            // false; a "qa" flavor gives true whatever the other two are.
            isEnableTestViewTemp = !(CommonUtils.equalsSafe(flavor, "prod") && !isDebug && !isShowTestViewTemp);
        } catch (Exception e) {
            // no-op
        }

        isEnableTestView = isEnableTestViewTemp;
    }

    public static String getFlavor() {
        return flavor;
    }

    public static String getAppID() {
        return appID;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static boolean isEnableTestView() {
        return isEnableTestView;
    }

    private static Object getBuildConfigValue(String fieldName) {
        Object value = null;

        try {
            // Uses the fixed package name rather than appID, because appID itself is read through
            // this method.
            Class<?> clazz = Class.forName(PACKAGE_NAME + ".BuildConfig");
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            // Passing null as the target only works for static fields; an instance field throws
            // here and the method returns null.
            value = field.get(null);
        } catch (Exception exception) {
            Log.d(TAG, "Exception ::: " + exception.toString());
        }
        return value;
    }
}
