/*
 * Immutable failure record for a login sequence: the step that failed, as a FailReason, plus a
 * free-text message.
 */
package com.cydavan.modules.login.api;

public final class LoginSequenceStatus {

  public enum FailReason {
    APP_LAUNCHING_RESPONSE_ERROR("AppLaunching_Response_Error"),
    REQUEST_APP_LAUNCHING("requestAppLaunching"),
    REQUEST_LOCATE("requestLocate"),
    REQUEST_LOCATEV2("requestLocateV2"),
    LOCATING_RESPONSE_ERROR("Locating_Response_Error"),
    LOCATING_WITH_ENC_UDID_RESPONSE_ERROR("Locating_With_Enc_UDID_Response_Error");

    final String mReason;

    FailReason(String reason) {
      this.mReason = reason;
    }

    /**
     * getFailReason returns this reason text, not the enum constant's name, and LoginManager logs
     * that text.
     */
    public String toString() {
      return this.mReason;
    }
  }

  private final FailReason mFailReason;
  private final String     mMessage;

  public LoginSequenceStatus(FailReason failReason, String msg) {
    this.mFailReason = failReason;
    this.mMessage = msg;
  }

  public String getFailReason() {
    return this.mFailReason.toString();
  }

  public String getMessage() {
    return this.mMessage;
  }
}
