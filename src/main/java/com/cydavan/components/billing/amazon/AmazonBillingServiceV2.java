/*
 * Connects the Amazon in-app purchasing service to the app's shared billing interface. DoCreate
 * registers a MyListener, and initialize then asks for product data for the store category's SKUs
 * and for the user's data. Both answers arrive later on that listener, which hands the product
 * response back through updateItemInfo. getPackages builds its product list from that cached
 * response. confirmPurchase reports a receipt as fulfilled and then asks for purchase updates,
 * which also arrive on the listener.
 */
package com.cydavan.components.billing.amazon;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.cydavan.components.billing.AbsBillingService;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AmazonBillingServiceV2 extends AbsBillingService {

	public final static String TAG = "AmazonBillingServiceV2";
	
	/**
	 * Static, so every instance shares one cached response; it stays null until the first
	 * onProductDataResponse, and until then getPackages returns an empty string.
	 */
	private static ProductDataResponse mProductDataResponse = null;
	
	@Override
	public void DoCreate(Context context) {
		// The listener is registered before initialize sends requests, because the purchasing
		// service delivers results only to the registered listener.
		PurchasingService.registerListener(context, new MyListener());
		
		initialize();
	}

	@Override
	public void DoResume() {}

	@Override
	public void DoSuspend() {}

	@Override
	public void DoStart(Context context) {}

	@Override
	public void DoStop() {}

	@Override
	public void DoDestroy() {}
	
	@Override
	public void DoPurchase(String sku) {
		PurchasingService.purchase(sku);
	}
	
	@Override
	public void confirmPurchase(JSONObject data) {
		String receiptId = data.optString("receiptId");
		// The receipt is marked fulfilled before purchase updates are requested, and those updates
		// reach MyListener.onPurchaseUpdatesResponse.
		PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
		getPreviousPurchases(true);
	}

	public void initialize() {
		//Product IDs that I want to use in my application.
		Set<String> productSkus = new HashSet<String>();
	
		// With no category, no product request is sent, but user data is still requested below.
		if (mChipsStoreCategory != null)
		{
			for (int i = 0, l = mChipsStoreCategory.productDefs.size(); i < l; i++) {
				
				productSkus.add(mChipsStoreCategory.productDefs.get(i).id);
			}
			
			// Results arrive in MyListener.onProductDataResponse.
			PurchasingService.getProductData(productSkus);
		}else
		{
			Log.w("DDI", "chipstore category is null");
		}

		
		// Results arrive in MyListener.onUserDataResponse.
		PurchasingService.getUserData();
	}

	@Override
	public void getPreviousPurchases(Boolean purchaseUpdates) {
		PurchasingService.getPurchaseUpdates(purchaseUpdates);
	}
	

	/**
	 * Called from MyListener.onProductDataResponse; each response replaces the one before.
	 */
	public void updateItemInfo(ProductDataResponse prodDataResponse) {
		mProductDataResponse = prodDataResponse;
	}

	@Override
	public String getPackages() {
		// Each product found becomes an object such as { "id": "sku", "price": ..., "title": ...,
		// "desc": ... }, joined by commas with no outer brackets; SKUs missing from the response
		// are skipped.
		String packages_string= "";	
		if (mProductDataResponse != null)
		{
			Map<String, Product> skumap = mProductDataResponse.getProductData();
			
			// The loop follows productDefs order, not map order. With two defs that are both
			// found, i=0 adds an object and a comma (1 < 2), and i=1 adds an object only.
			for (int i = 0, l = mChipsStoreCategory.productDefs.size(); i < l; i++) {
				Product prod = skumap.get(mChipsStoreCategory.productDefs.get(i).id);
				
				if (prod != null)
				{
					packages_string += "{ " + "\"id\"" + ": " + "\"" + prod.getSku()
							+ "\"" + ", " + "\"price\"" + ": "  + "\"" + prod.getPrice()	+ "\""
							+ ", "	+ "\"title\"" + ": "  + "\"" + prod.getTitle() + "\""
							+ ", " + "\"desc\"" + ": "  + "\"" + prod.getDescription() + "\"" + " }";
					if ((i+1) < l)
					{
						packages_string += ",";
					}
				}
			}
		}
		
		Log.d("DDI","Packages: " + packages_string);
		
		return packages_string;
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Amazon purchases do not pass through activity results here, so this always reports the
		// result as not handled.
		return false;
	}

	@Override
	public void resetState() {
	}
}
