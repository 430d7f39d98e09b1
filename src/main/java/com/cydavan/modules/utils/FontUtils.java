package com.cydavan.modules.utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.cydavan.MainApplication;

/**
 * Fonts and text sizes of the older overlay, dialog and test screens: a font from the app's
 * assets, and sizes scaled to the screen's shorter side (as dialog/ and app/status do inline).
 */
public class FontUtils {

    public static Typeface getFont(String path) {
        return Typeface.createFromAsset(MainApplication.getActivity().getAssets(), path);
    }

    public static float scaleFont(int size) {
        return MiscUtils.dpToPixels(size);
    }

    /**
     * The loading text's size: a percentage of the screen's shorter side in dp.
     */
    public static float scaleLoadingFont(float sizePercent) {
        Activity activity = MainApplication.getActivity();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return ((float) (width > height ? height : width)) / metrics.density / 100.0f * sizePercent;
    }
}
