/*
 * Always returns fixed JSON whose udid and purchaseId hold the string null.
 */
package com.cydavan.modules.mobileconfig;

import androidx.annotation.NonNull;

public final class UdidPurchaseInfo {

  @NonNull @Override public final String toString() {
    return "{\"udid\":\"null\", \"purchaseId\":\"null\"}";
  }
}
