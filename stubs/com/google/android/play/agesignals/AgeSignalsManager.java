// Stand-in for Play Age Signals (com.google.android.play:age-signals): asks Google Play for the
// user's age signals.
package com.google.android.play.agesignals;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public interface AgeSignalsManager {
    Task<AgeSignalsAccessResult> requestAgeSignalsAccess(Activity activity);

    Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request);
}
