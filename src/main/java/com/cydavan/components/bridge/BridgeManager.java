/*
 * Receives JSON messages from the web game, records an analytics start mark for each one, and
 * routes it by its "command" code to a handler that drives login, billing, tracking, keyboard,
 * dialogs or device reports. Replies go back as JavaScript source through NotifyGame, which queues
 * them until the game sends "casinoIsReady"; that action flushes the queue in order and marks the
 * bridge active. "reloadGame" and the timeout dialog reset the bridge, so later replies queue
 * again until the next "casinoIsReady". A Timer armed by "startAssetDownload" shows a dialog after
 * one minute that offers a reload or another wait. All state is static and shared: the cached
 * activity, the active flag, the queue and the timer.
 */
package com.cydavan.components.bridge;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.GameData;
import com.cydavan.R;
import com.cydavan.actions.ActionManager;
import com.cydavan.actions.DownloadingConfig;
import com.cydavan.actions.LoadGame;
import com.cydavan.asset.CacheAssetManager;
import com.cydavan.components.DeepLinkHandler;
import com.cydavan.components.billing.BillingFactory;
import com.cydavan.facebook.DDFacebook;
import com.cydavan.misc.RatingsHelper;
import com.cydavan.push.OLPushManager;
import com.cydavan.tracking.MetricsUtils;
import com.cydavan.tracking.TrackingManager;
import com.cydavan.tracking.data.ActionEvent;
import com.cydavan.tracking.data.RegularEvent;
import com.cydavan.tracking.proxy.PribeLixProxy;
import com.cydavan.utils.Encoding;
import com.cydavan.utils.MobileAnalytics;
import com.cydavan.widget.DDProgressDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.OpenUDID.OpenUDID_manager;
import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeManager {
    
    private final static String TAG = "BRIDGE";
    
    /**
     * Two-letter codes compared against the message's "command" field; audio messages are accepted
     * and ignored.
     */
    static private final String ALERT_CMD_PURCHASE = "pu";
    static private final String ALERT_CMD_TRACKING = "tk";
    static private final String ALERT_CMD_AUDIO = "au";
    static private final String ALERT_CMD_STATUS = "st";
    static private final String ALERT_CMD_OPENPOPUP = "op";
    
    /**
     * True from "casinoIsReady" until resetBridge; while false, NotifyGame queues instead of
     * evaluating.
     */
    private static boolean mIsActive = false;
    /**
     * Reassigned at the start of every HandleNotification; the handlers, keyboard helpers and
     * timeout dialog read it, so they need at least one notification to have arrived first.
     */
    private static DoubleDownActivity mActivity;    

    /**
     * At most one armed timer; set and cleared only inside the synchronized methods or the timer's
     * own task, and null when nothing is pending.
     */
    private static Timer longTimer;
    
    /**
     * Public and non-final, so TIMEOUT_INTERVAL can be changed at runtime; by default it is 60 *
     * 1000 = 60000 ms.
     */
    public static int ONE_SECOND = 1000; // milliseconds
    public static int ONE_MINUTE = 60 * ONE_SECOND;
    public static int TIMEOUT_INTERVAL = ONE_MINUTE;

    /**
     * First-in first-out, so queued JavaScript is evaluated in the order it was sent; a concurrent
     * queue lets NotifyGame add from any thread.
     */
    private static final ConcurrentLinkedQueue<String> messageQueue = new ConcurrentLinkedQueue<String>();
    
    /**
     * Expects {"command": "st", "action": "...", "params": {...}}; a missing command or action
     * reads as "", and a missing "params" object throws, so the whole message is dropped at the
     * catch below.
     */
    public static void HandleNotification( String message )
    {
        Log.d( TAG, message );
        
        try 
        {
            // Refreshed before any handler runs so they act on the current activity.
            mActivity = DoubleDownApplication.getActivity();
            
            JSONObject jo = new JSONObject(message);
            String cmdSet = jo.optString( "command" );
            String action = jo.optString( "action" );
            
            JSONObject params = jo.getJSONObject("params");
            
        	// For command "st" and action "casinoIsReady" the key is "st - casinoIsReady/start".
        	long startTimeNano = System.nanoTime();
        	String newKey = cmdSet + " - " + action + "/start";
            MobileAnalytics.addEventDescriptionLocal("BridgeNotification", newKey, startTimeNano);

            //audio commands are ignored
            if( cmdSet.equals(ALERT_CMD_AUDIO) ) {
            } else if( cmdSet.equals(ALERT_CMD_PURCHASE) ) {
                handleAlertCommand_purchase( action, params );
            } else if( cmdSet.equals(ALERT_CMD_STATUS) ) {
                handleAlertCommand_status( action, params );
            } else if( cmdSet.equals(ALERT_CMD_OPENPOPUP) ) {
                handleAlertCommand_openpopup( action, params );
            } else if( cmdSet.equals(ALERT_CMD_TRACKING) ) {
                handleAlertCommand_tracking( action, params );
            } else {
                // Reached also when "command" is absent, since optString then gives "".
                Log.e(TAG, String.format("unrecognized command type %s in %s", message, cmdSet));
            }
            
        } catch( Exception e) {
            // Any exception from parsing or from a handler stops that message here; work done
            // before the throw is not undone.
            Log.e(TAG, String.format("Threw exception - %s - parsing message json message in onJsAlert ", e.getMessage()));
        }
    }
    
    /**
     * The message must be JavaScript source; before the game is active it is queued, and
     * afterwards it is dropped if there is no activity.
     */
    public static void NotifyGame( final String message ) 
    {
        if( ! isGameActive() ){
            queueMessage( message );
        } else {
        	DoubleDownActivity activity = DoubleDownApplication.getActivity();
        	if(activity != null){
        		activity.nativeEvaluateJavaScript( message );
        	}
        }
    }
    
    /**
     * Works only while the game view is hidden; the dialog is created once and reused, and it is
     * not shown while another alert is up or when it is already showing.
     */
    public static void ShowUpdatingProgressDialog(){
    	final DoubleDownActivity activity = DoubleDownApplication.getActivity();
    	if(activity != null && activity.isGameHidden()){
    		activity.runOnUiThread(new Runnable() {     
    			@Override         
    			public void run() {        
    				try {  
    					DoubleDownActivity activity = DoubleDownApplication.getActivity();
    	    			// show progress dialog to keep players aware of the update download time
    	    			if (activity.mProgressDialog == null)
    	    			{
    	    				activity.mProgressDialog = new DDProgressDialog(activity);
    	    				activity.mProgressDialog.setIndeterminate(true);
    	    			}
    	    			activity.mProgressDialog.setMessage(activity.getString(R.string.updating));
    	    			activity.mProgressDialog.displayUDID();

    	    			if ((activity.mAlertDialog == null || !activity.mAlertDialog.isShowing()) &&
    	    				!activity.mProgressDialog.isShowing())
    	    			{
    	    				activity.mProgressDialog.show();
    	    			}
    	    		} catch (Exception e) {
    	            }               
    			}     
    		});
    	}        
    }
    
    /**
     * Queued messages are discarded here, not delivered.
     */
    private static void resetBridge(){
        mIsActive = false;
        messageQueue.clear();
    }
    
    private static void queueMessage( String message ){
        messageQueue.add( message );
    }
    
    /**
     * Drains the queue in arrival order, then tells the activity the game is active; the activity
     * is read without a null check.
     */
    private static void setGameActive(){
        mIsActive = true;
        while( ! messageQueue.isEmpty() ){
            String message = messageQueue.remove();
            DoubleDownApplication.getActivity().nativeEvaluateJavaScript( message );
        }
        DoubleDownApplication.getActivity().onGameIsActive();
    }
    
    private static boolean isGameActive(){
        return mIsActive;
    }
    
    /**
     * Resets first so replies sent during the reload queue until the game reports ready again; an
     * outdated cache triggers a full config download, otherwise only a game load is queued.
     */
    private static void reloadGame(){
    	BridgeManager.resetBridge();
        mActivity.hideMainView();
        //Check for game update
    	if(CacheAssetManager.isOutdated()){
    		Log.d("DDI", "Complete reload of game from reload Game");
    		DownloadingConfig downloadingConfigAction = new DownloadingConfig();
        	ActionManager.getInstance().addAction(downloadingConfigAction);
    	} else {
    		Log.d("DDI", "Refresh of game from reload Game");
        	LoadGame loadGameAction = new LoadGame();
        	ActionManager.getInstance().addAction(loadGameAction);
     	
    	}
    }
    
    
    /**
     * Unknown actions fall through every branch and do nothing.
     */
    public static void handleAlertCommand_status( final String action, final JSONObject params )
    {
    	long startTimeNanoStatus = System.nanoTime();
        String newKey = action + "/start";
        MobileAnalytics.addEventDescriptionLocal("BridgeAlert_st", newKey, startTimeNanoStatus);
        	
        if( action.equals( "commenceLogin" ) ){
            DDFacebook.getInstance().login();
        } else if( action.equals( "appLoggedOut" ) ) {
            DDFacebook.getInstance().logout();
        } else if( action.equals( "guestLogout" ) ){
            // nothing to do
        } else if( action.equals( "lobbyLoad" ) ){
            mActivity.mHasLobbyLoad = true;
        } else if( action.equals( "casinoIsReady" ) ) {
            // Loading is cleared before setGameActive flushes the queued replies.
            mActivity.mLoading = false;
            setGameActive();
        } else if ( action.equals( "reloadGame" ) ){
           BridgeManager.reloadGame();
        } else if ( action.equals( "webAppWantsNativeLoadingScreen" ) ){
        	mActivity.setNativeLoading(true);
        } else if ( action.equals( "enteringGameScene" ) ){
        	// View work is posted to the UI thread, and the activity is fetched again inside run
        	// because it may have changed before the runnable executes.
        	mActivity.runOnUiThread(new Runnable() {     
    			@Override         
    			public void run() {        
    				try {
    					DoubleDownActivity activity = DoubleDownApplication.getActivity();
    	    			if(activity != null){
	    					activity.onEnteringGame();
	    				}
    				} catch (Exception e) {
    	            }               
    			}     
    		});
        } else if ( action.equals( "connectingToGameServer" ) ){
        	//only notify if game is hidden:
        	if ( mActivity.isGameHidden() )
        	{
        		mActivity.runOnUiThread(new Runnable() {     
        			@Override         
        			public void run() {        
        				try {
        					DoubleDownActivity activity = DoubleDownApplication.getActivity();
        					if(activity != null){
        						activity.onConnectingToGameServer();
        					}
        				} catch (Exception e) {
        	            }               
        			}     
        		});
        	}
        } else if ( action.equals( "readyToShow" ) ){
        	Log.d("DDI", "readyToShow trigger");
        	// Same UI-thread pattern as above, but without a try block, so an exception here is
        	// not caught by HandleNotification.
        	mActivity.runOnUiThread(new Runnable() {     
    			@Override         
    			public void run() {        
    				DoubleDownActivity activity = DoubleDownApplication.getActivity();
    				if(activity != null){
    					activity.onReadyToShow();
    				}
    			}     
    		});
        } else if ( action.equals( "startAssetDownload" ) ){
        	//start watching for a stalled download:
        	startRegularTimeout();
        } else if ( action.equals( "endAssetDownload" ) ){
        	//download finished, clear the timeout:
        	mActivity.runOnUiThread(new Runnable() {     
    			@Override         
    			public void run() {        
    				// The timeout is cleared through the activity on the UI thread rather than by
    				// calling cancelTimeout directly.
    				DoubleDownActivity activity = DoubleDownApplication.getActivity();
    				if(activity != null){
    					activity.onClearTimeout();
    				}
    			}     
    		});
        } else if( action.equals( "configuredForAds" ) ) {
            // ignored
        } else if( action.equals("showAds") ) {
        	// send back that we are done showing ads:
        	NotifyGame("DD.Controller.sendEvent('adClosed');");
        } else if( action.equals( "stopShowingAds" ) ) {
            // ignored
        } else if( action.equals( "notSelectedForAds" ) ) {
            // ignored
        } else if( action.equals( "configuredForRewardAds" ) ) {
            // ignored
        } else if( action.equals( "showRewardAd" ) ) {
            // Reports a completed reward ad with a zero amount, so the game grants nothing.
            NotifyGame("DD.Controller.sendEvent('rewardAdCompleted', { \"rewardName\":\"NO REWARD\", \"rewardAmount\": 0, \"name\":\"NO REWARD\" });");
        } else if( action.equals( "showPushOptIn" ) ) {
            // ignored
        } else if( action.equals( "javascriptInitialized" ) ){
            // ignored
        }
    }
   
    
    private static boolean isTestBuild(){
    	DoubleDownActivity activity = DoubleDownApplication.getActivity();
        boolean isTest = false;
        if(activity!=null && !isTest){
        	if(!activity.mCurConfig.serverConfig.isProductionEnv){
        	}
        }
        return isTest; 
    }
    
    /**
     * Keyboard helpers pass straight through to the activity's keyboard object.
     */
    private static void openNativeKeyboard( JSONObject params )
    {
        mActivity.getKeyboard().openNativeKeyboard( params );
    }
    
    private static void closeNativeKeyboard()
    {
        mActivity.getKeyboard().textInputEnd();
    }
    
    private static void resetKeyboardText()
    {
    	mActivity.getKeyboard().resetKeyboardText();
    	
    }
    
    /**
     * Each non-empty input is hashed with its own third character and 1000 as extra arguments; an
     * input of one or two characters makes charAt(2) throw, so HandleNotification catches it and
     * no reply is sent.
     */
    private static void encodePassword(JSONObject params) {
    	String digestedPwd1 = "";
    	String digestedPwd2 = "";
    	
		String pwd1ToEncode = params.optString("toEncode1");
		if(pwd1ToEncode != null && !pwd1ToEncode.isEmpty()){
			digestedPwd1 = Encoding.hashMD5(pwd1ToEncode, pwd1ToEncode.charAt(2), 1000);
			Log.d("DDI", "digested1 computed");
		}
		
		String pwd2ToEncode = params.optString("toEncode2");
		if(pwd2ToEncode != null && !pwd2ToEncode.isEmpty()){
			digestedPwd2 = Encoding.hashMD5(pwd2ToEncode, pwd2ToEncode.charAt(2), 1000);
			Log.d("DDI", "digested2 computed");
		}

		// With queueIndex 3 and only toEncode1 set, this yields index: '3', password1 as the hash
		// and password2: ''; a missing queueIndex formats as 0.
		String paramsUrl = String.format("DD.Controller.sendEvent('encodePassword', {index: '%d', password1: '%s', password2: '%s' } );", 
    			params.optInt("queueIndex"), digestedPwd1,  digestedPwd2 );

    	BridgeManager.NotifyGame( paramsUrl );

    }
    
    /**
     * Gives "No Connection" when there is no active or connected network, "Wifi" for Wi-Fi, and a
     * generation label for mobile networks from the subtype.
     */
    public static String getNetworkLevel()
    {
    	ConnectivityManager cm =
                (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwi = cm.getActiveNetworkInfo();
        String retVal = "No Connection";
        if (nwi != null && 
        		nwi.isConnected() )
        {
        	int netType = nwi.getType();
        	if(netType==ConnectivityManager.TYPE_WIFI){
        		retVal = "Wifi";
        	} else if(netType==ConnectivityManager.TYPE_MOBILE) {
        		  
        		  int subType = nwi.getSubtype();
        		  // This grouping decides the networkType text in the capabilities reply; subtypes
        		  // that are not listed report "Unknown".
        		  switch (subType)
        		  {
        		  	case TelephonyManager.NETWORK_TYPE_1xRTT:
        		  	case TelephonyManager.NETWORK_TYPE_CDMA:
        		  	case TelephonyManager.NETWORK_TYPE_EDGE:
        		  	case TelephonyManager.NETWORK_TYPE_GPRS:  
        		  		retVal = "2G";
        		  		break;
        		  	case TelephonyManager.NETWORK_TYPE_UMTS:
        		  	case TelephonyManager.NETWORK_TYPE_EVDO_0:
        		  	case TelephonyManager.NETWORK_TYPE_EVDO_A:
        		  	case TelephonyManager.NETWORK_TYPE_HSPA:
        		  	case TelephonyManager.NETWORK_TYPE_EVDO_B:
        		  		retVal = "3G";
        		  		break;
        		  	case TelephonyManager.NETWORK_TYPE_HSDPA:
        		  	case TelephonyManager.NETWORK_TYPE_HSUPA:
        		  	case TelephonyManager.NETWORK_TYPE_HSPAP: 
        		  		retVal = "4G";
        		  		break;
        		  	case TelephonyManager.NETWORK_TYPE_LTE:
        		  	case TelephonyManager.NETWORK_TYPE_EHRPD:
        		  		retVal = "LTE";
        		  		break;
        		  	default:
        		  		
        		  		retVal = "Unknown";
        		   }
        	}
        }  

        return retVal;
    }
    
    /**
     * The "action" field names the popup operation; unknown names do nothing.
     */
    public static void handleAlertCommand_openpopup(String openPopup, final JSONObject params ){
    	long startTimeNano = System.nanoTime();
        String newKey = openPopup + "/start";
        MobileAnalytics.addEventDescriptionLocal("BridgeAlert_op", newKey, startTimeNano);
        	
        SharedPreferences _settings = mActivity.getSharedPreferences(PREFS_NAME, 0);
        if (_settings == null)
        {
        	_settings = mActivity.getSharedPreferences(PREFS_NAME, 0);
        }
     
        if(openPopup.equals("openPopup" ) ){
            String url = params.optString("url");
            Log.d("DDI", "Opening " + url);
             
            // The URL is handed to the system as a view intent; a missing "url" parses as an empty
            // URI.
            Intent popupWindow = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivity(popupWindow);
        } else if( openPopup.equals( "requestPermission" ) ) {
            // A missing "permission" array gives null here, and length() then throws, which
            // HandleNotification catches; each element is read as a string.
            JSONArray array = params.optJSONArray( "permission" );
            ArrayList<String> list = new ArrayList<String>();
            int length = array.length();
            for( int index = 0; index < length; ++index ){
                list.add( array.optString( index ));
            }
            DDFacebook.getInstance().requestPermissions( list );
        } else if( openPopup.equals( "getPermissionList" ) ) {
        	DDFacebook.getInstance().reportPermissions();
        } else if( openPopup.equals( "post" ) ) {
            DDFacebook.getInstance().post( params );
            // After the post is handed off, params are also checked for an invite request to
            // track.
            handleFacebookMethods(params);
        } else if( openPopup.equals("getIAPInfo") ){
            String packages = BillingFactory.getCurrentBillingService().getPackages();
            // The packages string is placed between brackets as is, so it must already be
            // comma-separated JSON items.
            NotifyGame( "DD.Controller.sendEvent( 'productInfo', {\"packages\": [" + packages + " ]} );" );
        } else if( openPopup.equals("getCapabilities") ){
        	//Use this place to get fresh memory values
        	try{
        		Log.d("DDI", "Runtime memory: " + Runtime.getRuntime().freeMemory());
        		Log.d("DDI", "MAX memory: " + Runtime.getRuntime().maxMemory());
        	} catch (Exception e) {
        		Log.d("DDI", "Runtime failed");
        	}
        	
        	// The reply is an object literal built by concatenation; most values are wrapped in
        	// single quotes as they are, and only scene is escaped with JSONObject.quote.
        	String udid = OpenUDID_manager.getOpenUDID(mActivity.getApplicationContext());
        	boolean hardKeyboardShown = false;
        	if(mActivity.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
        		hardKeyboardShown = true;
        	}
        	
        	String currencyCode = mActivity.GetLocalStorageItem("currency_code");
        	
        	if (currencyCode == null)
        	{
        		// A currency code missing from local storage is reported as "USD".
        		currencyCode = "USD";  // set default if not set
        	}
        	
        	DisplayMetrics displayMetrics = MetricsUtils.getDisplayMetrics(mActivity);
        	// Its result is sent as the newDevice flag, as the string 'true' or 'false'.
        	boolean isFirstRunEver = GameData.testAndSetFirstRunEver(mActivity);
        	String paramsUrl = "DD.Controller.sendEvent('capabilities', {appVersion: '" +
                    GameData.getVersion(mActivity) + "', " +
                    "openUDID: '" + udid + "'" + ", " +
                    "newDevice: '" + ( isFirstRunEver ? "true" : "false" ) + "'" + ", " +
                    "hardware: '" + Build.HARDWARE + "'" + ", " +
                    "purchaseProcessor: '" + GameData.getCurrentPlatform().toString() + "'" + ", " +
                    "osVersion" + ":'" + Build.VERSION.RELEASE + "'" + ", " +
                    "totalMemory" + ": " + Runtime.getRuntime().maxMemory() + ", " +
                    "currentMemory" + ": " + Runtime.getRuntime().freeMemory() + ", " +
                    "device" + ": '" + Build.MODEL + "'" + ", " +
                    "networkType" + ":'" + getNetworkLevel() + "', " +
                    "hardKeyboardShown: '" + (hardKeyboardShown ? "true" : "false") + "'" + ", " +
                    "scene: " + JSONObject.quote(String.valueOf(DeepLinkHandler.getInstance().scene)) + ", " + 
                    "aid: '" + DoubleDownApplication.mAID + "'" + ", " + 
                    "pushToken: '" + OLPushManager.getToken(mActivity) + "'" + ", " + 
                    "currencyCode" + ": '" + currencyCode + "', " + 
                    "pixelHeight" + ":'" + displayMetrics.heightPixels + "', " + 
                    "pixelWidth" + ":'" +  displayMetrics.widthPixels + "', " + 
                    "os" + ":'" + "android" + "', " + 
                    "deviceType" + ":'" + MetricsUtils.getDeviceType(mActivity) + "' } " +
                    ");";
        	
        	 // Cleared after sending, so a later capabilities request reports an empty scene.
        	 DeepLinkHandler.getInstance().scene = "";
        
            Log.d( "DDI", "capabilities url:" + paramsUrl);
            BridgeManager.NotifyGame( paramsUrl );
            
            // The access token is sent only while the DDFacebook session is valid.
            if (DDFacebook.getInstance().isSessionValid())
            {
            	Log.d("DDI", "FB session valid, sending access token");
            	BridgeManager.NotifyGame( "DD.Controller.sendEvent('updateFbAccessToken', {fbAccessToken: '" + DDFacebook.getInstance().getAccessToken() + "'});");
            }
            
            // A deep link is sent only when both host and query are set; they are not cleared
            // here, so each capabilities request sends them again.
            if(DeepLinkHandler.getInstance().deepLinkHost != null && DeepLinkHandler.getInstance().deepLinkQuery != null )
            {
            	Log.d("DDI", "DD.Controller.sendEvent('handleDeepLink', {host: '" + DeepLinkHandler.getInstance().deepLinkHost + "', query:'" + DeepLinkHandler.getInstance().deepLinkQuery + "'});");

            	BridgeManager.NotifyGame( "DD.Controller.sendEvent('handleDeepLink', {host: " + JSONObject.quote(DeepLinkHandler.getInstance().deepLinkHost) + ", query:" + JSONObject.quote(DeepLinkHandler.getInstance().deepLinkQuery) + "});");
            }
            
            
        } else if( openPopup.equals( "forceUpdate" )) {
            mActivity.forceUpdate();
        } else if( openPopup.equals( "ratingsReminderCheck" )) {
        	// Replies with a showRatings boolean in both cases, so the game always gets an answer.
        	if (RatingsHelper.GetShowRatings()) {
            	BridgeManager.NotifyGame( "DD.Controller.sendEvent('ratingsAvailable', {showRatings: true});" );
            } else {
            	BridgeManager.NotifyGame( "DD.Controller.sendEvent('ratingsAvailable', {showRatings: false});" );
            }
        } else if( openPopup.equals( "ratingsReminder" )) {
        	Log.d("DDI", "ratingsReminder");
        	
        	// The reminder opens on the UI thread, and only when RatingsHelper allows it.
        	if (RatingsHelper.GetShowRatings()) {
        		mActivity.runOnUiThread(new Runnable() {              
        			public void run() {      
        				mActivity.onShowRatingsReminder();
        			}     
        		});
        	}
        } else if( openPopup.equals( "ratingsReminderResetCheat" )) {
            //Reset the ratings state so the reminder can be shown again
        	RatingsHelper.ResetShowingRatings();
        } else if( openPopup.equals( "sendGift" )) {
            DDFacebook.getInstance().sendGift( params );
        } else if( openPopup.equals( "openInvite" )) {
        	sendInvite();
        } else if( openPopup.equals( "encodePassword" )){
        	
				encodePassword(params);
			
        } else if( openPopup.equals( "openNativeKeyboard" )){
        	
           openNativeKeyboard(params);
        } else if( openPopup.equals( "closeNativeKeyboard" )){
        	
        	closeNativeKeyboard();
         } else if( openPopup.equals( "newTextFieldSelected" )){
        	 
        	 resetKeyboardText();
          } else if( openPopup.equals( "updateTrackingId" )){
        	  // A missing "id" passes "" to the proxy.
        	  String trackingId = params.optString("id");
        	  Log.i("DDI", "TI: updating to " + trackingId);
        	  PribeLixProxy.setTrackingId(mActivity, trackingId);
          }
    }
    
    
    /**
     * Preferences file opened in the popup handler.
     */
    public static final String PREFS_NAME = "RatingPrefs";
    
    private static void sendInvite(){
    }
    
    /**
     * Amount and package id are passed on as strings, and each is "" when missing; unknown actions
     * are ignored.
     */
    public static void handleAlertCommand_purchase( String action, JSONObject params )
    {
    	long startTimeNano = System.nanoTime();
        String newKey = action + "/start";
        MobileAnalytics.addEventDescriptionLocal("BridgeAlert_pu", newKey, startTimeNano);
        
        if( action.equals( "inAppPurchase" )){
            String amount = params.optString( "amount" );
            String productId = params.optString( "packageId" );
            BillingFactory.getCurrentBillingService().inAppPurchase(productId, amount);
        } else if( action.equals( "confirmPurchase" )) {
            BillingFactory.getCurrentBillingService().confirmPurchase(params);
        } else if( action.equals( "getPendingPurchases" )) {
        	// Missing "retry" defaults to false.
        	Boolean retry = params.optBoolean("retry", false);
            BillingFactory.getCurrentBillingService().getPreviousPurchases(retry);
        }
        
    }
    
    /**
     * Only "trackAction" does any work; "hasOffers" and unknown actions are ignored.
     */
    public static void handleAlertCommand_tracking( String action, JSONObject params )
    {
    	long startTimeNano = System.nanoTime();
        String newKey = action + "/start";
        MobileAnalytics.addEventDescriptionLocal("BridgeAlert_tk", newKey, startTimeNano);
             
        
        if( action.equals( "hasOffers" )) {
            // ignored
        } else if( action.equals( "trackAction" )){
            trackAction( params );
        }
        
    }
    
   
    
    /**
     * The "gameId" field travels as the event's action data; any missing field is sent as "".
     */
    private static void trackAction( JSONObject params ){
        String eventType = params.optString("eventType");
        String eventLabel = params.optString("eventLabel");
        String actionData = params.optString("gameId");
        Log.d( TAG, "trackAction eventType:" + eventType + ",eventLabel:" + eventLabel + ",gameId:" + actionData);

        ActionEvent event = new ActionEvent(eventLabel, eventType, actionData);
        TrackingManager.trackEvent(event);
    }
    
    
    /**
     * Only posts that carry a non-empty "method" are checked; an invite request, matched
     * case-insensitively, records one tracking event.
     */
    private static void handleFacebookMethods( JSONObject params )
    {
        String method = params.optString("method");
        Log.d( TAG, "handleFacebookMethods:  method: " + method);
             
        if (TextUtils.isEmpty(method) ) {return;}
            
		   // optString gives "" when "data" is missing; parsing "" throws JSONException, which is
		   // caught below, as is a missing "requestType".
		   String data = params.optString("data");
		   if (data != null) {
			   Log.d( TAG, "handleFacebookMethods: data:" + data);
			   try {
				   JSONObject datajo = new JSONObject(data);
				   String requestType = datajo.getString("requestType");
				   Log.d( TAG, "handleFacebookMethods:  requestType: " + requestType);
				
				   if(requestType != null && requestType.equalsIgnoreCase("invite")){
					   RegularEvent event = new RegularEvent("fbStartInviteFriends", "");
					   TrackingManager.trackEvent(event);
				   }
			   } catch (JSONException e) {
					Log.e(TAG, "handleFacebookMethods requestType is null");
			   }
		   }
    }
    
    
    /*Timer Handling for game freeze:*/
    
    
    private static synchronized void setupTimeout(long intervalInMS) {
    	// Cancelling first keeps a single timer armed, so repeated calls restart the full interval
    	// instead of stacking alerts.
    	cancelTimeout();
    	longTimer = new Timer();
    	longTimer.schedule( new TimerTask() {
			// Runs on the timer's thread; it releases its own timer before asking for the alert,
			// which then moves to the UI thread.
			public void run() {
				longTimer.cancel();
				longTimer = null;
				BridgeManager.showDoubleDownAlert();
			}
		}, intervalInMS);
    }
    
    /**
     * Safe to call when nothing is armed; it does nothing while longTimer is null.
     */
    public static synchronized void cancelTimeout() {
    	if (longTimer != null) {
    		longTimer.cancel();
    		longTimer = null;
    	}
    }

    /**
     * Reads TIMEOUT_INTERVAL at call time, so a changed value applies to the next arming.
     */
    private static void startRegularTimeout(){
    	setupTimeout(TIMEOUT_INTERVAL);
    }
    
    /**
     * Builds a full-screen, untitled dialog with a transparent background from dd_alert_dialog and
     * stores it on the activity.
     */
    private static void showDoubleDownAlert(){
    	mActivity.runOnUiThread(new Runnable() {     
			@Override         
			public void run() {        
				final DoubleDownActivity activity = DoubleDownApplication.getActivity();
				activity.customTimeoutDialog = new Dialog(activity);
				activity.customTimeoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	       		activity.customTimeoutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	       		activity.customTimeoutDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
	       		activity.customTimeoutDialog.setContentView(R.layout.dd_alert_dialog);
	       		// Back dismisses the dialog without re-arming the timer, since no cancel listener
	       		// is set.
	       		activity.customTimeoutDialog.setCancelable(true);
	       
	       		Button okBtn = (Button)activity.customTimeoutDialog.findViewById(R.id.dialogButtonOK);
	       		// OK clears the timeout through the activity and then runs the same reload path as
	       		// the "reloadGame" action.
	       		okBtn.setOnClickListener(new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
				        	//stop listening for future time outs:
				        	activity.onClearTimeout();
				    		//reload game:
				        	BridgeManager.reloadGame();
				        }
		        });
	       
	       
	       		Button cancelBtn = (Button)activity.customTimeoutDialog.findViewById(R.id.dialogButtonCancel);
	       		// Cancel arms a fresh interval and then closes the dialog, so the player gets
	       		// another full wait before the next alert.
	       		cancelBtn.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	//continue listening for future time outs:
			        	BridgeManager.startRegularTimeout();
			        	//stop showing popup
			        	activity.customTimeoutDialog.dismiss();
			        }
	       		});
	     
	       		activity.customTimeoutDialog.show();
			}     
		});
    }
}
