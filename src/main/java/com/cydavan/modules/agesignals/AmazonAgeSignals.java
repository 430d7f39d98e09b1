/*
 * Reads the user's age data from the Amazon Appstore content provider on a background task. It
 * then compares the data with the copy stored in casino data and reports success, notChanged,
 * changed or failed through the callback. checkAgeSignals drives the retries and the comparison,
 * query performs one provider read, and getResponseFromCasinoData supplies the stored copy.
 * checkAgeSignals never saves the new response; storing it is left to setResponseToCasinoData.
 */
package com.cydavan.modules.agesignals;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.agesignals.model.AgeSignalsCheckResult;
import com.cydavan.modules.agesignals.model.AmazonAgeSignalsResponse;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.doubledownbridge.DoubledownBridge;
import com.cydavan.modules.utils.StringUtils;
import com.google.gson.Gson;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Reads age data from the Amazon Appstore content provider. checkAgeSignals blocks its caller: up
 * to 3 tries of 5 s each, about 15 s in the worst case.
 */
class AmazonAgeSignals {

    private static final String CONTENT_URI = "content://amzn_appstore/getUserAgeData";

    // Column name
    private static final String COLUMN_RESPONSE_STATUS = "responseStatus";
    private static final String COLUMN_USER_STATUS = "userStatus";
    private static final String COLUMN_AGE_LOWER = "ageLower";
    private static final String COLUMN_AGE_UPPER = "ageUpper";
    private static final String COLUMN_USER_ID = "userId";
    private static final String COLUMN_MOST_RECENT_APPROVAL_DATE = "mostRecentApprovalDate";

    public static void checkAgeSignals(Context context, Callback callback) {
        // Holds only the latest failure, since each attempt overwrites it. Only this text reaches
        // the failed result.
        String lastError = "";
        // 3 times retry loop
        for (int index = 0; index < 3; index++) {
            // A fresh signal is needed for each attempt because a CancellationSignal cannot be
            // reset once cancelled.
            CancellationSignal cancellationSignal = new CancellationSignal();
            CompletableFuture<AmazonAgeSignalsResponse> getFuture = null;
            try {
                // supplyAsync without an executor runs query on the common ForkJoinPool, while
                // this thread blocks in get for at most 5 seconds per attempt.
                getFuture = CompletableFuture.supplyAsync(() -> query(context, cancellationSignal));
                // An exception thrown by query arrives wrapped in ExecutionException; a timeout
                // raises TimeoutException instead.
                AmazonAgeSignalsResponse response = getFuture.get(5, TimeUnit.SECONDS);
                // Nothing stored gives success, an equal stored copy gives notChanged, and
                // anything else gives changed. This depends on AmazonAgeSignalsResponse.equals.
                AmazonAgeSignalsResponse oldValue = getResponseFromCasinoData();
                AgeSignalsCheckResult<AmazonAgeSignalsResponse> askResult;
                if (oldValue == null) {
                    askResult = AgeSignalsCheckResult.success(response);
                } else if (response.equals(oldValue)) {
                    askResult = AgeSignalsCheckResult.notChanged(response);
                } else {
                    askResult = AgeSignalsCheckResult.changed(response);
                }
                callback.invoke(askResult);
                return;
            }
            catch (TimeoutException te) {
                // CompletableFuture.cancel does not interrupt a running task, so cancelling the
                // signal is what asks the content resolver to abort the query still in progress.
                cancellationSignal.cancel();
                getFuture.cancel(true);
                lastError = "Timeout. " + te.toString();
            }
            catch (ExecutionException ex) {
                lastError = "Execution Error. " + ex.toString();
            }
            catch (Exception e) {
                lastError = "Error. " + e.toString();
            }
        }
        // Reached only when all 3 attempts fail, for example three timeouts totalling about 15
        // seconds.
        callback.invoke(AgeSignalsCheckResult.failed("FAILED!! All retries failed. Last error message : " + lastError));
    }

    /**
     * Never returns null. A missing provider or an empty cursor yields an all-null response, which
     * checkAgeSignals treats as a successful read; an exception is thrown again, which checkAgeSignals
     * counts as a failed attempt. Only the first row is read, and
     * the cursor is closed by try-with-resources.
     */
    private static AmazonAgeSignalsResponse query(Context context, CancellationSignal cancellationSignal) {
        try (
                Cursor cursor = context.getContentResolver().query(
                        Uri.parse(CONTENT_URI),
                        null, null, null, null, cancellationSignal)) {

            // moveToFirst is false on an empty cursor, which falls through to the all-null
            // response.
            if (cursor != null && cursor.moveToFirst()) {
                // Get column indices
                int responseStatusIndex = cursor.getColumnIndex(COLUMN_RESPONSE_STATUS);
                int userStatusIndex = cursor.getColumnIndex(COLUMN_USER_STATUS);
                int ageLowerIndex = cursor.getColumnIndex(COLUMN_AGE_LOWER);
                int ageUpperIndex = cursor.getColumnIndex(COLUMN_AGE_UPPER);
                int userIdIndex = cursor.getColumnIndex(COLUMN_USER_ID);
                int mostRecentApprovalDateIndex = cursor.getColumnIndex(COLUMN_MOST_RECENT_APPROVAL_DATE);

                // getColumnIndex gives -1 for a column the provider does not return, so that field
                // becomes null instead of throwing.
                String responseStatus = (responseStatusIndex != -1) ? cursor.getString(responseStatusIndex) : null;
                String userStatus = (userStatusIndex != -1) ? cursor.getString(userStatusIndex) : null;
                // isNull is checked first so that a null cell stays null rather than being read by
                // getInt as a number.
                Integer ageLower = (ageLowerIndex != -1 && !cursor.isNull(ageLowerIndex)) ? cursor.getInt(ageLowerIndex) : null;
                Integer ageUpper = (ageUpperIndex != -1 && !cursor.isNull(ageUpperIndex)) ? cursor.getInt(ageUpperIndex) : null;
                String userId = (userIdIndex != -1) ? cursor.getString(userIdIndex) : null;
                String mostRecentApprovalDate = (mostRecentApprovalDateIndex != -1) ? cursor.getString(mostRecentApprovalDateIndex) : null;
                AmazonAgeSignalsResponse response = new AmazonAgeSignalsResponse(responseStatus, userStatus, ageLower, ageUpper, userId, mostRecentApprovalDate);
                return response;
            }
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHose(e, "AmazonPrilaTor.query");
            // Rethrowing makes the future complete exceptionally, so checkAgeSignals catches
            // ExecutionException and moves to its next attempt.
            throw new IllegalStateException(e);
        }

        return new AmazonAgeSignalsResponse(null, null, null, null, null, null);
    }

    /**
     * Stores the response as JSON in casino data and skips a blank JSON string. A null response or
     * a failed write is only logged.
     */
    protected static void setResponseToCasinoData(AmazonAgeSignalsResponse response) {
        try {
            String currentAgeSignalsResponse = response.toJson();
            if (!StringUtils.isBlank(currentAgeSignalsResponse)) {
                DoubledownBridge.getInstance().getCasinoData().getAsyncedModule().setAmazonAgeSignalsResponse(currentAgeSignalsResponse);
            }
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHose(e, "AmazonPrilaTor.setResponseToCasinoData");
        }
    }

    /**
     * Returns null when nothing is stored, when the JSON cannot be parsed or when access fails. In
     * each of these cases checkAgeSignals reports success rather than notChanged or changed.
     */
    private static AmazonAgeSignalsResponse getResponseFromCasinoData() {
        try {
            String currentAgeSignalsResponse = DoubledownBridge.getInstance().getCasinoData().getSyncedModule().getAmazonAgeSignalsResponse();
            Gson gson = new Gson();
            AmazonAgeSignalsResponse response = null;
            if(currentAgeSignalsResponse != null) {
                response = gson.fromJson(currentAgeSignalsResponse, AmazonAgeSignalsResponse.class);
            }
            return response;
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHose(e, "AmazonPrilaTor.getResponseFromCasinoData");
        }
        return null;
    }
}
