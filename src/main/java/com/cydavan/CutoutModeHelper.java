/*
 * Sets a window's layout parameters so its content may extend into the display cutout along the
 * screen's short edges.
 */
package com.cydavan;

import android.view.WindowManager;

/**
 * 設定異形屏的顯示模式
 */
public final class CutoutModeHelper {

    public static void enableCutoutMode(final WindowManager.LayoutParams attributes) {
        // 啟用異型螢幕效果
        attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
