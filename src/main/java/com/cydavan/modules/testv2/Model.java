/*
 * Static flags that the test panels read and write. Console logging starts enabled in every flavor
 * except prod.
 */
package com.cydavan.modules.testv2;

import com.cydavan.BuildConfigHelper;
import netutil.CommonUtils;

public class Model {
    public static boolean isShownConsole = CommonUtils.equalsSafe(BuildConfigHelper.getFlavor(), "prod") ? false : true;
    public static boolean isShowFPS = false;
    public static boolean isNotShownAnymore = false;
}
