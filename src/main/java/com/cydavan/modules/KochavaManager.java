/*
 * Connects the app to the Kochava tracker. The constructor picks an app ID from string resources
 * according to the store platform and calls configure, which attaches an identity link built from
 * the device UDID. After that, every method here sends events or reads the device id through the
 * static Tracker. trackNativePurchaseEvent parses a purchase transaction's JSON response, sends a
 * first-time-purchase custom event, and for completed orders builds a price map that trackPurchase
 * turns into a purchase event. A Google Play receipt is attached only on the GOOGLE platform.
 */
package com.cydavan.modules;

import android.content.Context;
import android.util.Log;

import com.cydavan.MainApplication;
import com.cydavan.R;
import com.cydavan.modules.datamodules.Arguments;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.datamodules.Promise;
import com.cydavan.modules.datamodules.ReadableMap;
import com.cydavan.modules.datamodules.WritableMap;
import com.cydavan.modules.purchase.PurchaseTransaction;
import com.cydavan.modules.utils.PlatformHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.kochava.base.Tracker;

import java.util.Map;

import org.json.JSONObject;
import org.openudid.OpenUDID_manager;

public class KochavaManager extends DoubledownModule {


    private static final String TAG = "DDI/Kochava";


    public KochavaManager(Context context) {
        super(context);

        try{

                String strKUID;

                // The Android app ID is the default. Only AMAZON replaces it; every other platform
                // keeps it.
                strKUID = MainApplication.getContext().getString(R.string.kochava_android_app_id);

                switch (PlatformHelper.getPlatform())
                {
                    case AMAZON:
                        strKUID = MainApplication.getContext().getString(R.string.kochava_amazon_app_id);
                        break;
                    case GOOGLE:
                        break;
                    case GALAXY:
                        break;
                    case TEST:
                        break;
                    default:
                        break;
                }
                // Passing a null dealer makes the identity link carry only the UDID; setDealerId
                // can add the dealer later.
                configure(strKUID, null);

        }
        catch (Exception ex){
            // A failure while reading resources or configuring is reported and swallowed, so the
            // object is still built, but unconfigured.
            LogWrapper.getInstance().sendCrashlytics(ex);
        }

    }

    @Override
    public String getName() {
        // Returns the simple class name, "KochavaManager".
        return this.getClass().getSimpleName();
    }


    /**
     * Expects "responseResult" to be JSON whose "data" object holds firstTimePurchase,
     * order_status and cost. For example,
     * {"data":{"firstTimePurchase":true,"order_status":"Completed","cost":4.99}} sends
     * FirstTimePurchase and then a 4.99 USD purchase.
     */
    public void trackNativePurchaseEvent(PurchaseTransaction purchaseTransaction) {
        try {
            String jsonStr = purchaseTransaction.get("responseResult").toString();

            Log.d(TAG, jsonStr);

            // Gson maps nested JSON objects to LinkedTreeMap and every JSON number to Double,
            // which is what the casts below rely on.
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            // convert JSON string to Map
            Map<String, Object> map = gson.fromJson(
                    jsonStr, new TypeToken<Map<String, Object>>() {
                    }.getType()
            );
            boolean isFirstTimePurchase = (boolean) ((LinkedTreeMap<?, ?>)map.get("data")).get("firstTimePurchase");
            // The first-time flag is checked before the status, so a first purchase that is not
            // Completed still sends the custom event.
            if (isFirstTimePurchase) {
                // Log the event as a first time purchase in kochava
                trackEvent("FirstTimePurchase", "check");
            }

            String status = (String) ((LinkedTreeMap<?, ?>)map.get("data")).get("order_status");

            if (!status.equals("Completed")) {
                return;
            }

            double value = (double)((LinkedTreeMap<?, ?>)map.get("data")).get("cost");

            // track purchase event
            WritableMap newData = Arguments.createMap();
            newData.putDouble("price", value);
            newData.putString("currency", "USD");

            // Receipt fields are copied only on GOOGLE, matching the check trackPurchase uses to
            // read them.
            if (PlatformHelper.getPlatform().equals(PlatformHelper.Platform.GOOGLE)) {
                newData.putString("signedData", purchaseTransaction.get("signedData").toString());
                newData.putString("signature", purchaseTransaction.get("signature").toString());
            }


            trackPurchase(newData);

            Log.d(TAG, isFirstTimePurchase + "");
            Log.d(TAG, value + "");
        }
        catch (Exception e) {
            // A missing key or wrong type fails the cast or unboxing and lands here; nothing after
            // the failing step is sent.
            e.printStackTrace();
        }

    }

    public void trackPurchase(ReadableMap data) {
        double price = data.getDouble("price");
        String currency = data.getString("currency");


        // A null or empty currency is sent as "N/A".
        if (null == currency || currency.length() == 0) {
            currency = "N/A";
        }

        // 6 is the Kochava purchase event type
        Tracker.Event event = new Tracker.Event(6)
                .setPrice(price)
                .setCurrency(currency);

        if (PlatformHelper.getPlatform().equals(PlatformHelper.Platform.GOOGLE)) {
            String signedData = data.getString("signedData");
            String signature = data.getString("signature");
            // The receipt is attached only when both the signed data and the signature are
            // present.
            if (null != signedData && null != signature) {
                event = event.setGooglePlayReceipt(signedData, signature);
            }
        }

        Tracker.sendEvent(event);

        Log.d(TAG, "Called Kochava purchase tracking for " + price + " (" + currency + ")");
    }

    public void trackEvent(String eventName, String value) {
        // The event name serves as the event type, the custom key and the name, with value as its
        // only custom field. For example, ("FirstTimePurchase", "check") gives {FirstTimePurchase:
        // "check"}.
        Tracker.Event event = new Tracker.Event(eventName)
                .addCustom(eventName, value)
                .setName(eventName);
        Tracker.sendEvent(event);
    }

    public void trackEvent(String eventName, Map<String, String> properties) {
        try {
            // Each map entry becomes a custom JSON field. Any exception drops the event silently.
            JSONObject eventProperties = new JSONObject(properties);
            Tracker.Event event = new Tracker.Event(eventName)
                    .addCustom(eventProperties);
            Tracker.sendEvent(event);

        } catch (Exception ignore) {
        }
    }

    public void setDealerId(String dealerId) {
        // Replaces the whole identity link with the UDID plus the dealerID.
        Tracker.setIdentityLink(getIdentityLink(dealerId));
    }

    public void configure(String appGuid, String dealerId) {
        Tracker.Configuration configuration = new Tracker.Configuration(mContext)

                // Enter the App GUID provided by Kochava
                .setAppGuid(appGuid)

                .setIntelligentConsentManagement(false)

                // Set Identity Link as soon as possible
                .setIdentityLink(getIdentityLink(dealerId));


        Tracker.configure(configuration);

        Log.d(" KYP KOCHAVA ", "configure : ");
    }

    private Tracker.IdentityLink getIdentityLink(String dealerId) {
        Tracker.IdentityLink identityLink = new Tracker.IdentityLink().add("UDID", OpenUDID_manager.getOpenUDID());
        // The UDID is always included; dealerID is added only when it is non-null.
        if (dealerId != null)
            identityLink = identityLink.add("dealerID", dealerId);
        return identityLink;
    }

    public void getKDID(final Callback callback) {

        String KYPKDID = Tracker.getDeviceId();
        Log.d(" KYP KOCHAVA ", "kdid : " + KYPKDID);
        // The tracker's device id is handed to the callback synchronously, within this call.
        callback.invoke(KYPKDID);
    }

    public void getKDIDByPromise(final Promise promise) {
        String KYPKDID = Tracker.getDeviceId();
        promise.resolve(KYPKDID);
    }
}
