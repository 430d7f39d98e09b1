package com.cydavan.modules.testv2;

import com.cydavan.BuildConfigHelper;
import com.cydavan.modules.utils.StringUtils;

public class Model {
    /**
     * The log console starts switched on for every flavor except "prod".
     */
    public static boolean isShownConsole = StringUtils.equals(BuildConfigHelper.getFlavor(), "prod") ? false : true;
    public static boolean isShowFPS = false;
    public static boolean isNotShownAnymore = false;
}
