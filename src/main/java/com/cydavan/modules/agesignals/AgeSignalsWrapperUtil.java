/*
 * Routes age signal checks, and the saving of their results, to the store-specific class chosen by
 * PlatformHelper.getPlatform(). call starts a check that answers through the callback.
 * setResponseToCasinoData stores the response held in a check result.
 */
package com.cydavan.modules.agesignals;

import android.content.Context;

import com.cydavan.modules.agesignals.model.AgeSignalsCheckResult;
import com.cydavan.modules.agesignals.model.AmazonAgeSignalsResponse;
import com.cydavan.modules.agesignals.model.GoogleAgeSignalsResponse;
import com.cydavan.modules.agesignals.model.SamsungAgeSignalsResponse;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.utils.PlatformHelper;

public class AgeSignalsWrapperUtil {
    /**
     * Any platform other than SAMSUNG or AMAZON, GOOGLE included, goes to the Google
     * implementation.
     */
    static public void call(Context context, Callback callback) {
        switch (PlatformHelper.getPlatform()) {
            case SAMSUNG -> SamsungAgeSignals.checkAgeSignals(context, callback);
            case AMAZON -> AmazonAgeSignals.checkAgeSignals(context, callback);
            default -> GoogleAgeSignals.checkAgeSignals(context, callback);
        }
    }

    /**
     * The cast must match the current platform, so a response from another platform's check throws
     * ClassCastException. A null response is ignored, and so is an unlisted platform, whereas call
     * defaults such a platform to Google.
     */
    static public void setResponseToCasinoData(AgeSignalsCheckResult<?> response) {
        if (response != null) {
            switch (PlatformHelper.getPlatform()) {
                case GOOGLE -> GoogleAgeSignals.setResponseToCasinoData((GoogleAgeSignalsResponse) response.getSignalResponse());
                case SAMSUNG -> SamsungAgeSignals.setResponseToCasinoData((SamsungAgeSignalsResponse) response.getSignalResponse());
                case AMAZON -> AmazonAgeSignals.setResponseToCasinoData((AmazonAgeSignalsResponse) response.getSignalResponse());
                default -> {}
            }
        }
    }
}
