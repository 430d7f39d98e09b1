// Stand-in for Play Age Signals (com.google.android.play:age-signals): answer of checkAgeSignals.
package com.google.android.play.agesignals;

import java.util.Date;

public abstract class AgeSignalsResult {
    public abstract Integer ageSignalsStatus();

    public abstract Integer ageRangeSource();

    public abstract Integer significantChangeStatus();

    public abstract Integer ageLower();

    public abstract Integer ageUpper();

    public abstract String installId();

    public abstract Date significantChangeApprovalDate();
}
