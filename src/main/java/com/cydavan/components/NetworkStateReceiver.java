/*
 * Tracks network connectivity through one broadcast receiver and a three-value state, and queues a
 * LoadGame action when the network comes up. register and unregister do nothing until
 * setGameInitialized is called, and reset clears both the state and that flag. When a broadcast
 * reports loss, checkForInternet shows a blocking dialog. Each OK press re-checks the network
 * until a connection exists. moveOn then dismisses the dialog and queues the load.
 */
package com.cydavan.components;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.R;
import com.cydavan.actions.ActionManager;
import com.cydavan.actions.LoadGame;
import com.cydavan.misc.DoubleDownUtils;

public class NetworkStateReceiver extends BroadcastReceiver {

	public static final int NOT_INITIALIZED = 0;
	public static final int CONNECTED = 1;
	public static final int DISCONNECTED = 2;
	
	private static NetworkStateReceiver mInstance = new NetworkStateReceiver();  
	private int mConnectionState = NOT_INITIALIZED;
	private boolean mGameInitialized = false;

	private NetworkStateReceiver()
	{

	}

	public static NetworkStateReceiver getInstance()
	{
		return mInstance;
	}

	/**
	 * Stores any int without a range check; the class itself uses only the three constants above.
	 */
	public void setState( int state )
	{
		mConnectionState = state;
	}

	public int getState()
	{
		return mConnectionState;
	}

	public void setGameInitialized()
	{
		mGameInitialized = true;
	}

	/**
	 * Registers the shared instance for CONNECTIVITY_ACTION on the activity. Both this and
	 * unregister are no-ops until setGameInitialized has run.
	 */
	public void register()
	{
		if( mGameInitialized == true )
		{
			IntentFilter filter = new IntentFilter( ConnectivityManager.CONNECTIVITY_ACTION );

			DoubleDownApplication.getActivity().registerReceiver( mInstance, filter );
		}
	}

	public void unregister()
	{
		if( mGameInitialized == true )
		{
			DoubleDownApplication.getActivity().unregisterReceiver( mInstance );
		}
	}

	@Override
	public void onReceive( Context context, Intent intent )
	{
		Log.d( "app", "Network connectivity change");
		// A broadcast without extras is ignored entirely.
		if (intent.getExtras() != null)
		{
			NetworkInfo ni = DoubleDownUtils.getNetworkInfo();
			if ( ( ni != null) && ( ni.getDetailedState() == NetworkInfo.DetailedState.CONNECTED ) )
			{
				Log.i("app", "Network " + ni.getTypeName() + " connected");
				// moveOn runs only on the change into CONNECTED, so repeated connected broadcasts
				// do not queue duplicate loads.
				if (mConnectionState != CONNECTED)
				{
					mConnectionState = CONNECTED;
					moveOn();
				}
			}
			// Both checks can run on the same broadcast. EXTRA_NO_CONNECTIVITY is read as false
			// when absent.
			if ( intent.getExtras().getBoolean( ConnectivityManager.EXTRA_NO_CONNECTIVITY , Boolean.FALSE ) )
			{
				Log.d( "app", "There's no network connectivity" );
				// Only a prior CONNECTED drops to DISCONNECTED, and NOT_INITIALIZED stays as it
				// is. Either way, the next connected broadcast triggers moveOn.
				if( mConnectionState == CONNECTED )
				{
					mConnectionState = DISCONNECTED;
				}

				checkForInternet();
			}
		}
	}

	/**
	 * Reads network info again itself. When connected, it calls moveOn directly without touching
	 * mConnectionState.
	 */
	public void checkForInternet()
	{
		NetworkInfo ni = DoubleDownUtils.getNetworkInfo();
		if((ni == null) || (ni.getDetailedState() != NetworkInfo.DetailedState.CONNECTED))
		{
			final DoubleDownActivity activity = DoubleDownApplication.getActivity();

			// With no activity, nothing is shown and no load is queued.
			if(activity != null)
			{
				// Any existing dialog is dismissed and dropped first, so the activity holds one
				// dialog at most.
				if (activity.mAlertDialog != null)
				{
					if(activity.mAlertDialog.isShowing() == true)
					{
						activity.mAlertDialog.dismiss();
					}
					activity.mAlertDialog = null;
				}
				
				// The dialog is not cancelable, so only OK closes it. OK re-runs this check, which
				// either shows a fresh dialog or moves on.
				activity.mAlertDialog = new AlertDialog.Builder(activity)
						.setMessage( activity.getString( R.string.nsr_no_connection_text ) )
						.setTitle( activity.getString( R.string.nsr_no_connection_title ) )
						.setCancelable( false )
						.setNeutralButton( android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton)
							{
								checkForInternet();
							}
						})
						.create();
				activity.mAlertDialog.show();
			}
		}
		else
		{
			moveOn();
		}
	}


	public void moveOn()
	{
		Log.d("DDI", "NSR state reload");
		// Any exception here, such as no activity or no dialog, is swallowed so the LoadGame
		// action is still queued.
		try{
			if(DoubleDownApplication.getActivity().mAlertDialog.isShowing())
				DoubleDownApplication.getActivity().mAlertDialog.dismiss();
		}
		catch(Exception e){}
		
		//load action at this state should be loaded again
		ActionManager.getInstance().addAction(new LoadGame());
	}

	/**
	 * Reset network state receiver instance.
	 */
	public void reset() {
		mConnectionState = NOT_INITIALIZED;
		mGameInitialized = false;
	}
}
