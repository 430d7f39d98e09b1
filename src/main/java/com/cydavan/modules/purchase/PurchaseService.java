/*
 * Connects a platform store to a callback-driven front end for in-app purchases, using the Google,
 * Amazon or Samsung subclass picked on the first getInstance call. A purchase starts in
 * startStorePurchase, which maps a logical product name to a store id, sends the order to the
 * store and fires the one-shot checkout callback. The subclass later reports results through
 * onUpdatedTransactions. Successful transactions are queued and passed one at a time to the
 * receipt-validation callback, and receiptVerified then forwards matched ones to the
 * successful-purchases callback, while cancelled and failed sets go straight to their own
 * callbacks. Each callback is taken and cleared under its own lock before it runs, and the
 * defaults installed at creation register themselves again when called, so a slot must be armed
 * again after every use.
 */
package com.cydavan.modules.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.android.billingclient.api.Purchase;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.datamodules.Arguments;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.datamodules.ReadableArray;
import com.cydavan.modules.datamodules.ReadableMap;
import com.cydavan.modules.datamodules.WritableArray;
import com.cydavan.modules.datamodules.WritableMap;
import com.cydavan.modules.doubledownbridge.DoubledownBridge;
import com.cydavan.modules.purchase.amazon.AmazonPurchaseService;
import com.cydavan.modules.purchase.google.GooglePurchaseService;
import com.cydavan.modules.purchase.samsung.SamsungPurchaseService;
import com.cydavan.modules.utils.AutoCloseableLock;
import com.cydavan.modules.utils.PlatformHelper;
import com.cydavan.modules.utils.RenderTypeHelper;
import com.cydavan.modules.utils.SharedPreferenceUtils;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Abstract base: subclasses supply the store requests, consumption, marshalling and activity
 * hooks, while this class keeps the callback slots, the validation queue and product lookup.
 */
public abstract class PurchaseService implements ProductCatalog, StoreProxy
{
	/**
	 * Result states that the default callbacks below pass as the first argument of
	 * DoubledownBridge.postResultLegacy.
	 */
	public static final String STATE_FAIL = "fail";
	public static final String STATE_CANCEL = "cancel";
	public static final String STATE_SUCCESS = "success";

	/**
	 * Loosely typed transaction data. Keys read here are sku, purchaseId, receipt, signedData,
	 * signature, receiptId, code and reason, and each is cast to its expected type when read.
	 */
	public static class PurchaseTransaction extends HashMap<String, Object> {}
	
	protected static final String TAG = "PurchaseService";
	
	/**
	 * Local-storage key under which storeSuccessTransaction writes the serialised transaction, and
	 * which loadSuccessTransaction and removeStoredTransaction read or clear.
	 */
	protected final static String STORED_TRANSACTION_TAG = "stored_transaction";

	protected Activity mAssociatedActivity = null;
	/**
	 * Logical product name to store-specific id, set by setProductMap.
	 */
	protected Map<String, String> mProductMap = null;
	/**
	 * Store id to Product, filled from the store's info response. Each setProductMap call replaces
	 * it with an empty map until setProductsByStoreId publishes results.
	 */
	protected Map<String, Product> mProductsByStoreId = null;

	/**
	 * Static, so it points at the looper thread of the most recently constructed service.
	 */
	private static Handler sHandler;
	
    /**
     * Holder idiom: the JVM initialises INSTANCE once, lazily and thread-safely, the first time
     * getInstance touches Holder.
     */
    private static class Holder {
        private static final PurchaseService INSTANCE = createBillingService();
        private static PurchaseService createBillingService() {
			
			PurchaseService instance = null;
			switch (PlatformHelper.getPlatform())
			{
			case GOOGLE:
				instance = new GooglePurchaseService();
				break;
			case AMAZON:
				instance = new AmazonPurchaseService();
				break;
			case SAMSUNG:
				instance = new SamsungPurchaseService();
				break;
			// Other platforms get no service, so getInstance returns null for them and callers
			// must check.
			default:
				Log.w(TAG, String.format("No billing service implemented for platform %s.", PlatformHelper.getPlatform()));
			}
			
			// Installs the default callbacks that re-arm themselves, so every slot holds a handler
			// before the front end registers its own.
			if (instance != null) {
				instance.resetCancelledPurchasesCallback();
				instance.resetFailedPurchasesCallback();
				instance.resetPurchaseCheckoutCallback();
				instance.resetSuccessfulPurchasesCallback();
				instance.resetValidateReceiptCallback();
			}
			
            return instance;
        }
    }
    
    public static PurchaseService getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * One-shot callbacks: each is cleared when taken and must be set again to receive the next
     * event.
     */
    private Callback mReceiptValidationCallback = null, mCheckoutCallback;
    private Lock mVerificationLock = null;
	
	/**
	 * Successful transactions waiting for an armed validation callback, taken in FIFO order, one
	 * per validation request.
	 */
	private Queue<PurchaseTransaction> mPurchaseQueue = null;
	/**
	 * Purchases handed to validation, keyed by purchaseId, so receiptVerified can find them by
	 * receipt id.
	 */
	private Map<String, PurchaseTransaction> mUnverifiedPurchases = null;
	private Lock mCheckoutLock = null;;
    
    private Callback mSuccessfulPurchasesCallback = null;
    private Lock mSuccessfulLock = null;
    
    private Callback mCancelledPurchasesCallback = null;
    private Lock mCancellationLock = null;
    
    private Callback mFailedPurchasesCallback = null;
    private Lock mFailureLock = null;

    protected PurchaseService()
    {
    	// Store work posted through sHandler runs on this dedicated Purchases thread instead of
    	// the caller's thread.
    	HandlerThread ht = new HandlerThread("Purchases");
    	ht.start();
    	sHandler = new Handler(ht.getLooper());
    	
    	mPurchaseQueue = new LinkedList<PurchaseTransaction>();
    	mUnverifiedPurchases = new HashMap<String, PurchaseService.PurchaseTransaction>();
    	// One lock per callback slot; mVerificationLock covers the validation slot together with
    	// the queue and pending map.
    	mCheckoutLock = new ReentrantLock();
    	mVerificationLock = new ReentrantLock();
    	mSuccessfulLock = new ReentrantLock();
        mCancellationLock = new ReentrantLock();
        mFailureLock = new ReentrantLock();
    }
    
    /**
     * Does nothing in this base class.
     */
    public void startTestPurchase() {
    }
    
    /**
     * Only the first activity is kept. Later calls are logged and ignored until
     * disassociateActivity clears it, and the subclass hook runs only when an association
     * succeeds.
     */
    public void associateActivity(Activity activity)
    {
    	if (mAssociatedActivity == null)
    	{
	    	mAssociatedActivity = activity;
	    	onActivityAssociated(activity);
    	}
    	else
    	{
    		Log.d(TAG, "Ignoring attempt to associate unexpected activity when another one was already.");
    	}
    }
    
	public void disassociateActivity(Activity activity)
	{
		// Matching is by identity. The subclass hook runs before the reference is cleared, so the
		// hook can still use the activity.
		if (mAssociatedActivity == activity)
		{
			onActivityDisassociated(activity);
			mAssociatedActivity = null;
		}
		else
		{
    		Log.d(TAG, "Ignoring attempt to disassociate non-associated activity.");
		}
	}
    
    public void storeCurrencyCode(String currencyCode) {
    	// Stored in the associated activity's private preferences. Without an activity the call
    	// does nothing and the code is not kept.
    	if (mAssociatedActivity != null) {
    		SharedPreferences sharedPref = mAssociatedActivity.getPreferences(Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = sharedPref.edit();
    		editor.putString("currency_code", currencyCode);
    		editor.apply();
    	}
    }
    
    /**
     * Falls back to USD when nothing is stored and returns null when no activity is associated;
     * that value becomes the currency in checkout and purchase maps.
     */
    public String getCurrencyCode() {
    	if (mAssociatedActivity != null) {
    		SharedPreferences sharedPref = mAssociatedActivity.getPreferences(Context.MODE_PRIVATE);
    		String ret = sharedPref.getString("currency_code", "USD");
    		return ret;
    	}
    	
    	return null;
    }
	
    /**
     * Sets up the product map for guiding product look-up. This method
     * also triggers interaction with the store to retrieve basic product
     * information such as product prices.
     * <p>
     * @param productMap
     * A key-value map where the keys are the logical name of the product
     * and the values are the store-specific product identifiers.
     */
	public void setProductMap(Map<String, String> productMap)
	{
		mProductMap = productMap;

		// Product info is reset before the asynchronous request, so until the store answers, every
		// store-id lookup returns null.
		mProductsByStoreId = new HashMap<String, Product>();		
		// The request runs on the Purchases thread. The runnable holds the service weakly and
		// skips the request if the service has been collected.
		sHandler.post(new LeakLessRunnable(this)
		{
			@Override
			public void run()
			{
				PurchaseService service = thisService.get();
				if (service != null)
				{
					service.fireProductsInfoRequest();
				}
			}
		});
	}
	
	/**
	 * Returns a collection of Product objects, each containing information about
	 * a product returned by the underlying store. This method may return an empty
	 * collection or null if {@link #setProductMap(Map)} was not previously invoked
	 * or the store did not return any data on info request.
	 * 
	 * @return A Collection of Product objects or null.
	 */
	public Collection<Product> getProductsInfo()
	{
		return mProductsByStoreId == null ? null : mProductsByStoreId.values();
	}
	
	/**
	 * Returns a Product object containing info about the product with the given
	 * store-specific identifier or null if such information was not returned by
	 * the underlying store.
	 * 
	 * @param storeId
	 * The store-specific identifier of the product to be returned.
	 * @return
	 * A Product object representing the product to be retrieved or null
	 * if no information about such product was returned by the underlying
	 * store API.
	 * 
	 * @see #setProductMap(Map)
	 */
	public Product getProductForStoreId(String storeId)
	{
		return mProductsByStoreId == null ? null : mProductsByStoreId.get(storeId);
	}

	public Product getProductForInternalId(String commonId)
	{
		if (mProductMap == null)
		{
			return null;
		}
		
		// Two-step lookup: the logical name gives a store id, which is then looked up among store
		// results. A miss at either step yields null.
		String storeId = mProductMap.get(commonId);
		if (storeId == null)
		{
			return null;
		}
		
		return getProductForStoreId(storeId);
	}
	
    /**
     * Replaces the whole map, which publishes the product info fetched from the store.
     */
    public void setProductsByStoreId(Map<String, Product> productsByStoreId)
	{
		mProductsByStoreId = productsByStoreId;
	}

	/**
     * Sets up the receipt validation callback to be invoked as soon as the
     * underlying store informs about a completed transaction that needs
     * receipt validation.
     */
    @Override
	public void setupReceiptValidation(Callback callback) {
    	mReceiptValidationCallback = callback;
	}
    
    @Override
	public void setupPurchaseCheckout(Callback callback) {
    	mCheckoutCallback = callback;
	}
    
    @Override
	public void setupSuccessfulPurchases(Callback callback) {
    	mSuccessfulPurchasesCallback = callback;
	}
    
    @Override
    public void setupCancelledPurchases(Callback callback)
    {
    	mCancelledPurchasesCallback = callback;
    }
    
    @Override
    public void setupFailedPurchases(Callback callback)
    {
    	mFailedPurchasesCallback = callback;
    }
    
    public void startStorePurchase(String id)
	{
		startStorePurchase(id, null);
	}
	
    /**
     * Unknown logical ids are silently ignored, with no store call and no checkout callback. For a
     * known product the store purchase is fired first, then the checkout callback receives price,
     * currency and a count of 1.
     */
    public void startStorePurchase(final String id, String developerPayload)
    {
    	Product p = getProductForInternalId(id);
    	if (p != null)
    	{
    		firePurchaseToStore(p.getId(), developerPayload);
    		
    		// Try-with-resources needs API 19, so older devices take an equivalent explicit lock
    		// and unlock path. The same split recurs below.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    		{
    			onCheckout(p);
    		}
    		else
    		{
    			onCheckoutOldSchool(p);
    		}
    	}
    }
    
    /**
     * Checks the queue only, without triggering validation. It is called inside the locked
     * validation sections.
     */
    private boolean hasUnverifiedPurchases()
    {
    	return hasUnverifiedPurchases(false);
    }
    
    /**
     * Delegates to the subclass, which decides how pending store purchases are processed again.
     */
    public void verifyUnverified()
    {
    	consumeUnverifiedPurchases();
    }
    
    /**
     * True while successful transactions are still queued. With requestValidation set it also
     * tries to hand the next one to the validation callback, which succeeds only if that callback
     * is currently armed.
     */
    public boolean hasUnverifiedPurchases(boolean requestValidation)
	{
		if (! mPurchaseQueue.isEmpty())
		{
			if (requestValidation)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
					requestReceiptValidation();
				}
				else
				{
					requestReceiptValidationOldSchool();
				}
			}
			return true;
		}
		return false;
	}
    
    /**
     * Builds purchase maps for each receipt id found among purchases sent to validation and skips
     * unknown ids. For example, ids [a, b] with only a pending yield a one-element array. If none
     * match, the successful-purchases callback is not taken and stays armed.
     */
    public void receiptVerified(ReadableMap receiptData, ReadableArray receiptIds) {
    	WritableArray purchaseDataArray = Arguments.createArray();
    	
    	for (int i = 0; i < receiptIds.size(); i++) {
			String receiptId = receiptIds.getString(i);
			PurchaseTransaction purchase = mUnverifiedPurchases.get(receiptId);
			if (purchase != null) {
				WritableMap purchaseData = arrangePurchaseInfo(purchase);
				purchaseDataArray.pushMap(purchaseData);
			}
		}
    	
    	if (purchaseDataArray.size() > 0) {
    		
            Callback callback = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
	            callback = getCompletedTransactionsCallback();
            }
            else
            {
            	callback = getCompletedTransactionsCallbackOldSchool();
            }
            
            if (callback != null)
            {
                // First argument is null for no error and the second is the array of purchase
                // maps, the same shape used by every callback invocation here.
                callback.invoke(null, purchaseDataArray);
            }
    	}
    }
    
    abstract protected void onActivityAssociated(Activity activity);
    abstract protected void onActivityDisassociated(Activity activity);
    
    abstract protected void fireProductsInfoRequest();

    abstract protected void firePurchaseToStore(String productId);
    
    abstract protected void firePurchaseToStore(String productId, String developerPayload);
    
    @RequiresApi(Build.VERSION_CODES.KITKAT)
	private void onCheckout(Product product)
    {
    	if (product!=null)
    	{
    	   	Callback callback = null;
    		// The callback is taken and cleared under the lock but invoked outside it, so only one
    		// caller gets a given callback and no lock is held while callback code runs.
    		try (AutoCloseableLock autoLock = new AutoCloseableLock(mCheckoutLock))
    		{
    			callback = mCheckoutCallback;
    			mCheckoutCallback = null;
    		}
    		
			if (callback !=  null)
			{
				WritableMap checkoutMap = arrangeCheckoutInfo(product);
				callback.invoke(null, checkoutMap);
			}
    	}
    }
    
    /**
     * Pre-API-19 twin of onCheckout with explicit lock and unlock.
     */
    private void onCheckoutOldSchool(Product product) {
    	if (product!=null)
    	{
    	   	Callback callback = null;
    		mCheckoutLock.lock();
    		try
    		{
    			callback = mCheckoutCallback;
    			mCheckoutCallback = null;
    		}
    		finally
    		{
    			mCheckoutLock.unlock();
    		}
    		
			if (callback !=  null)
			{
				WritableMap checkoutMap = arrangeCheckoutInfo(product);
				callback.invoke(null, checkoutMap);
			}
    	}
    }
    
    /**
     * Example: a product priced 4.99 with no stored currency gives price 4.99, currency USD and
     * count 1. The currency is read through the singleton rather than this instance.
     */
    private WritableMap arrangeCheckoutInfo(Product product) {

    	WritableMap checkoutMap = Arguments.createMap();
    	
		checkoutMap.putDouble("price", product.getPriceAsNumber());
		checkoutMap.putString("currency", getInstance().getCurrencyCode());
		checkoutMap.putInt("count", 1);
		
    	return checkoutMap;
    }
    
    /**
     * Entry point for subclasses to report a batch of store results, where any set may be null.
     * Callbacks are notified before consumption starts, so they see each transaction before it is
     * consumed at the store.
     */
    protected void onUpdatedTransactions(Set<PurchaseTransaction> successfulTransactions, Set<PurchaseTransaction> cancelledTransactions, Set<PurchaseTransaction> failedTransactions)
    {
    	if (successfulTransactions != null)
    	{
	    	onSuccessfulTransactions(successfulTransactions);
    	}

    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    	{
	        if (cancelledTransactions != null)
	        {
		        onCancelledTransactions(cancelledTransactions);
	        }

	        if (failedTransactions != null)
	        {
	        	onFailedTransactions(failedTransactions);
	        }
    	}
    	else
    	{
	        if (cancelledTransactions != null)
	        {
		        onCancelledTransactionsOldSchool(cancelledTransactions);
	        }

	        if (failedTransactions != null)
	        {
	        	onFailedTransactionsOldSchool(failedTransactions);
	        }
    	}
    	
    	// Consumption covers all three sets, including cancelled and failed ones.
    	resetPurchaseProduct(successfulTransactions);
    	resetPurchaseProduct(cancelledTransactions);
    	resetPurchaseProduct(failedTransactions);
    }
    
    private void resetPurchaseProduct(Set<PurchaseTransaction> transactions)
    {

		// When the newer purchase service is active, consumption is skipped here entirely.
		if (PurchaseServiceV2.getInstance().IsActive())
		{
			return;
    	}

    	if (transactions != null)
    	{
			for(PurchaseTransaction transaction: transactions)
			{
				firePurchaseConsumption(transaction);
			}
    	}
	}
    
    abstract protected void firePurchaseConsumption(PurchaseTransaction transaction);
    
    /**
     * Queues every success, then attempts a single validation. The remaining items wait until a
     * callback is registered again and another request is made, for example through
     * hasUnverifiedPurchases(true).
     */
    private void onSuccessfulTransactions(Set<PurchaseTransaction> transactions)
    {   
    	mPurchaseQueue.addAll(transactions);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
	    	requestReceiptValidation();
        }
        else
        {
        	requestReceiptValidationOldSchool();
        }
    }
    
    @RequiresApi(Build.VERSION_CODES.KITKAT)
	private void requestReceiptValidation()
    {
		// Monitoring markers 1 to 4 show how far each call gets: entry, a purchase taken, past the
		// lock, callback invoked.
		LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring("requestReceiptValidation_1", "inApp receipt lock");

		Callback callback = null;
		PurchaseTransaction purchase = null;
		
		try (AutoCloseableLock autoLock = new AutoCloseableLock(mVerificationLock))
		{
			// Both checks are needed: with no armed callback nothing is dequeued, so a purchase is
			// never removed without a handler to receive it.
			if (mReceiptValidationCallback != null && hasUnverifiedPurchases())
			{
				callback = mReceiptValidationCallback;
				mReceiptValidationCallback = null;
				purchase = mPurchaseQueue.remove();

				LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring("requestReceiptValidation_2", "inApp receipt lock");

				// Only purchases with a purchaseId are recorded for receiptVerified. Others are
				// still sent to validation but cannot be matched by id later.
				String purchaseKey = (String) purchase.get("purchaseId");
				if(null != purchaseKey)
					mUnverifiedPurchases.put(purchaseKey, purchase);
			}
		}
		catch (Exception e)
		{
			// An exception in the locked section is reported and swallowed. Any callback and
			// purchase already taken are still used below.
			LogWrapper.getInstance().sendAWSKinesisFireHoseForError("requestReceiptValidation_exception : " + e.toString(),"inApp receipt lock");
		}


		LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring("requestReceiptValidation_3", "inApp receipt lock");

		// Marshalling and the callback run outside the lock, and the subclass decides the argument
		// layout.
		if (callback != null && purchase != null)
		{
			ReadableArray purchaseInfo = marshallPurchaseVerificationParams(purchase);

			callback.invoke(null, purchaseInfo);
			LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring("requestReceiptValidation_4", "inApp receipt lock");
		}
    }
    
    /**
     * Pre-API-19 twin of requestReceiptValidation. It sends no monitoring events and does not
     * record the purchase in mUnverifiedPurchases.
     */
    private void requestReceiptValidationOldSchool()
    {
    	Callback callback = null;
    	PurchaseTransaction purchase = null;
    	
    	mVerificationLock.lock();
    	try
    	{
    		if (mReceiptValidationCallback != null && hasUnverifiedPurchases())
    		{
    			callback = mReceiptValidationCallback;
    			mReceiptValidationCallback = null;
    			purchase = mPurchaseQueue.remove();
    		}
    	}
    	finally
    	{
    		mVerificationLock.unlock();
    	}
    	
		if (callback != null && purchase != null)
		{
			ReadableArray purchaseInfo = marshallPurchaseVerificationParams(purchase);
			
			callback.invoke(null, purchaseInfo);
		}
    }

    abstract protected ReadableArray marshallPurchaseVerificationParams(PurchaseTransaction purchase);
    
    abstract protected void consumeUnverifiedPurchases();
    
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private void onCancelledTransactions(Set<PurchaseTransaction> cancelledTransactions)
    {
    	Callback callback = null;
    	// A null or empty set leaves the callback in place. A non-empty set takes it and passes
    	// every cancelled transaction in one array.
    	if (cancelledTransactions != null && cancelledTransactions.size() > 0) {

    		try (AutoCloseableLock autoLock = new AutoCloseableLock(mCancellationLock)) {
    			callback = mCancelledPurchasesCallback;
    			mCancelledPurchasesCallback = null;
    		}
        	
        	invokeCancelCallback(callback, cancelledTransactions);
    	}
    }
    
    private void onCancelledTransactionsOldSchool(Set<PurchaseTransaction> cancelledTransactions) {
    	Callback callback = null;
    	if (cancelledTransactions != null && cancelledTransactions.size() > 0) {
    		mCancellationLock.lock();
    		try {
    			callback = mCancelledPurchasesCallback;
    			mCancelledPurchasesCallback = null;
    		} finally {
    			mCancellationLock.unlock();
    		}
    		
        	invokeCancelCallback(callback, cancelledTransactions);
    	}
    }
    
    /**
     * Re-checks its inputs so it stands alone. A null callback means the cancellation batch is
     * dropped.
     */
    private void invokeCancelCallback(Callback callback, Set<PurchaseTransaction> cancelledTransactions)
    {
    	if (callback != null && cancelledTransactions != null && cancelledTransactions.size() > 0)
    	{
    		WritableArray purchaseDataArray = Arguments.createArray();
    		
        	for (PurchaseTransaction purchase : cancelledTransactions)
        	{
        		WritableMap purchaseData = arrangePurchaseInfo(purchase);
        		purchaseDataArray.pushMap(purchaseData);
        	}
        	
    		callback.invoke(null, purchaseDataArray);
    	}
    }
    
    /**
     * Product fields are added only when the sku matches fetched product info, and itemType is
     * then always chips. Receipt fields are copied only when present, so the keys vary by store.
     */
    private WritableMap arrangePurchaseInfo(PurchaseTransaction purchase) {
    	
    	WritableMap purchaseData = Arguments.createMap();

    	String productId = (String)purchase.get("sku");
    	Product productInfo = getProductForStoreId(productId);
    	if(productInfo != null)
    	{
    		purchaseData.putDouble("price", productInfo.getPriceAsNumber());
    		purchaseData.putString("currency", getCurrencyCode());
    		purchaseData.putString("itemName", productInfo.getTitle());
    		purchaseData.putString("itemType", "chips");
    		purchaseData.putString("itemId", productInfo.getId());	
    	}
    	
		if (purchase.containsKey("receipt")) {
			purchaseData.putString("receipt", (String) purchase.get("receipt"));
		}
		
		if (purchase.containsKey("signedData")) {
			purchaseData.putString("signedData", (String) purchase.get("signedData"));
    	}
    	
		if (purchase.containsKey("signature")) {
			purchaseData.putString("signature", (String) purchase.get("signature"));
    	}
		
		if (purchase.containsKey("receiptId")) {
			purchaseData.putString("receiptId", (String) purchase.get("receiptId"));
    	}
		
		if (purchase.containsKey("purchaseId")) {
			purchaseData.putString("purchaseId", (String) purchase.get("purchaseId"));
    	}
		
    	return purchaseData;
    }
    
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private void onFailedTransactions(Set<PurchaseTransaction> failedTransactions)
    {
    	Callback callback = null;
    	// Same take-and-clear pattern as cancellations, using the failure lock and slot.
    	if (failedTransactions != null && failedTransactions.size() > 0) {
    		
    		try (AutoCloseableLock autoLock = new AutoCloseableLock(mFailureLock)) {
    			callback = mFailedPurchasesCallback;
    			mFailedPurchasesCallback = null;
    		}
        	
			invokeFailureCallback(callback, failedTransactions);
    		
    	}
    }
    
    private void onFailedTransactionsOldSchool(Set<PurchaseTransaction> failedTransactions) {
    	Callback callback = null;
    	if (failedTransactions != null && failedTransactions.size() > 0) {
    		mFailureLock.lock();
    		try {
    			callback = mFailedPurchasesCallback;
    			mFailedPurchasesCallback = null;
    		} finally {
    			mFailureLock.unlock();
    		}
    		
			invokeFailureCallback(callback, failedTransactions);
    	}
    }
    
    /**
     * Sends one failure map per transaction, in set iteration order, as a single array.
     */
    private void invokeFailureCallback(Callback callback, Set<PurchaseTransaction> failedTransactions) {
    	
    	if (callback != null && failedTransactions != null && failedTransactions.size() > 0)
    	{
    		WritableArray failedDataArray = Arguments.createArray();
    		
        	for (PurchaseTransaction entry : failedTransactions)
        	{
        		WritableMap failedData = arrangeFailureInfo(entry);
        		failedDataArray.pushMap(failedData);
        	}
        	
    		callback.invoke(null, failedDataArray);
    		
    	}
	}

	/**
	 * Each entry must hold an Integer under code, because a missing code fails when unboxed for
	 * putInt; reason is passed on as found.
	 */
	private WritableMap arrangeFailureInfo(PurchaseTransaction entry) {
		
    	WritableMap reasonData = Arguments.createMap();
    	if (entry != null) {
    		reasonData.putInt("code", (Integer) entry.get("code"));
    		reasonData.putString("reason", (String) entry.get("reason"));
    	}
    	
    	return reasonData;
	}

	/**
	 * Take-and-clear of the success callback, used by receiptVerified.
	 */
	@RequiresApi(Build.VERSION_CODES.KITKAT)
	private Callback getCompletedTransactionsCallback() {
        Callback callback = null;
        try (AutoCloseableLock autoLock = new AutoCloseableLock(mSuccessfulLock)) {
            callback = mSuccessfulPurchasesCallback;

            mSuccessfulPurchasesCallback = null;
        }
        return callback;
    }
    
    private Callback getCompletedTransactionsCallbackOldSchool() {
    	Callback callback = null;
    	mSuccessfulLock.lock();
    	try {
    		callback = mSuccessfulPurchasesCallback;
    		
    		mSuccessfulPurchasesCallback = null;
    	} finally 
    	{	
    		mSuccessfulLock.unlock();
    	}
    	return callback;
    }

    /**
     * Subclasses turn validation-callback arguments into the payload that is posted on success.
     */
    protected abstract ReadableMap getReceiptData(Object... args);

	/**
	 * Serialises the whole transaction to JSON for monitoring. Failures are only logged locally,
	 * so reporting cannot interrupt a purchase flow.
	 */
	protected void SendIAPReceiptToFireHose(PurchaseTransaction purchase)
	{
		try
		{
			Gson gson = new Gson();
			String purchaseInfo = gson.toJson(purchase);
			LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(purchaseInfo, "inApp receipt");
		}catch (Exception e)
		{
			Log.d(TAG,e.toString());
		}
	}

	/**
	 * Sends cause and code as a JSON map of strings, so reason code 7 is sent as "7". Errors are
	 * logged locally and not thrown.
	 */
	protected void SendIAPFailReasonToFireHose(String reason, int reasonCode)
	{
		try
		{
			Gson gson = new Gson();
			Map<String,String> errorData = new HashMap<String, String>();
			errorData.put("cause",reason);
			errorData.put("code",""+reasonCode);
			String errorInfo = gson.toJson(errorData);
			LogWrapper.getInstance().sendAWSKinesisFireHoseForError(errorInfo,"inApp fail reason");
		}
		catch(Exception e)
		{
			Log.d(TAG,e.toString());
		}
	}

	/**
	 * Persists only under the webview renderer and skips any transaction whose JSON contains
	 * cancelAll. A new write replaces the previous one under the same key, so at most one is kept.
	 */
	private void storeSuccessTransaction(PurchaseTransaction purchase) {
		if (RenderTypeHelper.isWebview()) {
			Gson gson = new Gson();
			String transactionString = gson.toJson(purchase);
			if(!transactionString.contains("cancelAll")) {
				SharedPreferenceUtils.getInstance(mAssociatedActivity).setLocalStorageItem(STORED_TRANSACTION_TAG, transactionString);
			}
		}
	}

	/**
	 * Returns null when nothing is stored or the stored text cannot be parsed. Parse errors are
	 * logged, not thrown.
	 */
	protected PurchaseTransaction loadSuccessTransaction() {
		PurchaseTransaction transactionDetail = null;
		try {
			String omxPurchase = SharedPreferenceUtils.getInstance(mAssociatedActivity).getLocalStorageItem(STORED_TRANSACTION_TAG);
			Gson gson = new Gson();
			transactionDetail = gson.fromJson(omxPurchase, PurchaseTransaction.class);
		} catch (Exception ex) {
			Log.d(TAG, ex.toString());
		}
		return transactionDetail;
	}

	/**
	 * Clears the single stored transaction, using the associated activity as context.
	 */
	protected void removeStoredTransaction() {
		SharedPreferenceUtils.getInstance(mAssociatedActivity).removeLocalStorageItem(STORED_TRANSACTION_TAG);
	}

	protected abstract void consumeStoredTransaction(List<Purchase> purchaseToRestore);


	/**
	 * Base for posted tasks: the weak reference lets the service be collected while a task is
	 * still queued, so subclasses must check thisService.get() for null.
	 */
	public abstract static class LeakLessRunnable implements Runnable
	{
		protected WeakReference<PurchaseService> thisService = null;
		
		protected LeakLessRunnable(PurchaseService service)
		{
			thisService = new WeakReference<PurchaseService>(service);
		}
	}
	
	/**
	 * Default validation handler: it re-arms itself first so a later purchase can be validated,
	 * then posts success with the receipt data the subclass extracts from the arguments.
	 */
	protected void resetValidateReceiptCallback() {
		setupReceiptValidation(new Callback() {
			public void invoke(Object... args) {
				PurchaseService.this.resetValidateReceiptCallback();

				DoubledownBridge.getInstance().postResultLegacy(PurchaseService.STATE_SUCCESS, getReceiptData(args));
			}

		});
	}

	/**
	 * Default checkout handler: it only re-arms itself and discards the checkout info it receives.
	 */
	protected void resetPurchaseCheckoutCallback() {
		setupPurchaseCheckout(new Callback() {

			public void invoke(Object... args) {
				PurchaseService.this.resetPurchaseCheckoutCallback();
			}

		});
	}

	/**
	 * Default success handler: it only re-arms itself, so verified purchases reach nothing beyond
	 * this call until the front end registers a handler.
	 */
	protected void resetSuccessfulPurchasesCallback() {
		setupSuccessfulPurchases(new Callback() {

			public void invoke(Object... args) {
				PurchaseService.this.resetSuccessfulPurchasesCallback();
			}

		});
	}

	/**
	 * Posts the cancel state without any detail of which transactions were cancelled.
	 */
	protected void resetCancelledPurchasesCallback() {
		setupCancelledPurchases(new Callback() {

			public void invoke(Object... args) {
				PurchaseService.this.resetCancelledPurchasesCallback();

				WritableMap map = Arguments.createMap();
				map.putString("state", PurchaseService.STATE_CANCEL);

				DoubledownBridge.getInstance().postResultLegacy(PurchaseService.STATE_CANCEL, map);
			}

		});
	}

	protected void resetFailedPurchasesCallback() {
		setupFailedPurchases(new Callback() {

			// Re-arms itself, then builds a message from the first failure in the array argument.
			// In the invokeFailureCallback shape args[0] is null and skipped and args[1] holds the
			// array, so code 3 with reason x gives "code : 3, reason : x". Parse errors are
			// printed and the fail state is still posted.
			public void invoke(Object... args) {
				PurchaseService.this.resetFailedPurchasesCallback();

				WritableMap map = Arguments.createMap();
				try {
					for (Object obj : args) {
						if (obj != null) {
							ReadableArray array = (ReadableArray)obj;
							
							map.putString("message", "code : " + array.getMap(0).getInt("code") + ", reason : "+ array.getMap(0).getString("reason"));
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				map.putString("state", PurchaseService.STATE_FAIL);
				
				DoubledownBridge.getInstance().postResultLegacy(PurchaseService.STATE_FAIL, map);
			}

		});
	}
}
