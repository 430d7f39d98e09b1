package com.cydavan.modules.agesignals.model;

import com.google.gson.Gson;

import java.util.Objects;

/**
 * The Galaxy Store's age signal result plus the device's state code, as stored (key
 * "samsungPrilaTorResponse") and sent to the login server.
 */
public final class SamsungAgeSignalsResponse {
    private final int resultCode;
    private final String resultMessage;
    private final String userStatus;
    private final String ageLower;
    private final String ageUpper;
    private final String installID;
    private final String mostRecentApprovalDate;
    private final String stateCode;

    public SamsungAgeSignalsResponse(int resultCode, String resultMessage, String userStatus, String ageLower,
                                   String ageUpper, String installID, String mostRecentApprovalDate,
                                   String stateCode) {
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
        this.userStatus = userStatus;
        this.ageLower = ageLower;
        this.ageUpper = ageUpper;
        this.installID = installID;
        this.mostRecentApprovalDate = mostRecentApprovalDate;
        this.stateCode = stateCode;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SamsungAgeSignalsResponse)) return false;
        SamsungAgeSignalsResponse that = (SamsungAgeSignalsResponse) o;
        return resultCode == that.resultCode
                && Objects.equals(resultMessage, that.resultMessage)
                && Objects.equals(userStatus, that.userStatus)
                && Objects.equals(ageLower, that.ageLower)
                && Objects.equals(ageUpper, that.ageUpper)
                && Objects.equals(installID, that.installID)
                && Objects.equals(mostRecentApprovalDate, that.mostRecentApprovalDate)
                && Objects.equals(stateCode, that.stateCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(resultCode, resultMessage, userStatus, ageLower, ageUpper, installID,
                mostRecentApprovalDate, stateCode);
    }
}
