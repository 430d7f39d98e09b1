/*
 * Passes completion of the async logout request to SessionEvents.onLogoutFinish, posted to the
 * thread that created this listener.
 */
package com.cydavan.components.facebook;

import android.os.Handler;

public class DDILogoutRequestListener extends BaseRequestListener 
{
	private Handler _handler = new Handler();
	
	@Override
	public void onComplete(String response, final Object state)
	{
		_handler.post(new Runnable() 
		{
	        @Override
	        public void run() 
	        {
	            SessionEvents.onLogoutFinish();
	        }
		});
	}
}
