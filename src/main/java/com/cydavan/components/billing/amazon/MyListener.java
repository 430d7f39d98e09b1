/*
 * Receives the asynchronous Amazon purchasing callbacks and passes them into the app. Product data
 * goes back to the current billing service, which is cast to AmazonBillingServiceV2. Successful
 * purchases and purchase updates queue VerifyPurchaseAmazonV2 actions that carry the stored
 * UserData. The user-data reply stores UserData and saves a currency code in the activity's local
 * storage. mUserData starts out null, so a verification queued before onUserDataResponse runs
 * receives null.
 */
package com.cydavan.components.billing.amazon;

import android.os.Bundle;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.R;
import com.cydavan.actions.ActionManager;
import com.cydavan.actions.VerifyPurchaseAmazonV2;
import com.cydavan.components.billing.BillingFactory;
import com.cydavan.tracking.TrackingManager;
import com.cydavan.tracking.TrackingUtils;
import com.cydavan.tracking.data.RegularEvent;
import com.cydavan.utils.XmlBundleReader;

import java.util.List;

public class MyListener implements PurchasingListener {

	private UserData mUserData = null;
	
	@Override
	public void onProductDataResponse(ProductDataResponse response) {
		
		// The cast needs the current billing service to be AmazonBillingServiceV2; any other type
		// throws ClassCastException.
		AmazonBillingServiceV2 abs = (AmazonBillingServiceV2) BillingFactory.getCurrentBillingService();
		abs.updateItemInfo(response);
		
		
	}
	

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		// Only SUCCESSFUL and FAILED are acted on; any other status goes straight to the
		// flow-complete call below.
		if(response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL)
        {
             final Receipt receipt = response.getReceipt();
             String sku = receipt.getSku();
             String receipt_id = receipt.getReceiptId();
             
        	 // Verification is queued rather than run here, and it carries the SKU, the receipt id
        	 // and whatever user data is stored at this moment.
        	 ActionManager.getInstance().addAction(new VerifyPurchaseAmazonV2(sku, receipt_id,mUserData));
             
        	 // The tracked value is the price looked up for the SKU, not one taken from the
        	 // receipt.
        	 RegularEvent event = new RegularEvent("Purchase", TrackingUtils.getPriceForProductId(sku));
             TrackingManager.trackEvent(event);
        }else if(response.getRequestStatus() == PurchaseResponse.RequestStatus.FAILED)
        {
             RegularEvent event = new RegularEvent("purchaseFailed", response.toString());
             TrackingManager.trackEvent(event);
        }
		
		// Runs for every request status, so the payment flow ends whether the purchase succeeded,
		// failed or returned some other status.
		AmazonBillingServiceV2 abs = (AmazonBillingServiceV2) BillingFactory.getCurrentBillingService();
		abs.onPaymentFlowComplete();
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		if (response != null) {
			List<Receipt> receiptList = response.getReceipts();
			
			if (!receiptList.isEmpty()) {
				// Only the first receipt is queued per response. confirmPurchase asks for updates
				// again after fulfilling a receipt, so later receipts can arrive through those
				// calls.
				Receipt receipt = receiptList.get(0);
				String sku = receipt.getSku();
				String receiptId = receipt.getReceiptId();
				
				
				ActionManager.getInstance().addAction(new VerifyPurchaseAmazonV2(sku, receiptId, mUserData));
			}
		}	
	}

	@Override
	public void onUserDataResponse(UserDataResponse response) {
		// Stored first because the currency lookup below reads mUserData.
		setUserData(response.getUserData());
		
		// Grab the user's currency code from Amazon based on market area.
		DoubleDownActivity act = DoubleDownApplication.getActivity();
		// Falls back to USD when reading the bundle throws or when getString returns null for a
		// marketplace with no entry. In both cases the fallback is saved.
		String currency_code = "";
		// When there is no activity, no currency code is saved.
		if (act != null)
		{
			try {
				// Get the currency bundle.
				Bundle currencies = XmlBundleReader.getResourceXmlBundle(act.getResources(), "currencies", R.xml.currencies);
				// Get the corresponding currency code for the market code provided by Amazon.
				currency_code = currencies.getString(mUserData.getMarketplace());
			} catch (Exception e) {
				currency_code = "USD";
				Log.w("DDI", "Unable to determine currency code. Setting to USD.");
			}
			
			if (currency_code == null) 
			{
				currency_code = "USD";
				Log.w("DDI", "Unable to find currency code for country code" + mUserData.getMarketplace() + ". Setting to USD.");
			}
			act.SetLocalStorageItem("currency_code", currency_code);
		}
	}

	public UserData getUserData() {
		return mUserData;
	}

	public void setUserData(UserData userData) {
		this.mUserData = userData;
	}
}
