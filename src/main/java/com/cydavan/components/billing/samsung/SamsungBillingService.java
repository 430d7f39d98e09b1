/*
 * Connects the game's chip store to Samsung in-app purchases. initialize loads the saved purchase
 * history, creates the Samsung helper and fills a static map of item id to ItemVo, which
 * getPackages turns into JSON for the game. DoPurchase starts a payment, and onPayment records a
 * successful one as a pending request, persists it and queues server verification. confirmPurchase
 * later removes the confirmed request from history and calls getPreviousPurchases to re-verify the
 * next stored one. State lives in statics (context, helper, SKU map, mode), so initialize must run
 * before purchases or packages are requested.
 */
package com.cydavan.components.billing.samsung;

import android.content.Context;
import android.util.Log;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.GameData;
import com.cydavan.actions.ActionManager;
import com.cydavan.actions.VerifyPurchaseSamsung;
import com.cydavan.components.billing.AbsConfirmableBillingService;
import com.cydavan.components.billing.PendingRequest;
import com.cydavan.components.bridge.BridgeManager;
import com.cydavan.models.ChipsProductDef;
import com.cydavan.tracking.TrackingManager;
import com.cydavan.tracking.TrackingUtils;
import com.cydavan.tracking.data.RegularEvent;
import com.samsung.android.sdk.iap.lib.helper.SamsungIapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnGetInboxListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetItemListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.InboxVo;
import com.samsung.android.sdk.iap.lib.vo.ItemVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SamsungBillingService extends AbsConfirmableBillingService implements OnPaymentListener,
						OnGetInboxListener, OnGetItemListener
{
	public static final String TAG = "SamsungBillingService";
	/**
	 * Sentinel meaning the IAP mode has not been worked out yet; Integer.MIN_VALUE lies outside
	 * the 0, 1 and -1 that GetMode can produce.
	 */
	private static final int UNSET = Integer.MIN_VALUE;
	private static int sMode = UNSET;

	private static final String CONSUMABLE_ITEM_TYPE = "00";
	private static SamsungIapHelper sHelper;
	/**
	 * Samsung items keyed by item id and shared across instances; onGetItem rebuilds it and
	 * getPackages reads it.
	 */
	private static HashMap<String, ItemVo> sSkuMap;

	public SamsungBillingService()
	{
		Log.d("DDI", "SamsungBillingService");
	}

    public static void addPendingRequest(SamsungPendingRequest request)
    {
		// Becomes the in-flight request that getPreviousPurchases checks, and is also written into
		// the history using sContext, so initialize must have run first.
		sPendingRequest = request;
		sHistory.addPendingRequest(request, sContext);
    }

	// IAP mode: 0 = commercial, 1 = test, -1 = test failure. Non-production builds may override it via the "sampay" server param.
	private static int GetMode()
	{
		// Worked out once and cached: if no activity exists on the first call, the mode stays 0
		// for the process even on a non-production build.
		if (sMode == UNSET)
		{
			sMode = 0;

			DoubleDownActivity activity = DoubleDownApplication.getActivity();
			if (activity != null && !activity.mCurConfig.serverConfig.isProductionEnv)
			{
				sMode = 0;

				String sampay = GameData.getServerParam(activity, "sampay");

				if (sampay != null)
				{
					if (sampay.equalsIgnoreCase("prod"))
					{
						sMode = 0;
					}
					else if (sampay.equalsIgnoreCase("test"))
					{
						sMode = 1;
					}
					else if (sampay.equalsIgnoreCase("fail"))
					{
						sMode = -1;
					}
				}
			}
		}
		return sMode;
	}

	public static SamsungIapHelper GetHelper(Context context)
	{
		// Fetches the helper with the current mode on every call and replaces the static sHelper
		// with it.
		sHelper = SamsungIapHelper.getInstance(context, GetMode());
		return sHelper;
	}

	@Override
	public void DoCreate(Context context)
	{
		initialize(context);
	}

	@Override
	public void DoStart(Context context)
	{
	
	}

	@Override
	public void DoResume()
	{
	
	}

	@Override
	public void DoSuspend()
	{
	
	}

	@Override
	public void DoStop()
	{
		// Passes true when the history holds no pending request.
		notifyPendingPurchase(!sHistory.hasPendingRequest());
	}

	@Override
	public void DoDestroy()
	{
		// History is saved before sContext is cleared, since saving needs the context.
		sHistory.saveToDisk(sContext);
		sHelper.dispose();
		sHelper = null;
		sContext = null;
	}

	public void initialize(Context context)
	{
		// sContext is set first because readFromDisk below and addPendingRequest later depend on
		// it.
		sContext = context;
		sHelper = GetHelper(context);

		sHistory.readFromDisk(sContext);
		Log.d("DDI", sHistory.toString());

		sMode = GetMode();

		// The map is static, so a later instance reuses items already fetched instead of asking
		// Samsung again.
		if (sSkuMap == null)
		{
			sSkuMap = new HashMap();
		}

		if (sSkuMap.isEmpty())
		{
			// Asks Samsung for items of the consumable type; the result arrives asynchronously in
			// onGetItem.
			sHelper.getItemList(1, 1000, CONSUMABLE_ITEM_TYPE, sMode, this, false);
		}
		else
		{
			// Replays cached items through onGetItem with a synthetic success code; the values are
			// copied into a new list first because onGetItem clears sSkuMap before reading the
			// list.
			ErrorVo error = new ErrorVo();
			error.setError(0, "SUCCESS");
			onGetItem(error, new ArrayList<>(sSkuMap.values()));
		}
	}

	@Override
	public void DoPurchase(String skuid)
	{
		Log.d("DDI", "purchasing product " + skuid);

		// The outcome is delivered to onPayment on this listener.
		sHelper.startPayment(skuid, true, this);
	}

	@Override
	public void confirmPurchase(JSONObject data)
	{
        Log.d(TAG, "Kochava Info: confirmPurchase " + data.toString());
        
		// Built to match the history key; missing fields add an empty string, so sku "a1",
		// purchaseId "p9" and no userId give "a1p9".
		String key = data.optString("sku") +
					 data.optString("purchaseId") +
					 data.optString("userId");

		if (sHistory.hasParticularRequest(key))
		{
			Log.d("DDI", "removing Request");
			sHistory.confirmPurchases(key, DoubleDownApplication.getActivity());
			Log.d("DDI", sHistory.toString());
			sPendingRequest = null;
			// Clearing sPendingRequest lets getPreviousPurchases pick the next stored request, if
			// any, and start verifying it.
			getPreviousPurchases(false);
		}
	}

	@Override
	public void getPreviousPurchases(Boolean retry)
	{
		DoubleDownActivity activity = DoubleDownApplication.getActivity();
		if (activity != null)
		{
			// Verification only starts when no request is already in flight, so this path queues
			// at most one VerifyPurchaseSamsung per call; the other branches below tell the game
			// nothing is pending.
			if (sHistory.hasPendingRequest() && sPendingRequest == null)
			{
				PendingRequest pendingRequest = sHistory.getPendingRequest();
				if (pendingRequest != null)
				{
					if (pendingRequest instanceof SamsungPendingRequest)
					{
						sPendingRequest = pendingRequest;
						SamsungPendingRequest samsungPendingRequest = (SamsungPendingRequest)pendingRequest;
						BridgeManager.NotifyGame("DD.Controller.sendEvent('hasPendingPurchases',{ \"pending\": true});");
						ActionManager.getInstance().addAction(new VerifyPurchaseSamsung(samsungPendingRequest.getSku(), samsungPendingRequest.getPurchaseToken()));
					}
					else
					{
						// Requests stored by another billing service are not re-verified here.
						Log.w("DDI", "Pending purchase request is not from Samsung");
						sPendingRequest = null;
						BridgeManager.NotifyGame("DD.Controller.sendEvent('hasPendingPurchases',{ \"pending\": false});");
					}
				}
				else
				{
					sPendingRequest = null;
					BridgeManager.NotifyGame("DD.Controller.sendEvent('hasPendingPurchases',{ \"pending\": false});");
				}
			}
			else
			{
				BridgeManager.NotifyGame("DD.Controller.sendEvent('hasPendingPurchases',{ \"pending\": false});");
			}
		}
	}

	@Override
	public String getPackages()
	{
		String packages = "";
		// Builds comma-separated JSON objects, without enclosing brackets, in store-category
		// order; products Samsung did not return are logged and skipped, so two found products
		// give "{...},{...}".
		int size = mChipsStoreCategory.productDefs.size();
		for (int i = 0; i < size; i++)
		{
			List<ChipsProductDef> productDefs = mChipsStoreCategory.productDefs;
			ChipsProductDef productDef = productDefs.get(i);

			ItemVo item = sSkuMap.get(productDef.key);
			if (item != null)
			{
				packages += "{ \"id\": \"" +
							item.getItemId() +
							"\", \"price\": \"" + item.getItemPrice() +
							"\", \"title\": \"" + item.getItemName() +
							"\", \"desc\": \"" + item.getItemDesc() + "\" }";
				if ((i + 1) < size)
				{
					packages += ",";
				}
			}
			else
			{
				Log.w("DDI", "Missing SKU " + productDef.key + " in Samsung Pay");
			}
		}
		Log.d("DDI", "Packages: " + packages);
		return packages;
	}

	/**
	 * Called when a payment flow ends.
	 * 
	 * @param _errorVo
	 *            It has an error code, an error string. If the error code is '0', it means payment
	 *            is successful; '1' means it was cancelled.
	 * @param _purchaseVo
	 *            It has purchase information.
	 */
	@Override
	public void onPayment(ErrorVo _errorVo, PurchaseVo _purchaseVo)
	{
		if (_errorVo != null)
		{
			if (_errorVo.getErrorCode() == 0)
			{
				Log.d("DDI", "SamsungBillingService Payment succeeded");
				// The Samsung purchase id is stored as the request's purchase token, so its key is
				// item id plus purchase id.
				SamsungPendingRequest request = new SamsungPendingRequest(_purchaseVo.getItemId(), _purchaseVo.getPurchaseId());
				Log.d("DDI", "SamsungBillingService Adding purchase request");
				// Persisting before verification lets the purchase survive a restart so
				// getPreviousPurchases can re-verify it.
				addPendingRequest(request);
				Log.d("DDI", "SamsungBillingService" + getHistory().toString());
				
				String sku = request.getSku();
				ActionManager.getInstance().addAction(new VerifyPurchaseSamsung(sku, request.getPurchaseToken()));

				String currencyCode = TrackingUtils.getPriceForProductId(sku);
				RegularEvent purchaseEvent = new RegularEvent("Purchase", currencyCode);
				TrackingManager.trackEvent(purchaseEvent);
			}
			else if (_errorVo.getErrorCode() == 1)
			{
				Log.d("DDI", "SamsungBillingService Payment cancelled");
				RegularEvent purchaseEvent = new RegularEvent("purchaseAbandoned", "");
				TrackingManager.trackEvent(purchaseEvent);
			}
			else
			{
				Log.e("DDI", "SamsungBillingService Payment failed - " + _errorVo.getErrorCode() + ", " + _errorVo.getErrorString());
				RegularEvent purchaseEvent = new RegularEvent("purchaseFailed", _errorVo.getErrorString());
				TrackingManager.trackEvent(purchaseEvent);
			}
		}
		else
		{
			Log.e("DDI", "SamsungBillingService Payment failed - error is null");
			RegularEvent purchaseEvent = new RegularEvent("purchaseFailed", "");
			TrackingManager.trackEvent(purchaseEvent);
		}

		// Runs after every outcome, including a null error.
		onPaymentFlowComplete();
	}

	/**
	 * Called with the result of a purchase history request.
	 * 
	 * @param _errorVo
	 *            It has an error code, an error string. If the error code is '0', it means the
	 *            request succeeded.
	 * @param _inboxList
	 *            It contains the purchase history as a list.
	 */
	@Override
	public void onGetItemInbox(ErrorVo _errorVo, ArrayList<InboxVo> _inboxList)
	{
		// Only logs the result; the inbox list is not used.
		if (_errorVo != null)
		{
			if (_errorVo.getErrorCode() == 0)
			{
				Log.d("DDI", "Get purchases succeeded");
			}
			else
			{
				Log.e("DDI", "Get purchases failed - " + _errorVo.getErrorCode() + ", " + _errorVo.getErrorString());
			}
		}
		else
		{
			Log.e("DDI", "Get purchases failed - error is null");
		}
	}

	/**
	 * Called with the result of an item list request; rebuilds the SKU map.
	 * 
	 * @param _errorVo
	 *            It has an error code, an error string. If the error code is '0', it means the
	 *            request succeeded.
	 * @param _itemList
	 *            It contains the search results of items as a list.
	 */
	@Override
	public void onGetItem(ErrorVo _errorVo, ArrayList<ItemVo> _itemList)
	{
		// Cleared up front, so a failed request or a null list leaves getPackages with no items.
		sSkuMap.clear();

		// A null error is treated as success.
		if (_errorVo == null || _errorVo.getErrorCode() == 0)
		{
			if (_itemList != null)
			{
				if (_itemList.size() > 0)
				{
					DoubleDownActivity activity = DoubleDownApplication.getActivity();
					if (activity != null)
					{
						// Only the first item's currency code is saved to local storage, under
						// "currency_code".
						activity.SetLocalStorageItem(
							"currency_code",
							_itemList.get(0).getCurrencyCode()
						);
					}
				}

				for (ItemVo item : _itemList)
				{
					sSkuMap.put(item.getItemId(), item);
				}
			}
			else
			{
				Log.e("DDI", "Products list is empty");
			}
		}
		else
		{
			Log.e("DDI", "Unable to add products: " + _errorVo.getErrorString());
		}
	}
}
