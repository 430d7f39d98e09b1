/*
 * Billing backend whose hooks all do nothing: getPackages returns null and activity results are
 * reported as unhandled. A DoPurchase call from inAppPurchase therefore starts no purchase.
 */
package com.cydavan.components.billing;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class PlayPhoneBilling extends AbsBillingService
{
    @Override
    public void DoResume()
    {

    }

    @Override
    public void DoSuspend()
    {
    
    }

    @Override
    public void DoStart(Context context)
    {
    	
    }

    @Override
    public void DoStop()
    {
    
    }

    @Override
    public void DoCreate(Context context)
    {
    
    }

    @Override
    public void DoDestroy()
    {
    
    }

    /**
     * Null here means no package list is offered.
     */
    @Override
    public String getPackages() {
        return null;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    @Override
    public void DoPurchase(String productDefKey)
    {

    }

    @Override
    public void getPreviousPurchases(Boolean showProgress)
    {
    }

	@Override // no implementation required
	public void confirmPurchase(JSONObject txnObj)
	{
		
	}
	
	@Override
	public void resetState()
	{
		
	}
}
