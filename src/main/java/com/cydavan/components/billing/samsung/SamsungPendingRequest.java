/*
 * Holds one Samsung purchase waiting for server verification; the pending-purchase history stores
 * it by getKey, and its fields go through default Java serialization.
 */
package com.cydavan.components.billing.samsung;

import com.cydavan.components.billing.PendingRequest;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SamsungPendingRequest extends PendingRequest
{
	private static final long serialVersionUID = -1L;
	public Boolean mVerified;
	public String mSku;
	public String mPurchaseToken;
	
	public SamsungPendingRequest(String sku, String purchaseToken)
	{
		// Line breaks are stripped so the token is the same in the key and in the verification
		// request; a null token throws here.
		mPurchaseToken = purchaseToken.replace("\n", "");
		mSku = sku;
	}

	@Override
	public Boolean isVerified()
	{
		return mVerified;
	}

	@Override
	public void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
	}

	@Override
	public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
	}

	@Override
	public String getKey()
	{
		// SKU followed by token, so "a1" and "p9" give "a1p9".
		return mSku + mPurchaseToken;
	}
	
	public String getSku()
	{
		return mSku;
	}
	
	public String getPurchaseToken()
	{
		return mPurchaseToken;
	}
}
