/*
 * Intermediate base for billing backends that track purchases until they are confirmed. A single
 * static TransactionHistory, pending request and context are shared by every subclass and
 * instance. resetState clears only the pending request and leaves history intact.
 */
package com.cydavan.components.billing;

import android.content.Context;
import android.content.Intent;

public abstract class AbsConfirmableBillingService extends AbsBillingService {
	// transaction status is stored in this
	protected static final TransactionHistory sHistory =
	        new TransactionHistory();
	protected static PendingRequest sPendingRequest = null;
	protected static Context sContext = null;

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode,
	        Intent data) {
		return false;
	}

	@Override
	public void resetState() {
		sPendingRequest = null;
	}

	public static TransactionHistory getHistory() {
		return sHistory;
	}
}
