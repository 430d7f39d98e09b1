/*
 * Lists the login methods. Each prints as its upper-case name, has its own is* check, and can be
 * parsed back from that name.
 */
package com.cydavan.modules.login.api;

public enum AuthType {
  NONE("NONE"),
  GUEST("GUEST"),
  EMAIL("EMAIL"),
  FACEBOOK("FACEBOOK"),
  GOOGLE("GOOGLE");

  final String mName;

  AuthType(String name) {
    this.mName = name;
  }

  public String toString() {
    return this.mName;
  }

  public boolean isNone() {
    return this == NONE;
  }

  public boolean isGuest() {
    return this == GUEST;
  }

  public boolean isFacebook() {
    return this == FACEBOOK;
  }

  public boolean isEmail() {
    return this == EMAIL;
  }

  public boolean isGoogle() {
    return this == GOOGLE;
  }

  /**
   * Null stays null, but any other unmatched string, lowercase "google" included, becomes NONE
   * rather than failing.
   */
  public static AuthType stringToAuthType(String authTypeString) {
    if (authTypeString == null) {
      return null;
    }
    AuthType result;
    switch (authTypeString) {
      case "GOOGLE":
        result = GOOGLE;
        break;
      case "FACEBOOK":
        result = FACEBOOK;
        break;
      case "EMAIL":
        result = EMAIL;
        break;
      case "GUEST":
        result = GUEST;
        break;
      case "NONE":
      default:
        result = NONE;
        break;
    }
    return result;
  }
}
