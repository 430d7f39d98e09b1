/*
 * Receives the result of starting the billing connection. On OK it runs the task that runOrQueue
 * queued. On any other code, and only while the service is busy, it ends the pending purchase as
 * cancelled through flushPurchases. When billing is unavailable it first posts an alert. Failures
 * while not busy, and service disconnects, are ignored.
 */
package com.cydavan.modules.purchase.google;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import app.purchase.PurchaseData;
import app.purchase.PurchaseService;

import dialog.DialogManager;
import dialog.DialogRunnable;

import model.DialogData;

public final class BillingSetupListener implements BillingClientStateListener {
  public final GooglePurchaseServiceV3 service;
  public final PurchaseService.WeakServiceTask onReady;

  @Override
  public final void onBillingSetupFinished(@NonNull BillingResult result) {
    int response = result.getResponseCode();
    if (response == BillingClient.BillingResponseCode.OK) {
      this.onReady.run();
    } else {
      final GooglePurchaseServiceV3 self = this.service;
      if (self.busy) {
        // Only BILLING_UNAVAILABLE gets a dialog; other failure codes go straight to the cancel
        // entry.
        if (response == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
          try {
            DialogManager dialogManager;
            DialogData alert;
            dialogManager = DialogManager.getInstance();
            alert = new DialogData("Purchase Error",
                "It looks like you are logged out of your Google Account. To make purchases, please log in to your Device Settings.");
            alert.addAction("close");
            try {
              // The dialog is posted to a Handler on the main Looper so it is shown on the UI
              // thread; a failure to post is swallowed and the cancel still follows.
              new android.os.Handler(android.os.Looper.getMainLooper()).post(new DialogRunnable(dialogManager, alert, null));
            } catch(Exception e) {
            }
          } catch(Exception ex) {
            ex.toString();
          }
        }
        // One entry with state cancel tells flushPurchases the purchase ended without success; the
        // success and fail sets are passed as null.
        java.util.HashSet<PurchaseData> canceler = new java.util.HashSet();
        PurchaseData cancelData = new PurchaseData();
        cancelData.put("state", "cancel");
        canceler.add(cancelData);
        self.flushPurchases(null, canceler,null);
      }
    }
  }

  @Override public final void onBillingServiceDisconnected() {
  }

  public BillingSetupListener(GooglePurchaseServiceV3 service, PurchaseService.WeakServiceTask onReady) {
    this.service = service;
    this.onReady = onReady;
  }
}
