package com.cydavan.modules;

import android.content.Context;
import android.os.Bundle;

import app.purchase.PurchaseData;

import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.reflect.TypeToken;

import datamap.DataMap;

import java.lang.reflect.Type;
import java.util.Map;

public final class FirebaseManager extends ContextHolder {
    /**
     * Sends a FirstPurchase event only when data.firstTimePurchase in the response JSON is true.
     * Any failure is logged, not thrown.
     */
    public static void trackFirstPurchase(PurchaseData purchaseData) {
        try {
            String jsonText = purchaseData.get("responseResult").toString();
            com.google.gson.j_2 gsonBuilder = new com.google.gson.j_2();
            gsonBuilder.j = false;
            com.google.gson.i_2 gson = gsonBuilder.a();
            Type type = new TypeToken<Map<String, Object>>(){}.getType();
            Map<String, Object> inputMap = (Map<String, Object>) gson.e(jsonText, type);

            // If the parsed value is not a DataMap, the cast throws and the catch below logs it.
            DataMap data = (DataMap) inputMap.get("data");

            // containsKey runs before the unboxing cast, so a missing key is skipped rather than
            // thrown. A non-Boolean value throws and is logged.
            if (data != null && data.containsKey("firstTimePurchase") && (boolean) data.get("firstTimePurchase")){
                FirebaseAnalytics firebaseAnalytics = ((MainActivity) MainApplication.getActivity()).getFirebaseAnalytics();
                Bundle bundle = new Bundle();
                bundle.putString("isFirstPurchase", "true");
                firebaseAnalytics.a.zzx("FirstPurchase", bundle);
            }
        } catch (Exception e) {
            AppLogger.getInstance().logException(e, "FirebaseManager.trackFirstPurchaseEvent");
        }
    }

    public FirebaseManager(Context context) {
        super(context);
    }
}
