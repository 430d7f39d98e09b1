// Stand-in for Amazon Device Messaging's ADM (com.amazon.device.messaging). Registration goes through
// the ADM service of an Amazon device; on any other device there is none, so startRegister() ends in
// the "SERVICE_NOT_AVAILABLE" error and getRegistrationId() stays null, as with the real library there.
package com.amazon.device.messaging;

import android.content.Context;

public final class ADM {
    private final Context context;
    private String registrationId;
    private String registrationError;

    public ADM(Context context) {
        this.context = context;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void startRegister() {
        // No ADM service answers on this device: the registration fails and no id is given.
        registrationId = null;
        registrationError = "SERVICE_NOT_AVAILABLE";
    }
}
