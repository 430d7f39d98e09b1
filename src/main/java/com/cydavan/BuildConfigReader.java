/*
 * Resolves build settings once, when the class is first initialized, by reading BuildConfig fields
 * reflectively and deriving a debug flag from the flavor, the build type and a test-view switch.
 */
package com.cydavan;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;

import netutil.CommonUtils;

/**
 * Reads BuildConfig by reflection; a missing or mistyped field falls back to flavor "prod",
 * applicationId "com.cydavan" or an empty versionName.
 */
public final class BuildConfigReader {
    public static final String applicationId;
    public static final String flavor;
    public static final String versionName;
    /**
     * 非 prod、debug 建置或 showTestView 時為 true；讀取失敗時為 false
     */
    public static final boolean debugEnabled;

    static {
        final Object o = readBuildConfigField("FLAVOR");
        String fr = o instanceof String ? (String) o : "prod";

        // Underscores become dots, so flavor "qa_tw" is stored as "qa.tw"; the later check against
        // "prod" uses this converted value.
        fr = CommonUtils.containsText(fr, "_") ? fr.replace("_", ".") : fr;

        flavor = fr;

        Object o1 = readBuildConfigField("APPLICATION_ID");
        applicationId = o1 instanceof String ? (String) o1 : "com.cydavan";

        Object o2 = readBuildConfigField("VERSION_NAME");
        versionName = o2 instanceof String ? (String) o2 : "";

        Object o3 = readBuildConfigField("BUILD_TYPE");
        // Compared case-insensitively, so "Debug" also counts; a missing or non-String field gives
        // false.
        boolean b = o3 instanceof String ? CommonUtils.equalsIgnoreCaseSafe((String) o3, "debug") : false;
        boolean showTestView = false;
        boolean debugEnabledE = false;

        try {
            Object o4 = readBuildConfigField("showTestView");
            showTestView = o4 instanceof Boolean ? (boolean) o4 : false;

            debugEnabledE = !CommonUtils.equalsSafe(fr, "prod") || b || showTestView;
        } catch (Exception e) {
        } finally {
            // Assigning in finally sets the blank final exactly once even if the try throws,
            // leaving false in that case.
            debugEnabled = debugEnabledE;
        }
    }

    /**
     * Reads a static field of BuildConfig by name, non-public ones included; any lookup or access
     * failure returns null, which the initializer replaces with a default.
     */
    public static Object readBuildConfigField(@NonNull final String str) {
        try {
            Field f1 = BuildConfig.class.getDeclaredField(str);
            f1.setAccessible(true);
            return f1.get(null);
        } catch (Exception e) {
            e.toString();
        }
        return null;
    }
}
