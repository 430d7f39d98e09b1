/*
 * Handles Amazon in-app purchasing callbacks. Once the SDK is available it requests the user id,
 * and each purchase response is reported to the app tracker as a success or failure event. A
 * successful purchase is also queued as a verification state on the current activity's state
 * manager. The activity is looked up through the application at call time, and each step is
 * skipped when none is registered.
 */
package com.cydavan.amazon;

import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.models.ChipsProductDef;
import com.cydavan.states.VerifyPurchaseAmazon;

import java.util.List;

public class MyObserver extends BasePurchasingObserver {

	public MyObserver(DoubleDownActivity activity) {
		super(activity);
	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
		Log.v("DDI MyObserver", "onSdkAvailable received: Response -" + isSandboxMode);
		// Only starts the user-id request; the SDK delivers its answer asynchronously through
		// another callback.
		PurchasingManager.initiateGetUserIdRequest();
	}
	
	/**
	 * Callback Method.<br />
	 * The Purchasing Service invokes this method when the purchase request has been processed.<br />
	 */
	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		// Every other request status goes to the failure branch.
		if (purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
			final Receipt receipt 		= purchaseResponse.getReceipt();
			final String sku 			= receipt.getSku();
			final String transactionId	= receipt.getPurchaseToken();
			final String userId			= purchaseResponse.getUserId();
			
			// Tracking runs first, so the success event is sent even when verification cannot be
			// queued.
			updateHasOffersSuccess(sku);
			
			final DoubleDownActivity activity = DoubleDownApplication.getActivity();
			// Without an activity or a state manager, no verification state is queued for this
			// purchase.
			if (activity != null && activity._stateManager != null) {
				activity._stateManager.addState(new VerifyPurchaseAmazon(sku, transactionId, userId));
			}
		}
		else
			updateHasOffersFailed(purchaseResponse);
	}
	
	@Override
	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
	}
	
	public void updateHasOffersSuccess(String productId) {
		DoubleDownActivity activity = DoubleDownApplication.getActivity();
		
		if (activity != null) {
			List<ChipsProductDef> productDefs = activity._curConfig.productConfig.productDefs;
			int numProducts = productDefs.size();
			for (int productNum=0; productNum<numProducts; productNum++) {
				ChipsProductDef curProduct = productDefs.get(productNum);
				if (productId.equals(curProduct.id)) {
					// The event is named by the one-based position of the matching product
					// definition, so a SKU equal to the third definition's id gives
					// AmazonIAP3AttemptSuccess. A SKU that matches no definition sends nothing,
					// and only the first match counts.
					activity._mobileAppTracker.trackAction("AmazonIAP" + (productNum+1) + "AttemptSuccess");
					break;
				}
			}
		}
	}
	public void updateHasOffersFailed(PurchaseResponse purchaseResponse) {
		DoubleDownActivity activity = DoubleDownApplication.getActivity();
		
		if (activity != null) {
			List<ChipsProductDef> productDefs = activity._curConfig.productConfig.productDefs;
			Receipt receipt = purchaseResponse.getReceipt();
			// The failure event is named from the SKU, so a missing receipt or a null SKU means
			// nothing is tracked.
			if (receipt != null) { 
				String productId = receipt.getSku();
				if (productId != null) {
					int numProducts = productDefs.size();
					for (int productNum=0; productNum<numProducts; productNum++) {
						ChipsProductDef curProduct = productDefs.get(productNum);
						if (productId.equals(curProduct.id)) {
							activity._mobileAppTracker.trackAction("AmazonIAP" + (productNum+1) + "AttemptFailure");
							break;
						}
					}
				}
			}
		}
	}
}
