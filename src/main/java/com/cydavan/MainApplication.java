/*
 * Sets up process-wide services at startup and keeps the current activity and contexts in static
 * fields for code without a Context of its own. onCreate installs the security provider,
 * initializes Firebase, Facebook and Zendesk, gives secondary processes their own WebView data
 * directory, creates the shared AppState once and starts AppsFlyer. A last lifecycle listener
 * binds the purchase service to a live MainActivity, releases it when that activity is destroyed,
 * and applies a saved orientation to the Facebook activity.
 */
package com.cydavan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import app.helpcenter.HelpCenterLauncher;
import app.purchase.PurchaseService;

import com.cydavan.modules.appsflyer.AppsflyerEventManager;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;
import com.zendesk.logger.Logger;

import zendesk.core.Zendesk;
import zendesk.support.Support;

public class MainApplication extends MultiDexApplication {

    public static final String TAG = "MainApplication";

    private static CallbackManager sCallbackManager = CallbackManager.Factory.create();
    /**
     * Returns the activity last stored by setActivityInActivity or by creation of a MainActivity;
     * null until either happens.
     */
    public static Activity getActivity() {
        return sActivity;
    }

    private static Context sContext = null;
    private static Activity sActivity = null;
    public static void setActivityInActivity(Activity activity) {
        sActivity = activity;
    }

    public static CallbackManager getCallbackManager() {
        return sCallbackManager;
    }
    public static Context getContext() {
        // sContext is set at the start of onCreate, so the activity-supplied context is returned
        // only while sContext is still null.
        return sContext != null ? sContext : sActivityContext;
    }
    private static Context sActivityContext = null;
    public static void setContextInActivity(Context context) {
        sActivityContext = context;
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installed after the base context is attached, because MultiDex needs that context to
        // load secondary dex files.
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        // Stored before super.onCreate so getContext already yields the application context for
        // everything that follows.
        sContext = getApplicationContext();
        super.onCreate();
        try {
            // A repairable or unavailable Play Services error is ignored and startup continues
            // without the provider update.
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e1) {
        }
        FirebaseApp.initializeApp(sContext);
        FacebookSdk.sdkInitialize(sContext);

        // 初始化 Zendesk 客服中心
        Context context = sContext;
        synchronized (HelpCenterLauncher.class) {
            Logger.setLoggable(true);
            try {
                Zendesk zendesk = Zendesk.INSTANCE;
                zendesk.init(context, context.getResources().getString(R.string.zd_url),
                        context.getResources().getString(R.string.zd_appid),
                        context.getResources().getString(R.string.zd_oauth));
                Support.INSTANCE.init(zendesk);
                HelpCenterLauncher.initialized = true;
            } catch (Exception | Error e) {
                // Catching Error as well as Exception lets a failed Zendesk setup only clear the
                // flag instead of aborting application startup.
                HelpCenterLauncher.initialized = false;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 非主程序使用獨立的 WebView 資料目錄
            String processName = Application.getProcessName();
            String packageName = getPackageName();
            if (!packageName.equals(processName)) {
                // Android P and later disallow one WebView data directory shared across processes,
                // so a process named "pkg:web" under package "pkg" gets the suffix "pkg:web".
                WebView.setDataDirectorySuffix(processName);
            }
        }

        try {
            // Creates and registers AppState only when no instance exists, so this code does not
            // register its lifecycle listener a second time; any exception here is swallowed.
            if (com.cydavan.modules.AppState.instance == null) {
                com.cydavan.modules.AppState appState = new com.cydavan.modules.AppState();
                appState.activityCount = 0;
                com.cydavan.modules.AppState.instance = appState;
                registerActivityLifecycleCallbacks(appState);
            }
        } catch (Exception e) {
        }

        // 接入Appsflyer埋點
        AppsflyerEventManager.getInstance().initAndStart(this);

        registerActivityCreationCallback();
    }

    /**
     * Adds a listener that acts only on creation of MainActivity or FacebookActivity and on
     * destruction of MainActivity; its other callbacks do nothing.
     */
    private void registerActivityCreationCallback() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof MainActivity) {
                    PurchaseService purchaseService = PurchaseService.ServiceHolder.instance;
                    // Binds only when no activity is attached, so a second MainActivity created
                    // while the first is bound leaves the service on the first.
                    if (purchaseService.activity == null) {
                        purchaseService.attachActivity(purchaseService.activity = (MainActivity) activity);
                    }
                    // sActivity still updates for every created MainActivity, even when the
                    // purchase service stays with an earlier one.
                    sActivity = activity;
                }
                if (activity instanceof FacebookActivity) {
                    try {
                        // 讀取已儲存的 Facebook 頁面轉向設定
                        int orientation = getSharedPreferences("com.cydavan.Alchemy", Context.MODE_PRIVATE)
                                .getInt("FBOrientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        // The portrait theme is set only on API 27 and later and only for exactly
                        // SCREEN_ORIENTATION_PORTRAIT; every saved value is still requested below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                activity.setTheme(R.style.FBActivityStyleForPortrait);
                            }
                        }
                        activity.setRequestedOrientation(orientation);
                    } catch (Exception e) {
                        // Any failure is logged through AppLogger rather than thrown, so creation
                        // of the Facebook activity proceeds.
                        com.cydavan.modules.AppLogger.getInstance().logError(e.toString(), "MainApplication.registerActivityCreationCallback");
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity instanceof MainActivity) {
                    PurchaseService purchaseService = PurchaseService.ServiceHolder.instance;
                    // Disconnects only for the bound activity, so destroying another MainActivity
                    // leaves the service connected; clearing the field lets the next MainActivity
                    // bind.
                    if (purchaseService.activity == activity) {
                        purchaseService.disconnect();
                        purchaseService.activity = null;
                    }
                }
            }
        });
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

}
