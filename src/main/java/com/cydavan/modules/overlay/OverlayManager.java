/*
 * Picks the loading background, either a downloaded theme image or a bundled drawable chosen by
 * screen ratio, downloads theme images, and forwards overlay calls to the OverlayController
 * singleton. Theme state lives in local storage: THEME_BASE_URL holds the theme's base URL only
 * after every file has downloaded, and each downloadMap key holds the path of its downloaded file.
 * updateTheme() builds one URL per file and starts one download thread for each, with
 * themeDownloadCount counting the downloads still running and blocking new updates meanwhile.
 * updateBackgroundRatio() later reads that stored state and hands the chosen background to the
 * controller.
 */
package com.cydavan.modules.overlay;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.cydavan.MainApplication;
import com.cydavan.R;
import com.cydavan.modules.DoubledownModule;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.utils.DownloadUtils;
import com.cydavan.modules.utils.RenderTypeHelper;
import com.cydavan.modules.utils.SharedPreferenceUtils;
import com.cydavan.modules.utils.StringUtils;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class OverlayManager extends DoubledownModule {
    private static final String TAG = "OverlayManager";

    /**
     * Local storage key under which the theme's base URL is kept, not a URL itself.
     */
    private static final String THEME_BASE_URL = "themeUrl";
    private AbstractOverlayController controller;

    /**
     * Maps each storage key to a base file name that buildFullUrl() expands with density and
     * ratio.
     */
    private HashMap<String, String> downloadMap =
            new HashMap<String, String>() {
                {
                    put("backgroundTheme", "loading_bg.jpg");
                }
            };

    /**
     * Downloads still pending; above zero, updateTheme() returns at once, and any failure resets
     * it to 0.
     */
    private AtomicInteger themeDownloadCount = new AtomicInteger();

    public OverlayManager(Context context) {
        super(context);
        controller = OverlayController.getInstance();
    }

    public void updateBackgroundRatio() {
        try {
            // A stored base URL makes the theme win; if its file path is blank, setTheme() returns
            // and no background is set by this call.
            if (existsTheme()) {
                setTheme();
            } else {
                RenderTypeHelper.DEVICE_RATIO ratio = RenderTypeHelper.getDeviceRatio();
                switch (ratio) {
                    case RATIO_2_TO_1:
                        setBackground(R.drawable.bg21);
                        break;
                    case RATIO_4_TO_3:
                        setBackground(R.drawable.bg43);
                        break;
                    default:
                        setBackground(R.drawable.bg);
                        break;
                }
            }

        } catch (Exception e) {
            // Any failure clears the stored theme, so a later call falls back to the bundled
            // drawables.
            resetThemeStorage();
            LogWrapper.getInstance().sendAWSKinesisFireHoseForError("Exception " + e.toString(), TAG + ".updateBackgroundRatio");
        }
    }

    private boolean existsTheme() {
        return !StringUtils.isBlank(SharedPreferenceUtils.getInstance().getLocalStorageItem(THEME_BASE_URL));
    }

    private void setTheme() {
        String themePath = getBackgroundThemePath();
        if (StringUtils.isBlank(themePath)) {
            return;
        }

        File file = new File(themePath);
        // When the stored file is gone, storage is cleared but no background is set on this call;
        // the next call uses the drawables.
        if (file.exists()) {
            setBackground(new BitmapDrawable(MainApplication.getActivity().getResources(), file.getAbsolutePath()));
        } else {
            resetThemeStorage();
        }
    }

    private void resetThemeStorage() {
        SharedPreferenceUtils preferenceUtils = SharedPreferenceUtils.getInstance();
        Set<String> urlMapKeys = downloadMap.keySet();
        for (String key : urlMapKeys) {
            // Clears every per-file key first, then the base URL.
            preferenceUtils.setLocalStorageItem(key, null);
        }
        preferenceUtils.setLocalStorageItem(THEME_BASE_URL, null);
    }

    private String getBackgroundThemePath() {
        SharedPreferenceUtils preferenceUtils = SharedPreferenceUtils.getInstance();
        // Same key as the single downloadMap entry.
        return preferenceUtils.getLocalStorageItem("backgroundTheme");
    }

    public void setBackground(int id) {
        controller.setBackground(id);
    }

    public void setBackground(BitmapDrawable bitmapBackground) {
        controller.setBackground(bitmapBackground);
    }

    public void updateTheme(String newThemeUrl) {
        // Calls made while downloads run are dropped, not queued.
        if (themeDownloadCount.get() > 0) {
            return;
        }

        String storageThemeUrl = SharedPreferenceUtils.getInstance().getLocalStorageItem(THEME_BASE_URL);
        // A blank or schemeless URL removes any stored theme.
        if (isInvalidUrl(newThemeUrl)) {
            resetThemeStorage();
            return;
        }

        // THEME_BASE_URL is written only after all files succeed, so an equal URL means the theme
        // is already complete.
        if (newThemeUrl.equals(storageThemeUrl)) {
            return;
        }

        // buildFullUrl() raises the counter once per file before any thread starts, so the count
        // matches the downloads launched.
        HashMap<String, String> fullUrlMap = buildFullUrl(newThemeUrl, getStringDpi(), getStringRatio());
        Set<String> urlMapKeys = fullUrlMap.keySet();
        for (String key : urlMapKeys) {
            downloadTheme(key, fullUrlMap.get(key), newThemeUrl);
        }
    }

    private boolean isInvalidUrl(String url) {
        boolean isInvalid = true;
        try {
            if (StringUtils.isBlank(url)) {
                return isInvalid;
            }

            // The URL passes if it contains either scheme text anywhere; blank or null input stays
            // invalid.
            if (url.contains("https://") || url.contains("http://")) {
                isInvalid = false;
            }

        } catch (Exception e) {
        }
        return isInvalid;
    }

    private String getStringDpi() {
        String dpi = "hdpi";
        try {
            int density = MainApplication.getContext().getResources().getDisplayMetrics().densityDpi;
            // Buckets by densityDpi: up to 160 gives mdpi, 161 to 240 hdpi, anything higher
            // xxxhdpi, so 320 gives xxxhdpi; if the lookup throws, hdpi is kept.
            if (density <= 160) {
                dpi = "mdpi";
            } else if (density <= 240) {
                dpi = "hdpi";
            } else {
                dpi = "xxxhdpi";
            }
        } catch (Exception e) {
        }
        return dpi;
    }

    private String getStringRatio() {
        // 16_9 is kept if the ratio lookup throws.
        String ratio = "16_9";
        try {
            RenderTypeHelper.DEVICE_RATIO deviceRatio = RenderTypeHelper.getDeviceRatio();
            switch (deviceRatio) {
                case RATIO_2_TO_1:
                    ratio = "2_1";
                    break;
                case RATIO_4_TO_3:
                    ratio = "4_3";
                    break;
                default:
                    ratio = "16_9";
                    break;
            }
        } catch (Exception e) {
        }
        return ratio;
    }

    public HashMap<String, String> buildFullUrl(String baseUrl, String dpi, String ratio) {
        HashMap<String, String> fullUrlMap = new HashMap<String, String>();
        try {
            Set<String> keys = downloadMap.keySet();
            for (String key : keys) {
                // Inserts density and ratio before the extension: base "B", file "loading_bg.jpg",
                // "hdpi" and "16_9" give "Bloading_bg_hdpi_16_9.jpg", so the base must already end
                // with a separator.
                String buildUrl = baseUrl
                        + downloadMap.get(key).substring(0, downloadMap.get(key).lastIndexOf(".")) + "_"
                        + dpi + "_" + ratio + "."
                        + downloadMap.get(key).substring(downloadMap.get(key).lastIndexOf(".") + 1);
                fullUrlMap.put(key, buildUrl);
                // The counter rises for each URL built, on every call to this public method.
                themeDownloadCount.getAndIncrement();
            }
        } catch (Exception e) {
            // On failure the count is reset and an empty map is returned, so updateTheme()
            // launches nothing.
            themeDownloadCount.set(0);
            fullUrlMap = new HashMap<String, String>();
        }
        return fullUrlMap;
    }

    private void downloadTheme(String key, String buildUrl, String newThemeUrl) {
        // Each file downloads on its own thread, off the caller's thread.
        new Thread(() -> {
            try {
                SharedPreferenceUtils preferenceUtils = SharedPreferenceUtils.getInstance();
                URL url = new URL(newThemeUrl);
                // The target folder is the path part of the theme base URL.
                String downloadFolder = url.getPath();
                String fileName = DownloadUtils.getInstance().setDownloadData(buildUrl, downloadFolder);
                // A null file name is treated as a failed download.
                if (fileName == null) {
                    preferenceUtils.setLocalStorageItem(key, null);
                    preferenceUtils.setLocalStorageItem(THEME_BASE_URL, null);
                    // Failure clears this file and the base URL and zeroes the counter, which lets
                    // the next updateTheme() run.
                    themeDownloadCount.set(0);
                } else {
                    preferenceUtils.setLocalStorageItem(key, fileName);
                    themeDownloadCount.getAndDecrement();
                    // Only the download that brings the count to zero stores the base URL, marking
                    // the theme as complete.
                    if (themeDownloadCount.get() == 0) {
                        preferenceUtils.setLocalStorageItem(THEME_BASE_URL, newThemeUrl);
                    }
                }
            } catch (Exception e) {
                themeDownloadCount.set(0);
            }
        }).start();
    }

    public void initProgressGauge() {
        controller.initProgressGauge();
    }

    public void updateProgressGauge(int percent) {
        controller.updateProgressGauge(percent);
    }

    public void show() {
        controller.show();
    }

    public void show(String msg, boolean isSet) {
        controller.show(msg, isSet);
    }

    public void hide() {
        controller.hide();
    }

    public void forceHide() {
        controller.forceHide();
    }

    public void hideConnectionFail() {
        controller.hideConnectionFail();
    }

    public void showOverlayLogout() {
        controller.showOverlayLogout();
    }

    public void showOverlayInit() {
        controller.showOverlayInit();
    }

    /**
     * Calls showProgress(), which marks config as fetched and so leads to the CONNECTING state.
     */
    public void showOverlayConnecting() {
        controller.showProgress();
    }

    public void setData(String msg, boolean isSet) {
        controller.setData(msg, isSet);
    }

    public void onlySetData(String msg, boolean isSet) {
        controller.onlySetData(msg, isSet);
    }

    public int getBackgroundResID() {
        return controller.getBackgroundResourceID();
    }

    public BitmapDrawable getBackground() {
        return controller.getBackground();
    }

}
