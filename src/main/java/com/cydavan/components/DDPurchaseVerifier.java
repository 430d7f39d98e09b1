/*
 * Serves as Security's verifier callback by queuing each signed purchase as a VerifyPurchaseGoogle
 * state on the activity's state manager.
 */
package com.cydavan.components;

import com.cydavan.DoubleDownActivity;
import com.cydavan.states.VerifyPurchaseGoogle;

public class DDPurchaseVerifier implements Security.PurchaseVerifier {
	private final DoubleDownActivity _activity;
	
	public DDPurchaseVerifier(final DoubleDownActivity activity) {
		_activity = activity;
	}

	@Override
	public void verify(String signedData, String signature) {
		// With no state manager, the purchase is dropped.
		if (_activity._stateManager != null) {
			_activity._stateManager.addState(new VerifyPurchaseGoogle(signedData, signature));
		}
	}
}
