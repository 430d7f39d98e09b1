/*
 * Immutable pair of status code and message for a provider login result, with shared constants for
 * success and for email, Google and Facebook errors. Each error message starts with a prefix
 * naming its source: E- for email, G- for Google, F- for Facebook. Success has code 0 and an empty
 * message.
 */
package com.cydavan.modules.login.api;

import java.util.Objects;

public class LoginStatus {

  public static final LoginStatus RESULT_SUCCESS                             = new LoginStatus(0, "");

  public static final LoginStatus RESULT_EMAIL_STATUS_EMPTY                  = new LoginStatus(101, "E-statusEmpty");
  public static final LoginStatus RESULT_EMAIL_INVALID_DATA                  = new LoginStatus(102, "E-invalidData");
  public static final LoginStatus RESULT_EMAIL_INVALID_CODE                  = new LoginStatus(103, "E-invalidCode");
  public static final LoginStatus RESULT_EMAIL_RESPONSE_FAILED               = new LoginStatus(104, "E-failed");
  public static final LoginStatus RESULT_EMAIL_INTERNAL_ERROR_01 = new LoginStatus(105, "E-internalError01");
  public static final LoginStatus RESULT_EMAIL_INTERNAL_ERROR_02 = new LoginStatus(106, "E-internalError02");
  /**
   * This constant and RESULT_EMAIL_INTERNAL_ERROR_02 share code 106, so tell statuses apart with
   * equals, which also compares the message, rather than by code alone.
   */
  public static final LoginStatus RESULT_EMAIL_EMPTY_DATA_COME               = new LoginStatus(106, "E-emptyDataCome");

  // Google Error
  public static final LoginStatus RESULT_GOOGLE_SIGN_IN_REQUIRED             = new LoginStatus(204, "G-SIGN_IN_REQUIRED");
  public static final LoginStatus RESULT_GOOGLE_INVALID_ACCOUNT              = new LoginStatus(205, "G-INVALID_ACCOUNT");
  public static final LoginStatus RESULT_GOOGLE_NETWORK_ERROR                = new LoginStatus(207, "G-NETWORK_ERROR");
  public static final LoginStatus RESULT_GOOGLE_INTERNAL_ERROR               = new LoginStatus(208, "G-INTERNAL_ERROR");
  public static final LoginStatus RESULT_GOOGLE_DEVELOPER_ERROR              = new LoginStatus(210, "G-MISS_VALUE");
  public static final LoginStatus RESULT_GOOGLE_SIGN_IN_CANCELED             = new LoginStatus(12500, "G-SIGN_IN_CANCELLED");
  public static final LoginStatus RESULT_GOOGLE_SIGN_IN_CURRENTLY_IN_PROGRESS= new LoginStatus(12501, "G-SIGN_IN_CURRENTLY_IN_PROGRESS");
  public static final LoginStatus RESULT_GOOGLE_SIGN_IN_FAILED               = new LoginStatus(12502, "G-SIGN_IN_FAILED");

  // Facebook Error message.
  public static final LoginStatus RESULT_FACEBOOK_FAILED                     = new LoginStatus(401, "F-FAILED");


  private final int mStatusCode;
  private final String mStatusMessage;

  public boolean isSuccess(){
    // A code of zero or below counts as success; RESULT_SUCCESS is the only constant here that
    // passes, since every error code is positive.
    return mStatusCode <= 0;
  }

  public int getStatusCode() {
    return mStatusCode;
  }

  public String getStatusMessage() {
    return mStatusMessage;
  }

  @Override
  public String toString() {
    // For example, RESULT_FACEBOOK_FAILED prints as "LoginStatus { statusCode: 401, statusMessage:
    // F-FAILED }", and a subclass prints its own simple name.
    return getClass().getSimpleName() + " { statusCode: " + mStatusCode + ", statusMessage: " + mStatusMessage +" }";
  }

  @Override
  public boolean equals(Object o) {
    // instanceof rejects null and also accepts subclasses.
    if (!(o instanceof LoginStatus)) {
      return false;
    }
    LoginStatus ls =  (LoginStatus) o;
    // Two statuses are equal only when both code and message match; Objects.equals covers null
    // messages.
    return mStatusCode == ls.mStatusCode && Objects.equals(mStatusMessage, ls.mStatusMessage);
  }
  public LoginStatus(int statusCode, String statusMessage) {
    this.mStatusCode = statusCode;
    this.mStatusMessage = statusMessage;
  }
}
