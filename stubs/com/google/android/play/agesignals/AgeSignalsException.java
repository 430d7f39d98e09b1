// Stand-in for Play Age Signals (com.google.android.play:age-signals): a failed request, with
// its status code (getStatusCode).
package com.google.android.play.agesignals;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public class AgeSignalsException extends ApiException {
    public AgeSignalsException(int statusCode) {
        super(new Status(statusCode, "Age Signals API error " + statusCode));
    }
}
