/*
 * Receives Google in-app billing callbacks for the activity. It opens a dialog when billing is
 * unsupported and collects purchased item ids into a set. Purchase request results are reported to
 * the app tracker as events named from the product's position in the current config. A successful
 * restore of transactions records a flag in the activity's private preferences.
 */
package com.cydavan.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.cydavan.DoubleDownActivity;
import com.cydavan.inapp.BillingService;
import com.cydavan.inapp.Consts;
import com.cydavan.inapp.PurchaseObserver;
import com.cydavan.models.ChipsProductDef;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Receives in-app billing callbacks and reports purchase attempts
 * to the mobile app tracker.
 */
public class DDPurchaseObserver extends PurchaseObserver {

	private DoubleDownActivity _activity;
	private static final String DB_INITIALIZED = "db_initialized";
    /**
     * Passed to the activity's showDialog, which hands this id to onCreateDialog to build the
     * dialog.
     */
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    /**
     * Filled only from PURCHASED state changes; a duplicate id is stored once.
     */
    private Set<String> _ownedItems = new HashSet<String>();
    
    private String TAG = "DDI";

    public DDPurchaseObserver(DoubleDownActivity activity, Handler handler) {
        super(activity, handler);
        _activity = activity;
    }

    @Override
    public void onBillingSupported(boolean supported) {
        if (!supported) {
        	_activity.showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
        }
    }

    @Override
    public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload) {
        if (purchaseState == Consts.PurchaseState.PURCHASED) {
            _ownedItems.add(itemId);
        }
    }

    @Override
    public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode) {
        // A user cancellation sends no event; every code other than RESULT_OK and
        // RESULT_USER_CANCELED is tracked as a failure.
        if (responseCode == Consts.ResponseCode.RESULT_OK) {
        	updateHasOffersSuccess(request.mProductId);
        } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
            // User canceled the transaction
        } else {
            // Transaction failed for some reason.
            updateHasOffersFailed(request.mProductId);
        }
        
    }
    
    public void updateHasOffersSuccess(String productId) {
		List<ChipsProductDef> productDefs = _activity._curConfig.productConfig.productDefs;
		int numProducts = productDefs.size();
		for (int productNum=0; productNum<numProducts; productNum++) {
			ChipsProductDef curProduct = productDefs.get(productNum);
			if (productId.equals(curProduct.id)) {
				// The one-based position in the product list names the event, so the first
				// definition gives GoogleIAP1AttemptSuccess. An unmatched id sends nothing.
				// productId must be non-null here, unlike the failure path, which checks it.
				_activity._mobileAppTracker.trackAction("GoogleIAP" + (productNum+1) + "AttemptSuccess");
				break;
			}
		}
    }
    public void updateHasOffersFailed(String productId) {
		List<ChipsProductDef> productDefs = _activity._curConfig.productConfig.productDefs;
		// With a null product id, no failure event is tracked.
		if (productId != null) { 
			int numProducts = productDefs.size();
			for (int productNum=0; productNum<numProducts; productNum++) {
				ChipsProductDef curProduct = productDefs.get(productNum);
				if (productId.equals(curProduct.id)) {
					_activity._mobileAppTracker.trackAction("GoogleIAP" + (productNum+1) + "AttemptFailure");
					break;
				}
			}
		}
    }

    @Override
    public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode) {
        if (responseCode == Consts.ResponseCode.RESULT_OK) {
            // Update the shared preferences so that we don't perform
            // a RestoreTransactions again.
        	SharedPreferences prefs = _activity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            // Stores the db_initialized flag so a later start can tell that transactions were
            // already restored; other response codes leave it unset.
            edit.putBoolean(DB_INITIALIZED, true);
            edit.commit();
        }
    }
}
