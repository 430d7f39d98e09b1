package com.cydavan;

import androidx.media3.common.o_2;

import bridge.MessageBridge;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;

import consent.ConsentManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import o1.x0_2;

/**
 * 依 kind 分派的共用回呼
 */
public final class SuccessCallbackAdapter implements OnSuccessListener, k1.m_2.a_2, i9.c_2.b_2 {
    /**
     * The target type depends on the callback: MainActivity for onSuccess, MessageBridge for
     * consent, x0_2 or a List for invoke.
     */
    public final int kind;
    public final Object target;

    public SuccessCallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void invoke(Object bridge) {
        // Kind 1 passes holder.g; every other kind treats target as a List.
        switch (kind) {
            case 1:
                x0_2 holder = (x0_2) target;
                boolean v = holder.g;
                ((o_2.b_2) bridge).J(v);
                break;
            default:
                ((o_2.b_2) bridge).s((List) target);
                break;
        }
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        MessageBridge messageBridge = (MessageBridge) target;
        int requestStatus = ConsentManager.consentInformation.getConsentStatus();
        i9.c_2.c_3 privacyOptionsRequestStatus = ConsentManager.consentInformation.getPrivacyOptionsRequirementStatus();
        // Status reads above are outside the try, so their failures propagate; only building and
        // posting the map is logged.
        try {
            Map<String, String> map = new HashMap<>();
            map.put("googleAdConsentStatus", ConsentManager.statusToString(requestStatus));
            map.put("googleAdPrivacyOptionsStatus", privacyOptionsRequestStatus.toString());
            map.put("errMsg", "success");
            messageBridge.postMessage(map, "initGoogleUMPForUpdateStatus");
        } catch (Exception e) {
            com.cydavan.modules.AppLogger.getInstance().logError("ERROR! postMessage = " + e.getMessage(), "GoogleUMPManager.postMessage(PrivacyOptionsRequirementStatus)");
        }
    }

    @Override
    public void onSuccess(Object task) {
        MainActivity.runSetAppSetId((MainActivity) target, (AppSetIdInfo) task);
    }
}
