/*
 * Mutable record of one login attempt. It holds the auth type, the position (install, mobile
 * select or login), a pending fail message, device capabilities, the deep link and a fixed
 * encoded-UDID flag. LoginManager keeps one instance and hands clones to the controller.
 */
package com.cydavan.modules.login.api;

import com.cydavan.modules.LogWrapper;

import java.util.Map;

public final class LoginData {

  private AuthType mAuthType;
  private String mFailMessage;
  private String mPosition;

  private final boolean mUseEncUdid;

  private Map<String, Object> mCachedCapabilities;
  private String mDeepLinkUrl;

  /**
   * The fail message is read through its getter, so cloning moves the message into the copy and
   * clears it here; the capabilities map is shared by reference, not copied.
   */
  public LoginData clone() {
    return new LoginData(mAuthType, getFailMessage(), mPosition, mUseEncUdid, mCachedCapabilities, mDeepLinkUrl);
  }

  public LoginData(Boolean useEncUdid, Map<String, Object> cachedCapabilities) {
    mUseEncUdid = useEncUdid;
    mCachedCapabilities = cachedCapabilities;
  }

  private LoginData(AuthType authType, String failMessage, String position, boolean useEncUdid, Map<String, Object> cachedCapabilities, String deepLinkUrl) {
    mAuthType = authType;
    mFailMessage = failMessage;
    mPosition = position;
    mUseEncUdid = useEncUdid;
    mCachedCapabilities = cachedCapabilities;
    this.mDeepLinkUrl = deepLinkUrl;
  }

  public void setAuthType(AuthType authType) {
    mAuthType = authType;
    try {
      // The type is stored before toString is called, so a null type is still kept and the
      // exception from toString goes to the error log instead of being thrown.
      LogWrapper.getInstance().setAuthAs(authType.toString());
    } catch (Exception exception) {
      LogWrapper.getInstance().sendAWSKinesisFireHoseForError(exception.toString(), "LoginData.setAuthType");
    }
  }

  public void setCachedCapabilities(Map<String, Object> cachedCapabilities) {
    mCachedCapabilities = cachedCapabilities;
  }

  public void setDeepLinkUrl(String deepLinkUrl) {
    this.mDeepLinkUrl = deepLinkUrl;
  }

  public void setFailMessage(String msg) {
    this.mFailMessage = msg;
  }

  public String getPosition() {
    return this.mPosition;
  }

  public void updatePosition(AuthType authType) {
    // For example, a null type gives install, NONE gives mobile select, and GUEST, EMAIL, FACEBOOK
    // or GOOGLE give login.
    if (authType == null) {
      this.mPosition = LoginProperty.INSTALL;
    } else if (authType == AuthType.NONE) {
      this.mPosition = LoginProperty.MOBILE_SELECT;
    } else {
      this.mPosition = LoginProperty.LOGIN;
    }
  }

  public Map<String, Object> getCachedCapabilities() {
    return this.mCachedCapabilities;
  }

  public String getDeepLinkUrl() {
    return this.mDeepLinkUrl;
  }

  public AuthType getAuthType() {
    return mAuthType;
  }

  // have to clear old fail message!
  public String getFailMessage() {
    String msg = mFailMessage;
    mFailMessage = null;
    return msg;
  }

  public Boolean getUseEncUdid() {
    return mUseEncUdid;
  }
}
