// Stand-in for Play Age Signals (com.google.android.play:age-signals). There is no Google Play
// here, so the manager it makes reports the API as unavailable (status -1) to every request.
package com.google.android.play.agesignals;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class AgeSignalsManagerFactory {
    /** AgeSignalsErrorCode.API_NOT_AVAILABLE */
    static final int API_NOT_AVAILABLE = -1;

    private AgeSignalsManagerFactory() {
    }

    public static AgeSignalsManager create(Context context) {
        return new AgeSignalsManager() {
            @Override
            public Task<AgeSignalsAccessResult> requestAgeSignalsAccess(Activity activity) {
                return Tasks.forException(new AgeSignalsException(API_NOT_AVAILABLE));
            }

            @Override
            public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
                return Tasks.forException(new AgeSignalsException(API_NOT_AVAILABLE));
            }
        };
    }
}
