/*
 * Stores boolean tracking flags in a private SharedPreferences file, and looks up a product's
 * price in the configuration of the activity held by DoubleDownApplication.
 */
package com.cydavan.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.models.ChipsProductDef;

import java.util.List;

import org.apache.http.util.TextUtils;

public class TrackingUtils {
    public static final String TAG = "TrackingUtils";
    public static final String TRACKING_PREFERENCE = "TrackingPref";
    public static final String NOTIFICATION_ENABLED = "NotificationEnabled";

    /**
     * commit writes synchronously before returning, and its success result is ignored.
     */
    public static void saveBooleanValue(final Context context, final String key, final boolean value) {
        SharedPreferences pref = context.getSharedPreferences(TRACKING_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * A missing key yields false, the same as a stored false.
     */
    public static boolean getBooleanValue(final Context context, final String key) {
        SharedPreferences pref = context.getSharedPreferences(TRACKING_PREFERENCE, Context.MODE_PRIVATE);
        if(pref.contains(key)) {
            return pref.getBoolean(key, false);
        } else {
            return false;
        }
    }

    /**
     * Returns the matching product's cost, or "" for a null or empty id, or the id itself when
     * there is no activity or no product matches, e.g. an unknown id comes back unchanged.
     */
    public static String getPriceForProductId(String productId) {
        if(TextUtils.isEmpty(productId)) {
            productId = "";
        } else {
            DoubleDownActivity doubleDownActivity = DoubleDownApplication.getActivity();
            if (doubleDownActivity != null) {
                List<ChipsProductDef> productDefs = doubleDownActivity.mCurConfig.productConfig.productDefs;
                final int sz = productDefs.size();
                for (int i = 0; i < sz; ++i) {
                    ChipsProductDef product = productDefs.get(i);
                    // Linear scan where the first product whose id equals the argument wins, so
                    // duplicate ids resolve to the earliest entry.
                    if (productId.equals(product.id)) {
                        Log.d(TAG, "Kochava Info: id: " + productDefs.get(i).id + " price: " + productDefs.get(i).cost);
                        return productDefs.get(i).cost;
                    }
                }
            }
        }
        return productId;
    }
}
