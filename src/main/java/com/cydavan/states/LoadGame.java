/*
 * Loads the game page into the web view on the UI thread, first with the stored Facebook token and
 * then without it. If both attempts fail, it shows a dialog whose OK button closes the activity,
 * and finished() is not called on that path.
 */
package com.cydavan.states;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.GameData;
import com.cydavan.components.facebook.SessionStore;

public class LoadGame extends State {

	@Override
	public void run() {
		final DoubleDownActivity ddActivity = DoubleDownApplication.getActivity();
		if(ddActivity != null ) {
		  ddActivity.runOnUiThread(new Runnable() {
		    public void run() {
			    // || short-circuits, so tryLoadGame() runs only when the token attempt returns
			    // false.
			    if((tryLoadGameWithAccessToken() == true) ||
				   (tryLoadGame() == true)) {
				    finished();
				
				}
			    else {
					showMessage();
				}
		    
			}});
		} else {
			finished();
		}
	}
	
	private boolean tryLoadGameWithAccessToken() {
		boolean result = false;
		
		try {
			final DoubleDownActivity activity = DoubleDownApplication.getActivity();
			
			// Returns false without loading when Facebook is not set up or no non-empty token is
			// stored, so the plain load takes over.
			if(activity != null && activity._doubleDownFacebook != null) {
				String url = GameData.GameUrl(activity);
				String accessToken = SessionStore.getAccessToken(activity);
				if(accessToken != null && accessToken.length() > 0) {
					url += "&fbAccessToken=" + accessToken;
					activity.wv.loadUrl(url);
					result = true;
				}
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return result;
	}
	
	private boolean tryLoadGame() {
		boolean result = false;
		
		// Any exception, such as a null activity failing at activity.wv, is swallowed and reported
		// as false.
		try {
		    final DoubleDownActivity activity = DoubleDownApplication.getActivity();
		    String url = GameData.GameUrl(activity);
		    activity.wv.loadUrl(url);
		    result = true;
		} catch ( Exception e ) {
			
		}
		
		return result;
	}
	
	private void showMessage() {
		final DoubleDownActivity activity = DoubleDownApplication.getActivity();
		
		if (activity != null) {
			activity._dialog = new AlertDialog.Builder(activity)
	        .setMessage("Can not proceed")
	        .setTitle("Cannot load the game.  Please restart the application and try again.")
	        .setCancelable(true)
	        .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	DoubleDownActivity ddActivity = DoubleDownApplication.getActivity();
	            	// Closing the activity is the only way out of this dialog's button.
	            	ddActivity.finish();
	            }  
	        })
	        .show();
		}
	}

}
