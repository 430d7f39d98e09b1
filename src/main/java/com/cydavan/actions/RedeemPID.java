/*
 * Sends a pending deep-link pid to the game as a redeemPID event script, adding cid when one is
 * present. It then clears the consumed values so the event is sent only once.
 */
package com.cydavan.actions;

import com.cydavan.components.DeepLinkHandler;
import com.cydavan.components.bridge.BridgeManager;

public class RedeemPID extends Action{

	@Override
	public void run() {
		if(DeepLinkHandler.getInstance().pid != null){
			if(DeepLinkHandler.getInstance().cid != null){
				BridgeManager.NotifyGame("DD.Controller.sendEvent('redeemPID', {pID: '" + escapeJs(DeepLinkHandler.getInstance().pid) + "', cid: '" + escapeJs(DeepLinkHandler.getInstance().cid) +"'});");
				DeepLinkHandler.getInstance().cid = null;
			}
			else{
				BridgeManager.NotifyGame("DD.Controller.sendEvent('redeemPID', {pID: '" + escapeJs(DeepLinkHandler.getInstance().pid) + "'});");
			}
			DeepLinkHandler.getInstance().pid = null;
		}
		
		finished();
	}

	// keep deep link values inside the single-quoted script string
	private static String escapeJs(String value){
		// Backslashes are escaped first so the ones added for quotes and newlines are not doubled.
		// For example, it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
}
