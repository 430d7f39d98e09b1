package com.cydavan.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cydavan.DoubleDownApplication;
import com.cydavan.R;
import com.cydavan.components.bridge.BridgeManager;

import org.json.JSONObject;

/**
 * Native Keyboard support for Android text inputs.
 */
public class DDKeyboard {

	/**
	 * optInt yields 0 when "maxCharacterLength" is absent, and beforeTextChanged then treats
	 * the field as uncapped.
	 */
	private int maxInputCharacters = 0;  // Cap the text length

	private TextWatcher textWatcher;

	/**
	 * Notify the game that text input has ended.
	 */
	public void textInputEnd() {
		String eventToFire;
		eventToFire = String.format("DD.Controller.sendEvent('nativeKeyboardEvent', {event:'%s'} );", "textInputEnd");
		BridgeManager.NotifyGame(eventToFire );
	}

	/**
	 * Clear the keyboard text and hide the input field.
	 */
	public void resetKeyboardText() {
		// Views may only be touched on the UI thread, so the lookup and reset are posted there.
		DoubleDownApplication.getActivity().runOnUiThread(new Runnable() {
			@Override public void run() {
				DDEditText keyboard = (DDEditText)DoubleDownApplication.getActivity().findViewById(R.id.keyboard_text);
				if(keyboard != null ) {
					keyboard.setText("");
					keyboard.setVisibility(View.INVISIBLE);
				}

			}
		});
	}

	/**
	 * Open the native Android keyboard on the hidden input field and
	 * forward its events to the game.
	 */
	public void openNativeKeyboard(JSONObject data){

        // Findview
        final DDEditText keyboard = (DDEditText)DoubleDownApplication.getActivity().findViewById(R.id.keyboard_text);
        if(keyboard==null) {
        	Log.d("DDI","Couldn't find keyboard view");
        	return;
        }

        //Cap for the input length
        maxInputCharacters = data.optInt("maxCharacterLength");

        //Make the field visible and dispatch a click event on it
        new Handler(Looper.getMainLooper()).postDelayed( new Runnable(){
        	// A synthetic down/up tap at (0,0) gives the field focus the way a user tap would. It
        	// runs 200 ms after the call, on the main looper, after the field is made visible.
        	@Override public void run(){
	        	keyboard.setVisibility(View.VISIBLE);
	        	keyboard.dispatchTouchEvent(MotionEvent.obtain(
	        		    SystemClock.uptimeMillis(),
	        		    SystemClock.uptimeMillis(),
	        		    MotionEvent.ACTION_DOWN,
	        		    0, 0, 0));
	        	keyboard.dispatchTouchEvent(MotionEvent.obtain(
	        		    SystemClock.uptimeMillis(),
	        		    SystemClock.uptimeMillis(),
	        		    MotionEvent.ACTION_UP,
	        		    0, 0, 0));
			};
		}, 200);

        //Done button pressed
        keyboard.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        		// Returning false leaves the action unconsumed, so the default handling for the
        		// key still runs after the game is told input ended.
        		textInputEnd();
        		return false;
            }
        });

        //On text change, character allotment reached
        if (textWatcher != null) {
        	keyboard.removeTextChangedListener(textWatcher);
        }
        textWatcher = new TextWatcher () {
    		@Override
    		public void afterTextChanged(Editable keyText) {
    			String fieldString = keyText.toString();
    			// Escape the text so it stays inside the quoted JS string
    			fieldString = fieldString.replace("\\", "\\\\").replace("'", "\\'")
    					.replace("\n", "\\n").replace("\r", "\\r")
    					.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    			String eventToFire;

    			// The whole field text is sent on every change, not just the edit. Typing it's
    			// sends string: 'it\'s'.
    			eventToFire = String.format("DD.Controller.sendEvent('nativeKeyboardEvent', {event:'%s', string: '%s'} );", "textInput",fieldString);
    			BridgeManager.NotifyGame(eventToFire );
			}

    		// count is the number of characters about to be replaced and after is the length of
    		// their replacement, so both checks compare the field length after the edit with
    		// the cap. A cap of 0 means no cap. With a cap of 10, replacing all 12 characters
    		// of the field by 3 sends hideMaxTextWarning.
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    			int newLength = s.length() - count + after;
    			// Check for max characters
				if( maxInputCharacters > 0 && newLength >= maxInputCharacters ) {
					String eventToFire = String.format("DD.Controller.sendEvent('nativeKeyboardEvent', {event:'%s'} );", "maxTextWarning");
    				BridgeManager.NotifyGame(eventToFire );
    			}
    			if (maxInputCharacters > 0 && s.length() >= maxInputCharacters && newLength < maxInputCharacters) {
    				String eventToFire =  String.format("DD.Controller.sendEvent('nativeKeyboardEvent', {event:'%s'} );", "hideMaxTextWarning");
    				BridgeManager.NotifyGame(eventToFire);
                }
 			}

    		@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
        };
        keyboard.addTextChangedListener(textWatcher);
	}
}
