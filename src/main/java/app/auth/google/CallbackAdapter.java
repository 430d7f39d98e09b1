/*
 * Routes two library callbacks to whatever target holds. A completed sign-in task goes to
 * GoogleLoginProvider.handleSignInResult, and a purchases query response is forwarded to the
 * query's service through onPurchasesUpdated.
 */
package app.auth.google;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.cydavan.modules.purchase.google.GooglePurchaseServiceV3;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

public final class CallbackAdapter implements OnCompleteListener, PurchasesResponseListener {

	/**
	 * Untyped so one adapter class can serve both listeners. Each callback casts it, so passing
	 * the wrong kind of target throws ClassCastException when that callback fires.
	 */
	public final Object target;

	public CallbackAdapter(Object target) {
		this.target = target;
	}

	@Override
	public void onComplete(Task task) {
		GoogleLoginProvider provider = (GoogleLoginProvider) target;
		provider.handleSignInResult(task);
	}

	@Override
	public void onQueryPurchasesResponse(BillingResult result, List list) {
		GooglePurchaseServiceV3.PurchasesQuery target = (GooglePurchaseServiceV3.PurchasesQuery) this.target;
		target.service.onPurchasesUpdated(result,list);
	}
}
