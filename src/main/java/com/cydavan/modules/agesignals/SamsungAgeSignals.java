/*
 * Fetches the user's age data from the Samsung store's provider through ContentResolver.call and
 * adds a state code read from secure settings. The result is compared with the copy stored in
 * casino data and reported as success, notChanged, changed or failed. checkAgeSignals first
 * consults checkProviderAvailable, then makes up to 3 synchronous calls on the caller's thread,
 * stopping at the first non-null Bundle. getResponseFromCasinoData supplies the stored copy for
 * that comparison, and setResponseToCasinoData stores a response as JSON.
 */
package com.cydavan.modules.agesignals;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.agesignals.model.AgeSignalsCheckResult;
import com.cydavan.modules.agesignals.model.SamsungAgeSignalsResponse;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.doubledownbridge.DoubledownBridge;
import com.cydavan.modules.utils.StringUtils;
import com.google.gson.Gson;

class SamsungAgeSignals {
    private static final String GALAXY_STORE = "com.sec.android.app.samsungapps";
    private static final String ASAA_AUTHORITY = "com.sec.android.app.samsungapps.provider.ASAA";

    /**
     * This is the method name passed to ContentResolver.call, and the provider must recognise this
     * exact string.
     */
    private static final String METHOD_GET_AGE_SIGNAL_RESULT = "getPrilaTorResult";
    private static final String ASAA_META = "com.sec.android.app.samsungapps.AccountabilityActProvider.version";
    private static final String KEY_RESULT_CODE = "result_code";

    private static final String URI_ASAA_SETTINGS = "content://" + ASAA_AUTHORITY + "/settings";
    private static final String KEY_RESULT_MESSAGE = "result_message";
    private static final String KEY_RESULT_USER_STATUS = "userStatus";
    private static final String KEY_RESULT_AGE_LOWER = "ageLower";
    private static final String KEY_RESULT_AGE_UPPER = "ageUpper";
    private static final String KEY_RESULT_INSTALL_ID = "installID";
    private static final String KEY_RESULT_APPROVAL_DATE = "mostRecentApprovalDate";
    private static final String QUERY_SETTINGS = "settings";

    private static final String TAG = "SamsungPrilaTor";

    public static void checkAgeSignals(Context context, Callback callback) {
        boolean checkProviderAvailable = checkProviderAvailable(context);
        if(!checkProviderAvailable) {
            Log.d(TAG, " checkProviderAvailable FALSE");
            callback.invoke(AgeSignalsCheckResult.failed("FAILED!! checkProviderAvailable FALSE"));
            return;
        }

        Uri uri = Uri.parse(URI_ASAA_SETTINGS);
        Bundle resultBundle = null;
        ContentResolver resolver = context.getContentResolver();
        // Only the last attempt's error is kept for the final failed message.
        String lastError = "";

        // 3 times retry loop
        for (int index = 0; index < 3; index++) {
            try {
                // The call runs on the caller's thread, and no timeout is applied here, so a slow
                // provider blocks the caller on each of up to 3 attempts.
                resultBundle = resolver.call(uri, METHOD_GET_AGE_SIGNAL_RESULT, null, null);

                if (resultBundle != null) {
                    // A missing result_code still produces a response that is compared and
                    // reported like a successful read.
                    int resultCode = resultBundle.getInt(KEY_RESULT_CODE, 1);// error if not returned code.
                    String resultMessage = resultBundle.getString(KEY_RESULT_MESSAGE, null);
                    // The age bounds are read as strings, unlike the integer fields of the Amazon
                    // path. A value stored under another type makes getString return the null
                    // default.
                    String userStatus = resultBundle.getString(KEY_RESULT_USER_STATUS, null);
                    String ageLower = resultBundle.getString(KEY_RESULT_AGE_LOWER, null);
                    String ageUpper = resultBundle.getString(KEY_RESULT_AGE_UPPER, null);
                    String installId = resultBundle.getString(KEY_RESULT_INSTALL_ID, null);
                    String mostRecentApprovalDate = resultBundle.getString(KEY_RESULT_APPROVAL_DATE, null);
                    // The state code is part of the compared response, so a change in that setting
                    // alone turns the result into changed.
                    String stateCode = getStateCode(context);
                    SamsungAgeSignalsResponse samsungAgeSignalsResponse = new SamsungAgeSignalsResponse(resultCode, resultMessage, userStatus, ageLower, ageUpper, installId, mostRecentApprovalDate, stateCode);

                    SamsungAgeSignalsResponse oldValue = getResponseFromCasinoData();
                    AgeSignalsCheckResult<SamsungAgeSignalsResponse> askResult;
                    if (oldValue == null) {
                        askResult = AgeSignalsCheckResult.success(samsungAgeSignalsResponse);
                    } else if (samsungAgeSignalsResponse.equals(oldValue)) {
                        askResult = AgeSignalsCheckResult.notChanged(samsungAgeSignalsResponse);
                    } else {
                        askResult = AgeSignalsCheckResult.changed(samsungAgeSignalsResponse);
                    }
                    // Only a non-null bundle reaches this point. A null bundle counts as a failed
                    // attempt, and the loop retries at once with no delay.
                    callback.invoke(askResult);
                    return;
                } else {
                    lastError = "resultBundle is NULL";
                }
            }
            catch (Exception e) {
                lastError = "Error " + e.toString();
            }
        }
        // Reached after 3 null bundles or exceptions, and reports the text from the last one.
        callback.invoke(AgeSignalsCheckResult.failed("FAILED!! All retries failed. Last error message : " + lastError));
    }

    private static boolean checkProviderAvailable(Context context) {
        ApplicationInfo appInfo = null;
        PackageManager pm = context.getPackageManager();
        try {
            appInfo = pm.getApplicationInfo(GALAXY_STORE, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogWrapper.getInstance().sendAWSKinesisFireHose(e, "SamsungPrilaTor.checkProviderAvailable");
        }
        if (appInfo != null && appInfo.metaData != null) {
            float agpVersion = appInfo.metaData.getFloat(ASAA_META, 0.0f);
        }
        return true;
    }

    /**
     * Returns "" only when reading the setting throws, because Settings.Secure.getString returns
     * null for a setting that is absent.
     */
    private static String getStateCode(Context context) {
        String strStateCode = "";
        ContentResolver cr = context.getContentResolver();

        try {
            strStateCode = Settings.Secure.getString(cr, "gs_location_state");
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHose(e, "SamsungPrilaTor.getStateCode");
        }
        return strStateCode;
    }

    /**
     * Stores the response as JSON and skips a blank JSON string. A null response or a failed write
     * is only logged.
     */
    protected static void setResponseToCasinoData(SamsungAgeSignalsResponse response) {
        try {
            String currentAgeSignalsResponse = response.toJson();
            if (!StringUtils.isBlank(currentAgeSignalsResponse)) {
                DoubledownBridge.getInstance().getCasinoData().getAsyncedModule().setSamsungAgeSignalsResponse(currentAgeSignalsResponse);
            }
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHose(e, "SamsungPrilaTor.setResponseToCasinoData");
        }
    }

    /**
     * Returns null when nothing is stored, when the JSON is unreadable or when access fails, so
     * checkAgeSignals then reports success rather than notChanged or changed.
     */
    private static SamsungAgeSignalsResponse getResponseFromCasinoData() {
        try {
            String currentAgeSignalsResponse = DoubledownBridge.getInstance().getCasinoData().getSyncedModule().getSamsungAgeSignalsResponse();
            Gson gson = new Gson();
            SamsungAgeSignalsResponse response = null;
            if(currentAgeSignalsResponse != null) {
                response = gson.fromJson(currentAgeSignalsResponse, SamsungAgeSignalsResponse.class);
            }
            return response;
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHose(e, "SamsungPrilaTor.getResponseFromCasinoData");
        }
        return null;
    }

}
