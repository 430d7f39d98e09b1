package com.cydavan.modules.agesignals.model;

import com.google.gson.Gson;

import java.util.Date;
import java.util.Objects;

/**
 * Play age signals as stored (key "googlePrilaTorResponse-v0.4") and sent to the login server.
 * When access was not shared only userStatus (the access status) is set.
 */
public final class GoogleAgeSignalsResponse {
    private final Integer userStatus;
    private final Integer ageRangeSource;
    private final Integer significantChangeStatus;
    private final Integer ageLower;
    private final Integer ageUpper;
    private final String installId;
    private final Date significantChangeApprovalDate;

    public GoogleAgeSignalsResponse(Integer userStatus, Integer ageRangeSource, Integer significantChangeStatus,
                                  Integer ageLower, Integer ageUpper, String installId,
                                  Date significantChangeApprovalDate) {
        this.userStatus = userStatus;
        this.ageRangeSource = ageRangeSource;
        this.significantChangeStatus = significantChangeStatus;
        this.ageLower = ageLower;
        this.ageUpper = ageUpper;
        this.installId = installId;
        this.significantChangeApprovalDate = significantChangeApprovalDate;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GoogleAgeSignalsResponse)) return false;
        GoogleAgeSignalsResponse that = (GoogleAgeSignalsResponse) o;
        return Objects.equals(userStatus, that.userStatus)
                && Objects.equals(ageRangeSource, that.ageRangeSource)
                && Objects.equals(significantChangeStatus, that.significantChangeStatus)
                && Objects.equals(ageLower, that.ageLower)
                && Objects.equals(ageUpper, that.ageUpper)
                && Objects.equals(installId, that.installId)
                && Objects.equals(significantChangeApprovalDate, that.significantChangeApprovalDate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userStatus, ageRangeSource, significantChangeStatus, ageLower, ageUpper, installId,
                significantChangeApprovalDate);
    }
}
