package com.cydavan.modules.agesignals.model;

import com.google.gson.Gson;

import java.util.Objects;

/**
 * One row of the Amazon Appstore's user age data, as stored (key "amazonPrilaTorResponse") and
 * sent to the login server.
 */
public final class AmazonAgeSignalsResponse {
    private final String responseStatus;
    private final String userStatus;
    private final Integer ageLower;
    private final Integer ageUpper;
    private final String userId;
    private final String mostRecentApprovalDate;

    public AmazonAgeSignalsResponse(String responseStatus, String userStatus, Integer ageLower, Integer ageUpper,
                                  String userId, String mostRecentApprovalDate) {
        this.responseStatus = responseStatus;
        this.userStatus = userStatus;
        this.ageLower = ageLower;
        this.ageUpper = ageUpper;
        this.userId = userId;
        this.mostRecentApprovalDate = mostRecentApprovalDate;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AmazonAgeSignalsResponse)) return false;
        AmazonAgeSignalsResponse that = (AmazonAgeSignalsResponse) o;
        return Objects.equals(responseStatus, that.responseStatus)
                && Objects.equals(userStatus, that.userStatus)
                && Objects.equals(ageLower, that.ageLower)
                && Objects.equals(ageUpper, that.ageUpper)
                && Objects.equals(userId, that.userId)
                && Objects.equals(mostRecentApprovalDate, that.mostRecentApprovalDate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(responseStatus, userStatus, ageLower, ageUpper, userId, mostRecentApprovalDate);
    }
}
