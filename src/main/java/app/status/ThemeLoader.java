package app.status;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.cydavan.MainApplication;
import com.cydavan.modules.ContextHolder;
import com.cydavan.modules.utils.DownloadUtils;
import com.cydavan.modules.utils.SharedPreferenceUtils;

import netutil.CommonUtils;

import java.io.File;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThemeLoader extends ContextHolder {
    public AtomicInteger pending;
    public ThemePrefs prefs;
    public AppStatusManager state;

    public ThemeLoader(Context context) {
        super(context);
    }

    /**
     * Sets every key in prefs and themeUrl to null in the shared preference store.
     */
    public final void clearTheme() {
        for (String key : this.prefs.keySet()) {
            SharedPreferenceUtils.getInstance().setLocalStorageItem(key, null);
        }

        SharedPreferenceUtils.getInstance().setLocalStorageItem("themeUrl", null);
    }

    public final void loadBackground() {
        String backgroundFilePath = SharedPreferenceUtils.getInstance().getLocalStorageItem("backgroundTheme");

        // A blank path leaves the current background unchanged.
        if (!CommonUtils.isBlank(backgroundFilePath)) {
            File backgroundFile = new File(backgroundFilePath);

            if (backgroundFile.exists()) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(MainApplication.getActivity().getResources(),
                        backgroundFile.getAbsolutePath());

                // Overlays copy the background when created, so only ones built after this use the
                // new bitmap.
                this.state.background = bitmapDrawable;
            } else {
                // The stored theme file is gone, so forget the theme settings.
                this.clearTheme();
            }
        }
    }

    /**
     * Downloads one theme file into a folder named after the theme URL's path and keeps its file
     * name under key. The theme URL is kept only when the last pending download succeeds; any
     * failure forgets it and zeroes pending, so a later launch retries. Runs on its own thread.
     */
    public final void downloadTheme(String key, String buildUrl, String newThemeUrl) {
        try {
            SharedPreferenceUtils preferenceUtils = SharedPreferenceUtils.getInstance();
            String downloadFolder = new URL(newThemeUrl).getPath();
            String fileName = DownloadUtils.getInstance().setDownloadData(buildUrl, downloadFolder);
            if (fileName == null) {
                preferenceUtils.setLocalStorageItem(key, null);
                preferenceUtils.setLocalStorageItem("themeUrl", null);
                this.pending.set(0);
            } else {
                preferenceUtils.setLocalStorageItem(key, fileName);
                this.pending.getAndDecrement();
                if (this.pending.get() == 0) {
                    preferenceUtils.setLocalStorageItem("themeUrl", newThemeUrl);
                }
            }
        } catch (Exception e) {
            this.pending.set(0);
        }
    }
}
