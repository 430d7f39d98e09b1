/*
 * Logs a FirstPurchase analytics event when a purchase response marks the purchase as the user's
 * first; the class otherwise only stores a context.
 */
package com.cydavan.modules;

import android.content.Context;
import android.os.Bundle;

import app.purchase.PurchaseData;

import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public final class FirebaseManager extends ContextHolder {
    public static void trackFirstPurchase(PurchaseData purchaseData) {
        try {
            // Parses the responseResult text as a JSON object into a map; every failure on the
            // way, from a missing field to a wrong type, ends in the catch and is logged.
            String jsonText = purchaseData.get("responseResult").toString();
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.disableHtmlEscaping();
            Gson gson = gsonBuilder.create();
            Type type = new TypeToken<Map<String, Object>>(){}.getType();
            Map<String, Object> inputMap = (Map<String, Object>) gson.fromJson(jsonText, type);

            // If the parsed value is not a map, the cast throws and the catch below logs it.
            Map<String, Object> data = (Map<String, Object>) inputMap.get("data");

            // Gson reads JSON true as a Boolean, so {"data":{"firstTimePurchase":true}} sends the
            // event, while false or a missing key sends nothing; a non-boolean value throws on the
            // cast and is logged.
            if (data != null && data.containsKey("firstTimePurchase") && (boolean) data.get("firstTimePurchase")){
                FirebaseAnalytics firebaseAnalytics = ((MainActivity) MainApplication.getActivity()).getFirebaseAnalytics();
                Bundle bundle = new Bundle();
                bundle.putString("isFirstPurchase", "true");
                firebaseAnalytics.logEvent("FirstPurchase", bundle);
            }
        } catch (Exception e) {
            AppLogger.getInstance().logException(e, "FirebaseManager.trackFirstPurchaseEvent");
        }
    }

    public FirebaseManager(Context context) {
        super(context);
    }
}
