/*
 * Resumes the current billing service when an activity exists, then finishes either way.
 */
package com.cydavan.actions;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.components.billing.BillingFactory;

public class Resume extends Action{
	
	@Override
	public void run() {
		DoubleDownActivity activity = DoubleDownApplication.getActivity();
		if(activity != null){
			BillingFactory.getCurrentBillingService().DoResume();
		}
		finished();
	}
}
