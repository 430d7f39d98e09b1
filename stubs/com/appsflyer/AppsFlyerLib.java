// Stand-in for AppsFlyer's attribution SDK (com.appsflyer.AppsFlyerLib). The device's AppsFlyer id is
// made once and kept in the app's preferences, as the SDK does; the dev key, customer user id and
// uninstall token are kept. AppsFlyer's servers are not reached: every request (start, events, push
// opens) ends in a network failure, attribution fails and the deep link lookup ends in a network error,
// each reported on the main thread. The logged events (name and values) are kept in memory. Only a
// test's own call to openTestDeepLink hands the deep link listener a found link; nothing in the app
// calls it.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final int NETWORK_FAILURE = 40;

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private static final String PREFS = "appsflyer-data";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private DeepLinkListener deepLinkListener;
    public String customerUserId;

    public final List<String> eventNames = new ArrayList<>();
    public final List<Map<String, Object>> eventValues = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        return this;
    }

    /** Test hook: the app is opened by a link with these values; the deep link listener finds it. */
    public void openTestDeepLink(DeepLink link) {
        final DeepLinkListener deepLink = deepLinkListener;
        if (deepLink != null) {
            mainHandler.post(() -> deepLink.onDeepLinking(new DeepLinkResult(link, null)));
        }
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        this.deepLinkListener = listener;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        if (devKey != null) {
            this.devKey = devKey;
        }
        getAppsFlyerUID(context);
        send(listener);
        final AppsFlyerConversionListener conversion = conversionListener;
        final DeepLinkListener deepLink = deepLinkListener;
        mainHandler.post(() -> {
            if (conversion != null) {
                conversion.onConversionDataFail("Attribution server unreachable");
            }
            if (deepLink != null) {
                deepLink.onDeepLinking(new DeepLinkResult(null, DeepLinkResult.Error.NETWORK));
            }
        });
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         AppsFlyerRequestListener listener) {
        synchronized (this) {
            eventNames.add(eventName);
            this.eventValues.add(eventValues);
        }
        send(listener);
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (this) {
            String uid = prefs.getString("AF_INSTALLATION", null);
            if (uid == null) {
                uid = System.currentTimeMillis() + "-" + Math.abs(new SecureRandom().nextLong());
                prefs.edit().putString("AF_INSTALLATION", uid).apply();
            }
            return uid;
        }
    }

    /** Measures a push open when the activity was started from an AppsFlyer push (extra "af"). */
    public void sendPushNotificationData(Activity activity) {
        if (activity != null && activity.getIntent() != null && activity.getIntent().getStringExtra("af") != null) {
            send(null);
        }
    }

    public void updateServerUninstallToken(Context context, String token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("uninstall_token", token).apply();
    }

    private void send(final AppsFlyerRequestListener listener) {
        if (listener != null) {
            mainHandler.post(() -> listener.onError(NETWORK_FAILURE, "AppsFlyer server unreachable"));
        }
    }
}
