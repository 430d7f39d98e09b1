// Stand-in for Play Age Signals (com.google.android.play:age-signals): answer of
// requestAgeSignalsAccess (1 = shared: checkAgeSignals may be asked).
package com.google.android.play.agesignals;

public abstract class AgeSignalsAccessResult {
    public abstract Integer ageSignalsStatus();
}
