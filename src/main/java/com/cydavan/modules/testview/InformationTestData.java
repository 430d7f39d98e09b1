/*
 * Stores three test-view settings (run environment, beta flag and render type) as local-storage
 * entries through the SharedPreferenceUtils singleton. Static getters read them, save writes all
 * three at once, and reset removes all three. TestViewController reads the run environment from
 * here to label its banner.
 */
package com.cydavan.modules.testview;

import com.cydavan.modules.utils.SharedPreferenceUtils;

public class InformationTestData {
    /**
     * The getters, save and reset all go through these three keys, so renaming one without the
     * others leaves stale or unreadable entries.
     */
    private static final String KEY_TEST_RUN_ENV = "TestView_runEnv";
    private static final String KEY_TEST_VIEW_BETA = "TestView_beta";
    private static final String KEY_TEST_VIEW_RENDER_TYPE = "TestView_renderType";

    public static String getRunEnv() {
        return SharedPreferenceUtils.getInstance().getLocalStorageItem(KEY_TEST_RUN_ENV);
    }

    public static boolean getBeta() {
        return SharedPreferenceUtils.getInstance().getLocalStorageBool(KEY_TEST_VIEW_BETA);
    }

    public static String getRenderType() {
        return SharedPreferenceUtils.getInstance().getLocalStorageItem(KEY_TEST_VIEW_RENDER_TYPE);
    }

    public static void save(String runEnv, boolean beta, String renderType) {
        SharedPreferenceUtils.getInstance().setLocalStorageItem(KEY_TEST_RUN_ENV, runEnv);
        SharedPreferenceUtils.getInstance().setLocalStorageItem(KEY_TEST_VIEW_BETA, beta);
        SharedPreferenceUtils.getInstance().setLocalStorageItem(KEY_TEST_VIEW_RENDER_TYPE, renderType);
    }

    public static void reset() {
        SharedPreferenceUtils.getInstance().removeLocalStorageItem(KEY_TEST_RUN_ENV);
        SharedPreferenceUtils.getInstance().removeLocalStorageItem(KEY_TEST_VIEW_BETA);
        SharedPreferenceUtils.getInstance().removeLocalStorageItem(KEY_TEST_VIEW_RENDER_TYPE);
    }
}
