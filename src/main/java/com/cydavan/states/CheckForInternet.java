/*
 * Reports network status to the game page in the web view and keeps the state open until a
 * connection exists. run() moves the work onto the UI thread, where checkForInternet() reads the
 * active network, sends a connectionStatus event through a javascript: URL and calls finished()
 * when connected. When offline it sends a disconnected event and shows a blocking dialog whose
 * button reloads the game page and calls checkForInternet() again, so the check repeats once per
 * tap until it succeeds.
 */
package com.cydavan.states;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.webkit.WebSettings;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.GameData;
import com.cydavan.components.facebook.SessionStore;
import com.cydavan.misc.DoubleDownUtils;

public class CheckForInternet extends State {

	@Override
	public void run() {
		DoubleDownActivity activity = DoubleDownApplication.getActivity();
		
		if(activity != null) {
			// The web view and dialogs are touched inside checkForInternet(), so it is posted to
			// the UI thread rather than run on the state's calling thread.
			activity.runOnUiThread(new Runnable() {

				public void run() {
					checkForInternet();
					
				}});
		}

	}
	public void checkForInternet() {
		DoubleDownActivity activity = DoubleDownApplication.getActivity();
		NetworkInfo info = DoubleDownUtils.getNetworkInfo();

        if (info != null && info.isConnected()) {
            Log.d("DDI", "check for Internet done");
            if (activity != null && activity.wv != null) {
                String connectionType = "none";
                // Maps the network type to the string the page expects: TYPE_WIFI gives wifi,
                // TYPE_MOBILE and TYPE_WIMAX give wwan, and any other connected type, such as
                // ethernet, keeps none even though isConnected is sent as true.
                switch (info.getType()){
                    case ConnectivityManager.TYPE_WIFI : 
                    	connectionType = "wifi";
                    	break;
                    case ConnectivityManager.TYPE_MOBILE : // fall through
                    case ConnectivityManager.TYPE_WIMAX : // fall through
                    	connectionType = "wwan";
                    	break;
                }
            	final String connectionStatusCmdJsPattern = "javascript:DD.Controller.sendEvent('connectionStatus', {isConnected: %s, connectionType: \"%s\" });";
            	WebSettings ws = activity.wv.getSettings();
                // javascript: URLs run only when JavaScript is enabled, so it is switched on
                // before each loadUrl.
                ws.setJavaScriptEnabled(true);
                final String js = String.format(connectionStatusCmdJsPattern, "true", connectionType);
                activity.wv.loadUrl(js);
            }
            finished();
        } else {
            // there are no active connections
            if (activity != null && activity.wv != null) {
                // A dialog left from an earlier failed check is dismissed and cleared, so only one
                // retry dialog is on screen.
                if (activity._dialog != null) {
                    if(activity._dialog.isShowing()) {
                        activity._dialog.dismiss();
                    }
                    activity._dialog = null;
                }
            	final String connectionStatusCmdJsPattern = "javascript:DD.Controller.sendEvent('connectionStatus', {isConnected: %s, connectionType: \"%s\" });";
            	WebSettings ws = activity.wv.getSettings();
                ws.setJavaScriptEnabled(true);
                final String js = String.format(connectionStatusCmdJsPattern, "false", "none");
                activity.wv.loadUrl(js);
                
                // Not cancelable, so the user can leave it only through the button, and the state
                // stays unfinished meanwhile.
                activity._dialog = new AlertDialog.Builder(activity)
                .setMessage("No Connection To Internet").setTitle("Retry Connection")
                .setCancelable(false)
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                		final DoubleDownActivity ddActivity = DoubleDownApplication.getActivity();

                		if(ddActivity != null ) {
                            if(ddActivity.wv != null) {
                                Log.d("DDI", "CFI state reload");

                                Log.d("DDI", "NSR reload");
                                String url = GameData
                                 .GameUrl(ddActivity);
                                String accessToken = SessionStore.getAccessToken(ddActivity);
                                // The token is appended only when it is non-null and non-empty,
                                // the same rule LoadGame uses.
                                if(accessToken != null && accessToken.length() > 0) {
                                   url += "&fbAccessToken=" + accessToken;
                                }
                                ddActivity.wv.loadUrl(url);
                            }
                		}
                		// Runs the whole check again on the UI thread: a new dialog appears if
                		// still offline, otherwise finished() is called.
                		checkForInternet();
                    }  
                
                })
                .show();
            }
        }

	}
}
