/*
 * Persists two test-panel settings, a beta flag and a render type name, through
 * SharedPreferenceUtils under fixed keys. save writes both together and reset removes both.
 * UIInformation and UIDeveloper treat a blank render type as unset and fall back to
 * RenderTypeHelper.
 */
package com.cydavan.modules.testv2;

import com.cydavan.modules.utils.SharedPreferenceUtils;

public class InformationTestData {
    private static final String KEY_TEST_VIEW_BETA = "TestView_beta";
    private static final String KEY_TEST_VIEW_RENDER_TYPE = "TestView_renderType";

    public static boolean getBeta(){
        return SharedPreferenceUtils.getInstance().getLocalStorageBool(KEY_TEST_VIEW_BETA);
    }

    public static String getRenderType(){
        return SharedPreferenceUtils.getInstance().getLocalStorageItem(KEY_TEST_VIEW_RENDER_TYPE);
    }

    public static void save(boolean beta, String renderType){
        SharedPreferenceUtils.getInstance().setLocalStorageItem(KEY_TEST_VIEW_BETA, beta);
        SharedPreferenceUtils.getInstance().setLocalStorageItem(KEY_TEST_VIEW_RENDER_TYPE, renderType);
    }

    public static void reset(){
        SharedPreferenceUtils.getInstance().removeLocalStorageItem(KEY_TEST_VIEW_BETA);
        SharedPreferenceUtils.getInstance().removeLocalStorageItem(KEY_TEST_VIEW_RENDER_TYPE);
    }

}
