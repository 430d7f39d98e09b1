// Stand-in for Play Age Signals (com.google.android.play:age-signals). There is no Google Play
// here, so the manager it makes reports the API as unavailable (status -1) to every request,
// unless a test's own call (supplyTestAnswer) has given Play's answers.
package com.google.android.play.agesignals;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Date;

public final class AgeSignalsManagerFactory {
    /** AgeSignalsErrorCode.API_NOT_AVAILABLE */
    static final int API_NOT_AVAILABLE = -1;

    private static AgeSignalsAccessResult testAccess;
    private static AgeSignalsResult testSignals;

    private AgeSignalsManagerFactory() {
    }

    /**
     * For tests only: Play answers the access request with accessStatus (1 = shared) and the
     * signals request with signalsStatus, the age range and the install id.
     */
    public static synchronized void supplyTestAnswer(final int accessStatus, final int signalsStatus,
                                                     final Integer ageLower, final Integer ageUpper, final String installId) {
        testAccess = new AgeSignalsAccessResult() {
            @Override
            public Integer ageSignalsStatus() {
                return accessStatus;
            }
        };
        testSignals = new AgeSignalsResult() {
            @Override public Integer ageSignalsStatus() { return signalsStatus; }
            @Override public Integer ageRangeSource() { return null; }
            @Override public Integer significantChangeStatus() { return null; }
            @Override public Integer ageLower() { return ageLower; }
            @Override public Integer ageUpper() { return ageUpper; }
            @Override public String installId() { return installId; }
            @Override public Date significantChangeApprovalDate() { return null; }
        };
    }

    public static AgeSignalsManager create(Context context) {
        return new AgeSignalsManager() {
            @Override
            public Task<AgeSignalsAccessResult> requestAgeSignalsAccess(Activity activity) {
                synchronized (AgeSignalsManagerFactory.class) {
                    return testAccess == null ? Tasks.forException(new AgeSignalsException(API_NOT_AVAILABLE))
                            : Tasks.forResult(testAccess);
                }
            }

            @Override
            public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
                synchronized (AgeSignalsManagerFactory.class) {
                    return testSignals == null ? Tasks.forException(new AgeSignalsException(API_NOT_AVAILABLE))
                            : Tasks.forResult(testSignals);
                }
            }
        };
    }
}
