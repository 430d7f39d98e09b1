package com.cydavan.modules.purchase.google

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.cydavan.modules.AppLogger
import app.purchase.PurchaseData

/**
 * Same two-slot pattern as the other handlers: target is the ConsumeTask and argument the
 * PurchaseData being consumed; a mismatched pair throws ClassCastException.
 */
class ConsumeHandler : ConsumeResponseListener {
    val target: Any?
    val argument: Any?

    constructor(target: Any?, argument: Any?) {
        this.target = target
        this.argument = argument
    }

    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String?) {
        // target must be a ConsumeTask and argument the PurchaseData of the purchase being
        // consumed.
        val self: GooglePurchaseServiceV3.ConsumeTask = target as GooglePurchaseServiceV3.ConsumeTask
        val purchaseFromJsonRef: PurchaseData = argument as PurchaseData
        val service: GooglePurchaseServiceV3 = self.outer

        val responseCode = billingResult.responseCode
        // A successful consume needs nothing more here. Only failures are logged and reported.
        if (responseCode == 0) {
            return
        }

        try {
            // A missing purchaseId is logged as an empty string.
            val purchaseId = purchaseFromJsonRef.getOrDefault("purchaseId", "") as String
            AppLogger.getInstance().logError(
                "Failed responseCode : " + responseCode + ", purchaseId : " + purchaseId + ", purchaseToken : " + purchaseToken,
                "GooglePurchaseServiceV3.firePurchaseConsumption"
            )
            // The reason is written into the caller's own PurchaseData before it is sent.
            purchaseFromJsonRef.put(
                "reason",
                service.responseMessage(responseCode) + "#FirePurchaseConsumption"
            )
            service.reportFailureQuietly(purchaseFromJsonRef)
        } catch (e: Exception) {
            e.toString()
        }
    }
}
