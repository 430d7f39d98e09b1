/*
 * Receives the result of a product details query for one product id and turns it into either a
 * purchase launch or a failure result. On a success code with at least one product, the first
 * ProductDetails is wrapped in a FirePurchaseTask and handed to the service's runOrQueue.
 * Otherwise a single PurchaseData marked as failed is passed to flushPurchases and the failure is
 * logged. The constructor values must be the service and the product id string, since the callback
 * casts them without checks.
 */
package com.cydavan.modules.purchase.google

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.QueryProductDetailsResult
import com.cydavan.modules.AppLogger
import app.purchase.PurchaseData
import netutil.CommonUtils

/**
 * target is the service and argument the product id. The pair also serves FileUtils.walkFiles,
 * which reads target and argument as its own types.
 */
class ProductDetailsHandler(
    val target: Any,
    val argument: Any,
) : ProductDetailsResponseListener {
    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        queryProductDetailsResult: QueryProductDetailsResult?
    ) {
        val self: GooglePurchaseServiceV3 = target as GooglePurchaseServiceV3
        val productId = argument as String
        val responseCode = billingResult.responseCode
        // A success code alone is not enough: a zero code with an empty product list falls to the
        // inner else and is reported as a failure with code 0.
        if (responseCode == 0 && queryProductDetailsResult != null) {
            if (queryProductDetailsResult.getProductDetailsList().isNotEmpty()) {
                try {
                    // Only the first entry of the list is used, and any further products returned
                    // for the id are ignored.
                    self.runOrQueue(
                        FirePurchaseTask(
                            self,
                            self,
                            queryProductDetailsResult.productDetailsList[0]
                        )
                    )
                } catch (e: Exception) {
                    e.toString()
                    AppLogger.getInstance().logError(
                        "Error queryProductDetailsAsync : $e, productId :$productId",
                        "GooglePurchaseServiceV3.readyPurchaseToStore"
                    )
                }
            } else {
                try {
                    val purchaseData = PurchaseData()
                    purchaseData["code"] = responseCode
                    purchaseData["state"] = "fail"
                    val responseMessage = self.responseMessage(responseCode)
                    val str =
                        "#readyPurchaseToStore::$productId"
                    if (!CommonUtils.isBlank(responseMessage)) {
                        purchaseData["reason"] = responseMessage + str
                    } else {
                        // For example, productId "gem_100", code 0 with an empty list and a blank
                        // message give the reason "[0] It seems that the product information
                        // cannot be fetched.#readyPurchaseToStore::gem_100", and params.errorCode
                        // is set as well.
                        purchaseData["reason"] =
                            "[$responseCode] It seems that the product information cannot be fetched.$str"
                        self.params.errorCode = "NOT_EXIST_FAIL_REASON"
                    }
                    val results: MutableSet<PurchaseData> = HashSet<PurchaseData>()
                    results.add(purchaseData)
                    // The failure goes out as a one-element set, with both leading arguments null.
                    self.flushPurchases(null, null, results)
                } catch (e2: Exception) {
                    e2.toString()
                }
                // This sits outside the try, so the failure is logged even when building or
                // flushing the result threw.
                AppLogger.getInstance().logError(
                    "Failed productId : $productId, responseCode : $responseCode",
                    "GooglePurchaseServiceV3.readyPurchaseToStore"
                )
            }
        } else {
            // Reached for any nonzero code or a null result, and builds the same failure record as
            // the empty-list case.
            try {
                val purchaseData2 = PurchaseData()
                purchaseData2.put("code", responseCode)
                purchaseData2.put("state", "fail")
                val responseMessage2 = self.responseMessage(responseCode)
                val str2 =
                    "#readyPurchaseToStore::$productId"
                if (!CommonUtils.isBlank(responseMessage2)) {
                    purchaseData2.put("reason", responseMessage2 + str2)
                } else {
                    purchaseData2.put(
                        "reason",
                        "[$responseCode] It seems that the product information cannot be fetched.$str2"
                    )
                    self.params.errorCode = "NOT_EXIST_FAIL_REASON"
                }
                val results2: MutableSet<PurchaseData> = HashSet<PurchaseData>()
                results2.add(purchaseData2)
                self.flushPurchases(null, null, results2)
            } catch (e: Exception) {
                e.toString()
            }
            AppLogger.getInstance().logError(
                "Failed productId : $productId, responseCode : $responseCode",
                "GooglePurchaseServiceV3.readyPurchaseToStore"
            )
        }
    }
}
