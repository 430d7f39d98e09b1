/*
 * Builds a vertical test panel with two titled sections of buttons: one for ad setup and rewarded
 * video, and one for ad consent. Each button sends a fixed JSON string to the shared
 * DoubledownBridge instance when tapped. The string holds a "command" of "op", an "action" name
 * and a "params" object. The panel only sends these messages and never reads a result back.
 */
package com.cydavan.modules.testv2;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.bridge.DoubledownBridge;

public class UIMeta extends LinearLayout {

	/**
	 * Set from the constructor, but the sections below are built from the constructor argument
	 * directly, so nothing in this class reads this field.
	 */
	Context context;

	public UIMeta(Context context) {
		super(context);

		this.context = context;
		setOrientation(LinearLayout.VERTICAL);

		SetIronSource(context);
	}

	/**
	 * Builds the sections in order, and each UIContent collects its rows before it is added, so
	 * the first section sits above the second.
	 */
	private void SetIronSource(Context context) {
		UIContent ironSourceContent = new UIContent(context, "IronSource");

		UIItem item = null;

		// A single item variable is reused: each row is a new UIItem, added to its section before
		// the variable is reassigned.
		item = new UIItem(context);
		item.initWithButtonView("Init AD", 2, (View v) -> {
			String obj = "{\"command\":\"op\",\"action\":\"initAd\",\"params\":{\"uid\":\"0000000000000-0000000\"}}";
			DoubledownBridge.getInstance().dispatchMessage(obj);
		});
		ironSourceContent.addContentView(item);

		item = new UIItem(context);
		item.initWithButtonView("Show Rewarded Video", 2, (View v) -> {
			String obj = "{\"command\":\"op\",\"action\":\"showRewardedVideo\",\"params\":{\"placementName\":\"default\",\"serverParams\":{\"param\":\"test\"}}}";
			DoubledownBridge.getInstance().dispatchMessage(obj);
		});
		ironSourceContent.addContentView(item);

		item = new UIItem(context);
		item.initWithButtonView("Has Rewarded", 2, (View v) -> {
			String obj = "{\"command\":\"op\",\"action\":\"hasRewardedVideo\",\"params\":{}}";
			DoubledownBridge.getInstance().dispatchMessage(obj);
		});
		ironSourceContent.addContentView(item);

		addView(ironSourceContent);

		UIContent googleAdConsentContent = new UIContent(context, "Google AD Consent");

		item = new UIItem(context);
		item.initWithButtonView("Google Consent Request", 2, (View v) -> {
			String obj = "{\"command\":\"op\",\"action\":\"initAd\",\"params\":{\"uid\":\"0000000000000-0000000\"}}";
			DoubledownBridge.getInstance().dispatchMessage(obj);
		});
		googleAdConsentContent.addContentView(item);

		item = new UIItem(context);
		item.initWithButtonView("Init Google UMP", 2, (View v) -> {
			String obj = "{\"command\":\"op\",\"action\":\"initGoogleUMPForUpdate\",\"params\":{}}";
			DoubledownBridge.getInstance().dispatchMessage(obj);
		});
		googleAdConsentContent.addContentView(item);

		item = new UIItem(context);
		// The dispatch happens as soon as the button is tapped; the wait named in the label is
		// left to the tester and is not enforced here.
		item.initWithButtonView("Google Consent Update(5sec after pressing \u2018Init Google UMP\u2019). ", 2, (View v) -> {
			String obj = "{\"command\":\"op\",\"action\":\"updateGoogleAdConsent\",\"params\":{}}";
			DoubledownBridge.getInstance().dispatchMessage(obj);
		});
		googleAdConsentContent.addContentView(item);

		addView(googleAdConsentContent);
	}
}
