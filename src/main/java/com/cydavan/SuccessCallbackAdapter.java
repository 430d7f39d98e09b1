/*
 * Adapts one target object to two success callbacks: a consent-information update reads the
 * current consent and privacy-options statuses and posts them to the web view through the bridge
 * target, while a successful AppSet id task hands its result to MainActivity.
 */
package com.cydavan;

import app.bridge.DoubledownBridge;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.ump.ConsentInformation;

import consent.ConsentHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 依 kind 分派的共用回呼
 */
public final class SuccessCallbackAdapter implements OnSuccessListener, ConsentInformation.OnConsentInfoUpdateSuccessListener {
    /**
     * The target type depends on the callback: MainActivity for onSuccess, the bridge for
     * consent.
     */
    public final int kind;
    public final Object target;

    public SuccessCallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        DoubledownBridge messageBridge = (DoubledownBridge) target;
        // Both statuses come from ConsentHelper's shared consentInformation rather than from the
        // callback, so that field must be set before this fires.
        int requestStatus = ConsentHelper.consentInformation.getConsentStatus();
        ConsentInformation.PrivacyOptionsRequirementStatus privacyOptionsRequestStatus = ConsentHelper.consentInformation.getPrivacyOptionsRequirementStatus();
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("googleAdConsentStatus", ConsentHelper.statusToString(requestStatus));
            map.put("googleAdPrivacyOptionsStatus", privacyOptionsRequestStatus.toString());
            map.put("errMsg", "success");
            // Posted as "initGoogleUMPForUpdateStatus" with errMsg fixed to "success"; a failure
            // while building or posting is logged and not rethrown.
            messageBridge.callWebView(map, "initGoogleUMPForUpdateStatus");
        } catch (Exception e) {
            com.cydavan.modules.AppLogger.getInstance().logError("ERROR! postMessage = " + e.getMessage(), "GoogleUMPManager.postMessage(PrivacyOptionsRequirementStatus)");
        }
    }

    @Override
    public void onSuccess(Object task) {
        // The result is cast to AppSetIdInfo, so this listener fits only an AppSet id task.
        MainActivity.runSetAppSetId((MainActivity) target, (AppSetIdInfo) task);
    }
}
