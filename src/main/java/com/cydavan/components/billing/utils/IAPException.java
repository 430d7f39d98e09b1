package com.cydavan.components.billing.utils;

/**
 * Encapsulates the error codes and messages returned from calls to the IAP services API.
 */
public class IAPException extends Exception
{
	private static final long serialVersionUID = -1680239753390465652L;
	IAPResult mResult;

	public IAPException(IAPResult r)
	{
		this(r, null);
	}

	public IAPException(int response, String message)
	{
		this(new IAPResult(response, message));
	}

	public IAPException(IAPResult r, Exception cause)
	{
		// The exception message comes from the result; cause may be null.
		super(r.getMessage(), cause);
		mResult = r;
	}

	public IAPException(int response, String message, Exception cause)
	{
		this(new IAPResult(response, message), cause);
	}

	public IAPResult getResult()
	{
		return mResult;
	}
}
