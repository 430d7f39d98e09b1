/*
 * Bridges the game's web page to native code. The page calls alert with a JSON message holding
 * command, action and params, and onJsAlert dispatches on the two-letter command to handlers for
 * audio, purchases, login, opening and posting, and tracking. Audio goes to the ChannelManager,
 * login and posts go to DDFacebook, and purchases go to Google billing or the Amazon SDK depending
 * on the current platform. Replies reach the page as javascript URLs that call
 * DD.Controller.sendEvent. Page load progress also drives the native progress bar.
 */
package com.cydavan.components;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.GameData;
import com.cydavan.R;
import com.cydavan.components.facebook.DDFacebook;
import com.cydavan.inapp.BillingService;
import com.cydavan.models.ChipsProductDef;
import com.cydavan.models.ChipsStoreCategory;

import java.util.List;

import org.json.JSONObject;

public class DDWebChromeClient extends WebChromeClient  {
	
  String TAG = "DDI";

  ChannelManager _channelManager;
	DDFacebook _doubleDownFacebook;
	DDPurchaseVerifier _purchaseVerifier;
	BillingService _billingService;
  AudioGrabber _audioGrabber;
  ChipsStoreCategory _chipsStoreCategory;
  
  public DDWebChromeClient(ChannelManager channelManager, DDFacebook doubleDownFacebook, BillingService billingService, DDPurchaseVerifier purchaseVerifier, AudioGrabber audioGrabber, 
		  ChipsStoreCategory chipsStoreCategory) {
	  _channelManager = channelManager;
		_doubleDownFacebook = doubleDownFacebook;
		_billingService = billingService;
		_purchaseVerifier = purchaseVerifier;
		_chipsStoreCategory = chipsStoreCategory;
	    _audioGrabber = audioGrabber;
  }

	@Override
  public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
    String s = consoleMessage.lineNumber() + ": " + consoleMessage.message();
    return true;
  }
  
  @Override
  public void onProgressChanged(WebView view, int progress) {
	  DoubleDownActivity activity = DoubleDownApplication.getActivity();

	  if (activity != null) {
		  ProgressBar loader = (ProgressBar)activity.findViewById(R.id.progressBar1);
		  // The bar is shown on every update and hidden only at 100, so it stays visible
		  // throughout a load.
		  loader.setVisibility(View.VISIBLE);
		  
		  if (progress == 100) {
			  loader.setVisibility(View.GONE);
		  }
		  
		  // Every progress update stops all channels, not only the first, so sound stays silent
		  // while a page loads.
		  _channelManager.stopAll();
	  }
  }
  
  public void doAudioCommand(String channel, String trackName) {
		// ALL takes precedence over any track name. Otherwise the track name stop stops that
		// channel and any other name is played, so channel fx2 with track stop stops fx2.
		if (channel.equals("ALL")) {
			Log.e(TAG, "android: stopping all sounds");
			_channelManager.stopAllChannels();
		}
		else if (trackName.equals("stop")) {
			_channelManager.stopChannel(channel);
		}
		else {
			_channelManager.playSound(channel, trackName);
		}
	}
  
  public void handleAlertCommand_st(String action, JSONObject params) {
	  if (action.equals("commenceLogin")) {
		  _doubleDownFacebook.login();
	  }
	  else if (action.equals("appLoggedOut")) {
		  _doubleDownFacebook.logout();
	  }
  }

  public void handleAlertCommand_op(String action, JSONObject params) {
	  DoubleDownActivity activity = DoubleDownApplication.getActivity();

	  if (activity != null) {
		  if (action.equals("openPopup")) {
			  String url = params.optString("url");
			  Intent popupWindow = new Intent(Intent.ACTION_VIEW,
					  Uri.parse(url));
			  activity.startActivity(popupWindow);
		  }
		  else if (action.equals("post")) {
			  _doubleDownFacebook.post(params);
		  }
		  else if (action.equals("getCapabilities")) {
			  // Replies by calling back into the page with a capabilities event that carries the
			  // app version.
			  if (activity.wv != null)
				  activity.wv.loadUrl("javascript:DD.Controller.sendEvent('capabilities', {appVersion: " + GameData.getVersion(activity) + " } );");
		  }
	  }
  }

  public void handleAlertCommand_pu(String action, JSONObject params) {
	  String amount = params.optString("amount");
	  
	  // amount is matched against each product's key, but the store is sent the product's id; an
	  // empty or missing amount does nothing.
	  if (_chipsStoreCategory != null && amount.length() > 0) {
		  List<ChipsProductDef> chipProducts = _chipsStoreCategory.productDefs;
		  if (_chipsStoreCategory.productDefs != null && _chipsStoreCategory.productDefs.size() > 0) {
			  // The loop does not stop at a match, so every product whose key equals amount is
			  // requested.
			  for (ChipsProductDef product : chipProducts) {
				  if (amount.equals(product.key)) {
					  // Any other platform value requests nothing.
					  switch (GameData.CurrentPlatform) {
					  	case Google:
							final DoubleDownActivity activity = DoubleDownApplication.getActivity();
							if (activity != null) {
								// requestPurchase returns false when in-app billing is unavailable.
								if (!_billingService.requestPurchase(product.id, null)) {
									Toast.makeText(activity, "In-app billing is not supported on this device!", Toast.LENGTH_LONG).show();
								}
							}
							break;
						case Amazon:
							// The outcome comes back asynchronously through the SDK's purchase
							// response callback.
							PurchasingManager.initiatePurchaseRequest(product.id);
							break;
					  }
				  }
			  }
		  }
	  }
  }
  
  public void handleAlertCommand_au(String action, JSONObject params) {
		if (action.equals("play")) {
			final String channel = params.optString("channel");
			final String trackName = params.optString("track");
			doAudioCommand(channel, trackName);
		}
		else if (action.equals("download")) {
			String packName = params.optString("packName");
			_audioGrabber.getMusic(packName);
		}
	}
  
  public void handleAlertCommand_tk(String action, JSONObject params) {
	  if (action.equals("hasOffers")) {
		  DoubleDownActivity activity = DoubleDownApplication.getActivity();
		  if (activity != null && activity._mobileAppTracker != null) {
			  String eventName = params.optString("eventName");
			  // The event name chosen by the page is forwarded unchanged.
			  activity._mobileAppTracker.trackAction(eventName);
		  }
	  }
  }

	/**
	 * 
	 * All web calls back to the native handler come through here
	 */
  @Override
  public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
    Log.d("DDI", message);
    // Confirmed before parsing, so the page's alert call returns even when the message is
    // malformed.
    result.confirm();
    try {
	  	JSONObject jo = new JSONObject(message);
	  	String cmdSet = jo.optString("command");
	    String action = jo.optString("action");
	    // getJSONObject throws when params is missing or is not an object, so the catch below logs
	    // the message and no handler runs; missing command or action become empty strings.
	    JSONObject params = jo.getJSONObject("params");
	
	    if (cmdSet.equals("au")) {
	     handleAlertCommand_au(action, params);
   	 }
   	 else if (cmdSet.equals("pu")) {
	     handleAlertCommand_pu(action, params);
   	 }
   	 else if (cmdSet.equals("st")) {
	     handleAlertCommand_st(action, params);
   	 }
   	 else if (cmdSet.equals("op")) {
	     handleAlertCommand_op(action, params);
   	 }
   	 else if (cmdSet.equals("tk")) {
   		 handleAlertCommand_tk(action, params);
   	 }
	   else {
	     Log.e(TAG, String.format("unrecognized command type %s in %s", message, cmdSet));
	   }
    }
    catch (Exception e) {
    	Log.e(TAG, String.format("Threw exception - %s - parsing message json message in onJsAlert ", e.getMessage()));
    }
    
    // Always true, telling the WebView the alert was handled here, so it shows no dialog of its
    // own.
    return true;
  }
  
  
}
