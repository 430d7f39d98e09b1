/*
 * Base for store-specific billing backends. Subclasses supply lifecycle hooks, purchase, restore
 * and confirmation, while this class holds the chips store category and provides shared product
 * lookup and pending-purchase notifications. inAppPurchase resolves a product key, turns on the
 * activity's SFS keep-alive and calls the subclass's DoPurchase. onPaymentFlowComplete turns
 * keep-alive off again.
 */
package com.cydavan.components.billing;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.R;
import com.cydavan.models.ChipsProductDef;
import com.cydavan.models.ChipsStoreCategory;

import org.json.JSONObject;

public abstract class AbsBillingService
{
	/**
	 * Set through either setter; while null or empty, inAppPurchase refuses every purchase.
	 */
	protected ChipsStoreCategory mChipsStoreCategory;
	// this makes sure there will be only one notification at a time
	private static final int PENDING_TXN_ID = 15;

	public AbsBillingService()
	{
	}

	public abstract void DoCreate(Context context);

	public abstract void DoStart(Context context);

	public abstract void DoStop();

	public abstract void DoDestroy();

	public abstract void DoResume();

	public abstract void DoSuspend();

	public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void DoPurchase(String productDefKey);

	public abstract void getPreviousPurchases(Boolean showProgressBar);

	public abstract String getPackages();

	public abstract void confirmPurchase(JSONObject txnObj);

	public abstract void resetState();

	public ChipsStoreCategory getChipsStoreCategory() {
		return mChipsStoreCategory;
	}

	public void setChipsStoreCategory(
	        ChipsStoreCategory chipsStoreCategory) {
		this.mChipsStoreCategory = chipsStoreCategory;
	}

	/**
	 * Any exception from either path, such as a missing activity, is logged rather than thrown.
	 */
	public void notifyPendingPurchase(Boolean cancel)
	{
		try
		{
			if (cancel)
			{
				cancelNotifyPendingTransaction();
			}
			else
			{
				notifyPendingTransaction();
			}
		}
		catch (Exception e)
		{
			Log.e("DDI", "Notification failed", e);
		}
	}

	/**
	 * Needs a live activity. Tapping the notification reopens DoubleDownActivity, where SINGLE_TOP
	 * reuses an instance already on top, and auto-cancel removes the notification on tap. The
	 * fixed ID makes each new notification replace the last one.
	 */
	public void notifyPendingTransaction()
	{
		DoubleDownActivity activity = DoubleDownApplication.getActivity();

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(activity)
						.setSmallIcon(R.drawable.icon)
						.setContentText(activity.getString(R.string.pendingTransactionTitle))
						.setContentTitle(activity.getString(R.string.app_name))
						.setContentInfo(activity.getString(R.string.pendingTransaction))
						.setAutoCancel(true);

		NotificationManager mNotificationManager =
				(NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(activity, DoubleDownActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, notificationIntent, 0);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(PENDING_TXN_ID, mBuilder.build());
	}

	/**
	 * Cancels by the same fixed ID, so it removes whichever pending notification is showing.
	 */
	public void cancelNotifyPendingTransaction()
	{
		DoubleDownActivity activity = DoubleDownApplication.getActivity();
		NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(
				Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(PENDING_TXN_ID);
	}

	/**
	 * Looks up productDefKey first, then falls back to amount, matching both against
	 * productDef.key. For example, if "x" matches nothing but amount "chips_100" equals a def key,
	 * DoPurchase("chips_100") runs. If neither matches, nothing happens and keep-alive is left
	 * untouched.
	 */
	public void inAppPurchase(String productDefKey, String amount)
	{
		String productKey = null;

		// A missing or empty store logs a warning and returns before any lookup.
		if(mChipsStoreCategory == null || mChipsStoreCategory.productDefs == null || mChipsStoreCategory.productDefs.size() == 0)
		{
			Log.w("DDI", "Purchase attempted but no products in chip store");
			return;
		}

		if (productDefKey != null && productDefKey.length() > 0)
		{
			for (ChipsProductDef productDef : mChipsStoreCategory.productDefs)
			{
				if (productDefKey.equals(productDef.key))
				{
					productKey = productDef.key;
				}
			}
		}

		// The fallback reads amount.length(), so amount must be non-null whenever the first lookup
		// finds nothing.
		if (productKey == null && amount.length() > 0)
		{
			for (ChipsProductDef productDef : mChipsStoreCategory.productDefs)
			{
				if (amount.equals(productDef.key))
				{
					productKey = productDef.key;
				}
			}
		}
		if (productKey != null)
		{
			DoubleDownActivity ddActivity = DoubleDownApplication.getActivity();
			if( ddActivity != null )
			{
				// Keep-alive is switched on before DoPurchase, so it covers the whole payment flow
				// until onPaymentFlowComplete switches it off.
				ddActivity.nativeEnableSFSKeepAlive( true );
			}
			DoPurchase(productKey);
		}
	}

	/**
	 * Has the same effect as setChipsStoreCategory.
	 */
	public void setChipStore(ChipsStoreCategory productsConfig)
	{
		mChipsStoreCategory = productsConfig;
	}

	/**
	 * Default is a no-op; unlike the other hooks, overriding it is optional.
	 */
	public void DoPause() {
		//this can be overridden
	}

	/**
	 * Can be called when the last payment flow completes.
	 */
	public void onPaymentFlowComplete() {
		DoubleDownActivity ddActivity = DoubleDownApplication.getActivity();
		if (ddActivity != null) {
			ddActivity.nativeEnableSFSKeepAlive(false);
		}
	}
}
