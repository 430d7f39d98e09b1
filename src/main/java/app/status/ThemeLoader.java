package app.status;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.cydavan.MainApplication;
import com.cydavan.modules.ContextHolder;
import com.cydavan.modules.utils.SharedPreferenceUtils;

import netutil.CommonUtils;

import java.io.File;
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
}
