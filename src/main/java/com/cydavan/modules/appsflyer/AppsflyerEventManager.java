/*
 * Wraps the AppsFlyer SDK as a lazily created shared instance. initAndStart registers a deep-link
 * listener and an install-conversion listener, then initialises and starts the SDK. Both listeners
 * write into the shared oneLinkData map, under "deepLinkData" and "conversionData". getOneLinkData
 * hands out a copy of that map and then empties it, so each stored result is returned once.
 * trackEvent and trackPurchaseNative turn app events and purchase responses into SDK events, all
 * sent through logEventIncludeCompleteHandler.
 */
package com.cydavan.modules.appsflyer;

import android.content.Context;

import androidx.annotation.NonNull;

import netutil.CommonUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.cydavan.MainApplication;
import com.cydavan.modules.AppLogger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import app.purchase.PurchaseData;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class AppsflyerEventManager {
    final String TAG = "AppsflyerEventManager";
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    /**
     * Filled by the SDK listeners set up in initAndStart and drained by getOneLinkData. A later
     * callback of the same kind replaces the earlier entry under its key.
     */
    HashMap<String, Object> oneLinkData = new HashMap<>();

    private static AppsflyerEventManager instance;

    /**
     * Creates the shared instance on the first call. The constructor is public, so instances made
     * with new keep their own separate oneLinkData.
     */
    public static AppsflyerEventManager getInstance() {
        if (instance == null)
            instance = new AppsflyerEventManager();
        return instance;
    }

    public AppsflyerEventManager() {}

    /**
     * Sends through the app-wide context from MainApplication. Both outcome callbacks are empty,
     * so nothing here learns whether the send succeeded.
     */
    private void logEventIncludeCompleteHandler(String event_name, Map<String, Object> map) {
        AppsFlyerLib.getInstance().logEvent(MainApplication.getContext(), event_name, map, new AppsFlyerRequestListener() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int i, @NonNull String s) {
            }
        });
    };

    /**
     * The deep-link subscription and the conversion listener passed to init are both set up before
     * start, so the SDK has them when it begins.
     */
    public void initAndStart(@NonNull Context appContext) {
        AppsFlyerLib appsflyer = AppsFlyerLib.getInstance();

        //-------------------------- Setup for Deep Linking ----------------------//
        DeepLinkListener dl_listener = new DeepLinkListener() {
            @Override
            public void onDeepLinking(@NonNull DeepLinkResult deepLinkResult) {
                DeepLinkResult.Status dl_status = deepLinkResult.getStatus();
                // Only a FOUND result is stored: the deep link's string form is parsed as JSON
                // into a map. NOT_FOUND and error results leave oneLinkData unchanged.
                if (dl_status == DeepLinkResult.Status.FOUND) {
                    Objects.toString(deepLinkResult.getDeepLink());
                    DeepLink dL = deepLinkResult.getDeepLink();
                    if (dL != null) {
                        try {
                            String deep_link_data = dL.toString();
                            Gson gson = new Gson();
                            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
                            // If the string is not a JSON object, Gson throws and the catch
                            // returns without storing anything.
                            HashMap<String, Object> deep_link_map = (HashMap<String, Object>) gson.fromJson(deep_link_data, type);
                            oneLinkData.put("deepLinkData", deep_link_map);
                            return;
                        } catch (Exception e) {
                            e.toString();
                            return;
                        }
                    }
                } else if (dl_status == DeepLinkResult.Status.NOT_FOUND) {
                    return;
                } else {
                    String dl_error = deepLinkResult.getError().toString();
                    return;
                }
            }
        };
        appsflyer.subscribeForDeepLink(dl_listener);

        //-------------------------- Setup for OnInstallConversionData Listener ----------------------//
        AppsFlyerConversionListener install_listener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                map.toString();
                try {

                    // The SDK's map is stored by reference, not copied.
                    oneLinkData.put("conversionData", map);
                } catch (Exception e) {
                    e.toString();
                }
            }

            @Override
            public void onConversionDataFail(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        };
        appsflyer.init(AF_DEV_KEY, install_listener, appContext);

        //-------------------------- Initialize and Start SDK ----------------------//
        appsflyer.start(appContext, AF_DEV_KEY, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int i, @NonNull String s) {
            }
        });
    }

    /**
     * Sets the customer user id reported to AppsFlyer.
     */
    public void setUid(String targetUid) {
        AppsFlyerLib.getInstance().setCustomerUserId(targetUid);
    }

    public void trackEvent(String eventName, Map<String, Object> parameters) {
        // Names are lower-cased with Locale.ROOT so the result does not depend on the device
        // language. "AppLogin" in any case becomes "af_login", and for example "Level_Up" is sent
        // as "level_up". A null eventName throws here.
        if (CommonUtils.equalsSafe(eventName.toLowerCase(Locale.ROOT), "applogin"))
            logEventIncludeCompleteHandler("af_login", parameters);
        else
            logEventIncludeCompleteHandler(eventName.toLowerCase(Locale.ROOT), parameters);
    }

    /**
     * The copy is shallow, so nested maps are shared with what the listeners stored. Calling this
     * twice with no new callback in between returns an empty map the second time.
     */
    public HashMap<String, Object> getOneLinkData() {
        HashMap<String, Object> copyData = new HashMap<>(oneLinkData);
        oneLinkData.clear();
        return copyData;
    }


    /**  ---------------------Native purchase tracking------------------------  */
    public void trackPurchaseNative(PurchaseData purchaseData) {
        // Expects "responseResult" to be a JSON object string with a "data" object. A missing key,
        // wrong type or bad JSON throws and is logged through AppLogger, and then no af_purchase
        // is sent.
        try {
            String responseResult = purchaseData.get("responseResult").toString();

            GsonBuilder builder = new GsonBuilder();
            builder.disableHtmlEscaping();

            Gson gson = builder.create();
            Type type = new TypeToken<Map<String, Object>>() {}.getType();

            Map<String, Object> resultMap = (Map<String, Object>) gson.fromJson(responseResult, type);

            Map<String, Object> paymentResult = (Map<String, Object>) resultMap.get("data");
            // firsttimepurchase is logged before the status check, so it is sent even for an order
            // that is not Completed, or one that fails parsing later on.
            if (paymentResult.containsKey("firstTimePurchase") && (boolean) paymentResult.get("firstTimePurchase")) {
                Map<String, Object> data = new HashMap<>();
                data.put("info", "check");
                logEventIncludeCompleteHandler("firsttimepurchase", data);
            }

            String orderStatus = (String) paymentResult.get("order_status");
            // Only a "Completed" order is reported as revenue. A missing order_status throws and
            // is caught below.
            if (!orderStatus.equals("Completed")) {
                return;
            }

            // When the target type is Object, Gson maps every JSON number to Double, so the cast
            // holds for both 4.99 and 5. A missing cost throws when unboxed.
            double cost = (Double) paymentResult.get("cost");
            int quantity = 1;

            Map<String, Object> data = new HashMap<>();
            data.put("af_revenue", cost);
            data.put("af_price", cost);
            data.put("af_quantity", quantity);
            // Revenue and price both get cost, with quantity 1 and a fixed currency. For example,
            // cost 4.99 sends af_revenue 4.99, af_price 4.99 and af_quantity 1 in USD.
            data.put("af_currency", "USD");

            String transactionUUID = (String) paymentResult.get("orderUuid");

            Map<String, Object> processorReceipt = (Map<String, Object>) paymentResult.get("processorReceipt");
            // A missing receipt or a blank id is sent as an empty string, so both id keys are
            // present in every af_purchase event.
            String txnId = "";
            if (processorReceipt != null)
                txnId = (String) processorReceipt.get("orderId");

            data.put("af_order_id", CommonUtils.isBlank(txnId) ? "" : txnId);
            data.put("orderUuid", CommonUtils.isBlank(transactionUUID) ? "" : transactionUUID);

            logEventIncludeCompleteHandler("af_purchase", data);

        } catch (Exception e) {
            AppLogger.getInstance().logError(e.toString(), "AppsflyerEventManager.trackPurchaseNative");
        }
    }
}
