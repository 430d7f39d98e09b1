/*
 * Carries out billing through an IAPHelper wrapper. DoCreate builds the helper and starts
 * asynchronous setup, and getPreviousPurchases sends no query until that setup has succeeded. A
 * successful inventory query caches the Inventory and saves the currency code of the first
 * product. It also tells the game whether a purchase is pending and, if the user owns a category
 * product, queues a VerifyPurchaseGoogle action for the first one found. confirmPurchase consumes
 * a purchase rebuilt from its signed data. When consumption finishes, inventory is queried again,
 * so owned products are verified one after another. getPackages and DoStop read the cached
 * Inventory.
 */
package com.cydavan.components.billing.google;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.actions.ActionManager;
import com.cydavan.actions.VerifyPurchaseGoogle;
import com.cydavan.components.billing.AbsBillingService;
import com.cydavan.components.billing.BillingFactory;
import com.cydavan.components.billing.utils.IAPHelper;
import com.cydavan.components.billing.utils.IAPResult;
import com.cydavan.components.billing.utils.Inventory;
import com.cydavan.components.billing.utils.Purchase;
import com.cydavan.components.billing.utils.SkuDetails;
import com.cydavan.components.bridge.BridgeManager;
import com.cydavan.models.ChipsStoreCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GoogleV3BillingService extends AbsBillingService{
	
	/**
	 * Created in initialize and nulled in DoDestroy. DoPurchase, confirmPurchase and
	 * handleActivityResult call it without a null check.
	 */
	IAPHelper mPurchaseHelper = null;

	/**
	 * Assigned only by a successful inventory query and read by DoStop and getPackages.
	 */
	Inventory mInventory = null;
	/**
	 * Written by the setup callback; getPreviousPurchases sends a query only when this is true.
	 */
	private Boolean mIsSetup = false;
	Boolean pendingPurchase = false;
	
	public void DoResume() {
	
	}

	public void DoSuspend() {
		
	}

	public void DoStart(Context context) {
		
	}

	public void DoStop() {
		// Passes isEmpty() of the cached purchase list, so true means nothing owned was found at
		// the last successful query. Nothing is reported before any inventory exists.
		if (mInventory != null)
		{
			List<Purchase> purch_items = mInventory.getAllPurchases();
			if (purch_items != null)
			{
				notifyPendingPurchase(purch_items.isEmpty());
			}
		}
	}

	public void DoCreate(Context context) {
		initialize(context);
	}

	public void DoDestroy() {
		if (mPurchaseHelper != null) {
			mPurchaseHelper.dispose();
			// Nulled after disposing, so a second DoDestroy does nothing.
			mPurchaseHelper = null;
		}
	}

	public void DoPurchase(String sku) {
		
		// The result comes back through handleActivityResult, which forwards it to this helper.
		mPurchaseHelper.launchPurchaseFlow(DoubleDownApplication.getActivity(), sku, 1001,
	               mPurchaseFinishedListener);
		
	}
	
	IAPHelper.OnIAPPurchaseFinishedListener mPurchaseFinishedListener = new IAPHelper.OnIAPPurchaseFinishedListener() {
		public void onIAPPurchaseFinished(IAPResult result, Purchase purchase) {
	        
			// Both branches only log and end the payment flow; the purchase object is not used
			// here, and owned products are picked up by the inventory query.
			if (result.isFailure()) {
	            Log.d("DDI", "Error purchasing: " + result);
	        }

			else {
	            Log.i("DDI","Purchase successful.");
	        }
			
			onPaymentFlowComplete();
	    }
	};
	
	@Override
	public void confirmPurchase(JSONObject data) {
		
		try {

			// If building the purchase or starting consumption throws, the error is only logged
			// and nothing is consumed.
			Purchase purchase = new Purchase(data.optString("signedData"), data.optString("signature"));
			
			mPurchaseHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}catch (Exception e) {
			Log.e("DDI", "Confirm purchase failed unable to createPurchase" , e);
		}

	}
	
	// Called when consumption is complete
	IAPHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IAPHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IAPResult result) {
			Log.d("DDI", "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// Inventory is queried again whatever the consume result was, so the next owned
			// product, if any, gets verified.
			getPreviousPurchases(false);

			Log.d("DDI", "End consumption flow.");
			
		}
	};
	
	public void initialize(Context context) {


		
		mPurchaseHelper = new IAPHelper(context);
		
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mPurchaseHelper.startSetup(new IAPHelper.OnIAPSetupFinishedListener() {
			public void onIAPSetupFinished(IAPResult result) {

				// The outcome is kept only as mIsSetup; a failed setup is not retried here.
				if (result.isSuccess()) {
					mIsSetup = true;
					Log.d("DDI", "Billing service setup successful");
				}
				else
				{
					mIsSetup = false;
					Log.d("DDI", "Billing service setup failed");
				}
			}
		});
		
		
	}	
	
	
	// Listener that's called when we finish querying the items we own
	IAPHelper.QueryInventoryFinishedListener mGotInventoryListener = new IAPHelper.QueryInventoryFinishedListener() {


		public void onQueryInventoryFinished(IAPResult result, Inventory inventory) {
			Log.d("DDI", "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				Log.d("DDI", "Failed to query inventory: " + result);
				// On failure, the previous mInventory stays cached and the game gets no
				// pending-purchases event.
				return;
			}

			Log.d("DDI", "Query inventory was successful.");

			mInventory = inventory;
			
			// First owned product found, still waiting for verification
			Purchase premiumPurchase = null;

			ChipsStoreCategory cur_config = BillingFactory.getCurrentBillingService().getChipsStoreCategory();

			// The currency code comes from the first product def's details alone, so that SKU must
			// have details in the inventory.
			if (cur_config.productDefs.size() > 0)
			{
				//product details
				SkuDetails product_details = inventory.getSkuDetails(cur_config.productDefs.get(0).id);
				String currencyCode = product_details.getPriceCurrencyCode();
				saveCurrencyCode(currencyCode);
			}
			
			
			// Stops at the first owned product in productDefs order. With defs [a, b, c] where b
			// and c are owned, only b is verified now; c waits until b is consumed and inventory
			// is queried again.
			for (int i = 0,l = cur_config.productDefs.size() ; i < l; ++i)
			{
				if (inventory.hasPurchase(cur_config.productDefs.get(i).id))
				{
					premiumPurchase = inventory.getPurchase(cur_config.productDefs.get(i).id);
					Log.d("DDI", "Trying to authenticate previous purchase " + premiumPurchase.toString());
					break;
				}
			}

			if (premiumPurchase != null) {
				// The game is told through a script string whether a purchase is pending, and
				// verification is queued only when one is.
				BridgeManager.NotifyGame("DD.Controller.sendEvent('hasPendingPurchases',{ \"pending\":true});");
				
				ActionManager.getInstance().addAction(new VerifyPurchaseGoogle(premiumPurchase.getOriginalJson(), premiumPurchase.getSignature()));
			} 
			else
			{
				BridgeManager.NotifyGame("DD.Controller.sendEvent('hasPendingPurchases',{ \"pending\":false});");
			}

			Log.d("DDI", "Initial inventory query finished; enabling main UI.");
		}
	};


	@Override
	public void getPreviousPurchases(Boolean purhcasesUpdated) {
		try {
			List<String> skuList = new ArrayList<String> ();

			for (int i = 0 , l = mChipsStoreCategory.productDefs.size(); i < l ; ++i)
			{
				skuList.add(mChipsStoreCategory.productDefs.get(i).id);
			}
			
			// When setup has not succeeded, nothing is queried and the inventory listener is never
			// called.
			if (mIsSetup)
			{
				Log.d("DDI", "is Setup Querying Purchase");
				mPurchaseHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
			}
		} catch (Exception e) {
			Log.d("DDI", "Unable to get previous purchases", e);
		}

	}
	
	private void saveCurrencyCode(String currencyCode)
	{
		DoubleDownActivity act = DoubleDownApplication.getActivity();
		// When there is no activity, the currency code is dropped.
		if (act != null)
		{
			act.SetLocalStorageItem("currency_code", currencyCode);
		}
	}
	
	@Override
	public String getPackages() {
				
		String products_json = "";
		
		DoubleDownActivity act = DoubleDownApplication.getActivity();
		
		// Reads the category from the activity's current config rather than from
		// mChipsStoreCategory.
		ChipsStoreCategory cur_config = act.mCurConfig.productConfig;
		
		//products
		for (int i = 0,l = cur_config.productDefs.size() ; i < l; ++i)
		{
			//product details
			SkuDetails product_details = mInventory.getSkuDetails(cur_config.productDefs.get(i).id);
			
			// Builds the same comma-joined object format as the Amazon service, but every product
			// def is looked up with no skip, so each SKU needs details in the cached inventory.
			products_json += "{ " + "\"id\"" + ": " + "\"" + product_details.getSku()
									+ "\"" + ", " + "\"price\"" + ": "  + "\"" + product_details.getPrice()	+ "\""
									+ ", "	+ "\"title\"" + ": "  + "\"" + product_details.getTitle() + "\""
									+ ", " + "\"desc\"" + ": "  + "\"" + product_details.getDescription() + "\"" + " }";												
			
			if ((i+1) < l)
			{
				products_json += ",";
			}
			
		}
		

		
		return products_json;
	
	}


	@Override
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		// The helper decides whether this request code belongs to its purchase flow.
		return mPurchaseHelper.handleActivityResult(requestCode, resultCode, data);
		
	}


	@Override
	public void resetState() {
		
	}
}
