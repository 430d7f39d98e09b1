/*
 * Public string constants for client-side purchase error codes, grouped by store (Google, Amazon
 * and Samsung). Each value is spelled exactly like its constant name, so the string that is sent
 * or logged is the name itself. The class has no methods, so any checking or mapping of these
 * codes is done by callers.
 */
package com.cydavan.modules.purchase;

/**
 * The values are ordinary String constants, so callers should compare them with equals rather than
 * ==.
 */
public class PurchaseErrorCodes {
  // Google
  public static final String CLIENT_GOOGLE_ITEM_ALREADY_OWNED = "CLIENT_GOOGLE_ITEM_ALREADY_OWNED";
  /**
   * The Google group has eight codes, from ITEM_ALREADY_OWNED through API_FATAL_ERROR.
   */
  public static final String CLIENT_GOOGLE_API_VERSION_ERROR = "CLIENT_GOOGLE_API_VERSION_ERROR";
  public static final String CLIENT_GOOGLE_ITEM_NOT_OWNED = "CLIENT_GOOGLE_ITEM_NOT_OWNED";
  public static final String CLIENT_GOOGLE_DEVELOPER_ERROR = "CLIENT_GOOGLE_DEVELOPER_ERROR";
  public static final String CLIENT_GOOGLE_NETWORK_ERROR = "CLIENT_GOOGLE_NETWORK_ERROR";
  public static final String CLIENT_GOOGLE_CONNECT_ERROR = "CLIENT_GOOGLE_CONNECT_ERROR";
  public static final String CLIENT_GOOGLE_ITEM_ERROR = "CLIENT_GOOGLE_ITEM_ERROR";
  public static final String CLIENT_GOOGLE_API_FATAL_ERROR = "CLIENT_GOOGLE_API_FATAL_ERROR";

  // Amazon
  public static final String CLIENT_AMAZON_ITEM_ALREADY_OWNED = "CLIENT_AMAZON_ITEM_ALREADY_OWNED";
  /**
   * The Amazon group has five codes, and FAIL_OR_CANCEL uses one code for both outcomes.
   */
  public static final String CLIENT_AMAZON_API_VERSION_ERROR = "CLIENT_AMAZON_API_VERSION_ERROR";
  public static final String CLIENT_AMAZON_FAIL_OR_CANCEL = "CLIENT_AMAZON_FAIL_OR_CANCEL";
  public static final String CLIENT_AMAZON_ITEM_ERROR = "CLIENT_AMAZON_ITEM_ERROR";
  public static final String CLIENT_AMAZON_UNKNOWN = "CLIENT_AMAZON_UNKNOWN";

  // Samsung
  public static final String CLIENT_SAMSUNG_INIT_ERROR = "CLIENT_SAMSUNG_INIT_ERROR";
  /**
   * The Samsung group has nine codes, from INIT_ERROR through INVALID_PARAM.
   */
  public static final String CLIENT_SAMSUNG_NETWORK_ERROR = "CLIENT_SAMSUNG_NETWORK_ERROR";
  public static final String CLIENT_SAMSUNG_COUNTRY_ERROR = "CLIENT_SAMSUNG_COUNTRY_ERROR";
  public static final String CLIENT_SAMSUNG_ITEM_ERROR = "CLIENT_SAMSUNG_ITEM_ERROR";
  public static final String CLIENT_SAMSUNG_ACCOUNT_ERROR = "CLIENT_SAMSUNG_ACCOUNT_ERROR";
  public static final String CLIENT_SAMSUNG_ITEM_ALREADY_OWNED = "CLIENT_SAMSUNG_ITEM_ALREADY_OWNED";
  public static final String CLIENT_SAMSUNG_NEED_UPGRADE = "CLIENT_SAMSUNG_NEED_UPGRADE";
  public static final String CLIENT_SAMSUNG_COMMON_ERROR = "CLIENT_SAMSUNG_COMMON_ERROR";
  public static final String CLIENT_SAMSUNG_INVALID_PARAM = "CLIENT_SAMSUNG_INVALID_PARAM";
}
