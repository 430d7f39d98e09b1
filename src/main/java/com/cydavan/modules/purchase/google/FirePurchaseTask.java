/*
 * Opens the purchase screen for one product. The service is re-read at run time, and any non-blank
 * ids from its accountInfo are added to the flow params. launchBillingFlow is then called on the
 * service's activity. Code 0 means the screen opened and nothing more happens. Code 7 starts a
 * restore of owned purchases, and any other code is logged and reported as a failure.
 */
package com.cydavan.modules.purchase.google;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.cydavan.modules.AppLogger;

import app.purchase.PurchaseData;
import app.purchase.PurchaseService;
import netutil.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class FirePurchaseTask extends PurchaseService.WeakServiceTask {
  public final ProductDetails productDetails;
  public final GooglePurchaseServiceV3 service;

  @Override
  public final void run() {
    int responseCode;
    final GooglePurchaseServiceV3 self = this.service;
    HashMap<String, Object> accountInfo = self.accountInfo;
    // If serviceRef no longer yields a service, or the service has no client, the task ends
    // without doing anything or reporting.
    GooglePurchaseServiceV3 activeSelf = (GooglePurchaseServiceV3)serviceRef.get();
    if (activeSelf != null && activeSelf.billingClient != null) {
      ArrayList<BillingFlowParams.ProductDetailsParams> paramList = new ArrayList();
      paramList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
      BillingFlowParams.Builder paramBuilder = BillingFlowParams.newBuilder().setProductDetailsParamsList(paramList);
      String obfuscatedAccountId = (String)accountInfo.get("obfuscatedAccountId");
      if (!CommonUtils.isBlank(obfuscatedAccountId)) {
        paramBuilder.setObfuscatedAccountId(obfuscatedAccountId);
      }
      String obfuscatedProfileId = (String)accountInfo.get("obfuscatedProfileId");
      if (!CommonUtils.isBlank(obfuscatedProfileId)) {
        paramBuilder.setObfuscatedProfileId(obfuscatedProfileId);
      }
      responseCode = activeSelf.billingClient.launchBillingFlow(activeSelf.activity, paramBuilder.build()).getResponseCode();
      if (responseCode == 0) {
        return;
      }
      // 7 is ITEM_ALREADY_OWNED in BillingResponseCode; instead of a failure, restore queries the
      // owned purchases so they reach onPurchasesUpdated.
      if (responseCode == 7) {
        self.restore();
      } else {
        AppLogger.getInstance().log("Failed responseCode : " + responseCode, "GooglePurchaseServiceV3.firePurchaseToStore");
        try {
          // responseMessage also sets params.errorCode for the codes it knows. The reason is that
          // text with #FirePurchaseToStore appended, and errors while reporting are swallowed.
          String responseMsg = self.responseMessage(responseCode);
          PurchaseData data = new PurchaseData();
          data.put("reason", responseMsg + "#FirePurchaseToStore");
          self.reportFailureQuietly(data);
        } catch (Exception ex) {
          ex.toString();
        }
      }
    } else {
      return;
    }
  }

  public FirePurchaseTask(GooglePurchaseServiceV3 service, PurchaseService owner, ProductDetails productDetails) {
    super(owner);
    this.service = service;
    this.productDetails = productDetails;
  }
}
