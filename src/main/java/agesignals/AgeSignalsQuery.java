/*
 * Queries a content provider for the user's age data and maps the first row into an
 * AmazonAgeSignalsResponse. The stored CancellationSignal is passed along so the query can be
 * cancelled. Each column is looked up by name, so a column the provider does not return leaves its
 * field null instead of failing.
 */
package agesignals;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

import com.cydavan.modules.agesignals.model.AmazonAgeSignalsResponse;
import com.cydavan.modules.AppLogger;

import java.util.function.Supplier;

public final class AgeSignalsQuery implements Supplier<AmazonAgeSignalsResponse> {
    public final Context context;
    public final CancellationSignal cancellationSignal;

    public AgeSignalsQuery(Context context, CancellationSignal cancellationSignal) {
        this.context = context;
        this.cancellationSignal = cancellationSignal;
    }

    @Override
    public final AmazonAgeSignalsResponse get() {
        Context context = this.context;
        CancellationSignal cancellationSignal = this.cancellationSignal;
        try {
            // try-with-resources closes the cursor on every exit; a null cursor from the resolver
            // is allowed, and closing is simply skipped for it.
            try (Cursor cursor = context.getContentResolver().query(Uri.parse("content://amzn_appstore/getUserAgeData"), null, null, null, null, cancellationSignal)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int responseStatusIdx         = cursor.getColumnIndex("responseStatus");
                    int userStatusIdx              = cursor.getColumnIndex("userStatus");
                    // The two age bounds are also checked with isNull, so an SQL NULL becomes a
                    // null Integer rather than whatever getInt returns. For example, ageLower NULL
                    // with ageUpper 17 gives null and 17.
                    int ageLowerIdx               = cursor.getColumnIndex("ageLower");
                    int ageUpperIdx               = cursor.getColumnIndex("ageUpper");
                    int userIdIdx                 = cursor.getColumnIndex("userId");
                    int mostRecentApprovalIdx    = cursor.getColumnIndex("mostRecentApprovalDate");
                    AmazonAgeSignalsResponse response = new AmazonAgeSignalsResponse(responseStatusIdx         != -1 ? cursor.getString(responseStatusIdx)                  : null, userStatusIdx              != -1 ? cursor.getString(userStatusIdx)                       : null, ageLowerIdx            != -1 && !cursor.isNull(ageLowerIdx)            ? Integer.valueOf(cursor.getInt(ageLowerIdx))   : null, ageUpperIdx            != -1 && !cursor.isNull(ageUpperIdx)            ? Integer.valueOf(cursor.getInt(ageUpperIdx))   : null, userIdIdx              != -1 ? cursor.getString(userIdIdx)                           : null, mostRecentApprovalIdx != -1 ? cursor.getString(mostRecentApprovalIdx) : null);
                    return response;
                }
            }
        } catch (Exception e) {
            // Any failure, including cancellation through the signal, is logged and then rethrown
            // wrapped in IllegalStateException.
            AppLogger.getInstance().logException(e, "AmazonPrilaTor.query");
            throw new IllegalStateException(e);
        }
        // A null cursor or an empty result produces an all-null response, so callers never
        // receive null; an exception is thrown again, which the caller counts as a failed attempt.
        return new AmazonAgeSignalsResponse(null, null, null, null, null, null);
    }
}
