/*
 * Process-wide singleton that supplies rotating loading messages from string-array resources. It
 * holds one current list and a cursor into it. setLoadingText switches between the indicator and
 * progress-bar lists, setIsDownloading swaps in the resource-download list or restores the list
 * for the current state, and getLoadingText returns the current entry and advances the cursor with
 * wrap-around. Lists start at a random entry, except the download list, which starts at its first
 * entry. The constructor reads resources through MainApplication's context, so that context must
 * exist before the first getInstance call.
 */
package com.cydavan.modules.overlay.overlayV2;

import android.content.res.Resources;

import com.cydavan.MainApplication;
import com.cydavan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class LoadingTextV2 {
	
	public enum LOADING_TEXT_STATE {
		INDICATOR, PROGRESSBAR
	};

	private static final String TAG = "LoadingTextV2";
	private static LoadingTextV2 instance;
	private List<String> textList;
	private Random textRandom;
	private int textListIndex = 0;
	private Resources res;
	private boolean isDownloading = false;
	/**
	 * Starts as PROGRESSBAR to match the list the constructor loads.
	 */
	private LOADING_TEXT_STATE loadingState = LOADING_TEXT_STATE.PROGRESSBAR;

	private LoadingTextV2() {
		super();

		instance = this;

		res = MainApplication.getContext().getResources();
		textList = new ArrayList<String>(Arrays.asList(res.getStringArray(R.array.loading_progressbar_string_array)));
		textRandom = new Random();
		// nextInt needs a positive bound, so each string array used here must hold at least one
		// entry.
		textListIndex = textRandom.nextInt(textList.size());
	}

	public static LoadingTextV2 getInstance() {
		// The second null check inside the lock stops two threads that both passed the first check
		// from each building an instance.
		if (null == instance) {
			synchronized (LoadingTextV2.class) {
				if (null == instance) {
					instance = new LoadingTextV2();
				}
			}
		}

		return instance;
	}

	public void setLoadingText(LOADING_TEXT_STATE state) {
		// Repeating the current state returns early and keeps the list and cursor, so the rotation
		// does not restart.
		if (loadingState == state) {
			return;
		} else {
			loadingState = state;
		}

		switch (state) {
		case INDICATOR:
			textList = new ArrayList<String>(Arrays.asList(res.getStringArray(R.array.loading_indicator_string_array)));
			break;
		case PROGRESSBAR:
			textList = new ArrayList<String>(
					Arrays.asList(res.getStringArray(R.array.loading_progressbar_string_array)));
			break;
		}
		textListIndex = textRandom.nextInt(textList.size());
	}

	/**
	 * The download list overrides the state's list until this is called again with false.
	 */
	public void setIsDownloading(boolean value) {
		isDownloading = value;

		// The download list keeps this 0 and starts at its first message; the other branch
		// replaces it with a random start.
		textListIndex = 0;

		if (isDownloading) {
			textList = new ArrayList<String>(
					Arrays.asList(res.getStringArray(R.array.resource_download_string_array)));
		} else {
			switch (loadingState) {
			case INDICATOR:
				textList = new ArrayList<String>(
						Arrays.asList(res.getStringArray(R.array.loading_indicator_string_array)));
				break;
			case PROGRESSBAR:
				textList = new ArrayList<String>(
						Arrays.asList(res.getStringArray(R.array.loading_progressbar_string_array)));
				break;
			}

			textListIndex = textRandom.nextInt(textList.size());
		}
	}

	public String getLoadingText() {
		if (null == textList) {
			// A single space is returned instead of null, so callers can put the result straight
			// into a text view.
			return " ";
		}

		// 현재 문구를 반환하고 다음 문구로 인덱스를 넘긴다
		int currentIndex = textListIndex;
		// Example with 3 entries: cursor 2 returns entry 2 and wraps the cursor to 0; cursor 0
		// returns entry 0 and moves to 1.
		if (textListIndex < (textList.size() - 1)) {
			textListIndex++;
		} else {
			textListIndex = 0;
		}
		return textList.get(currentIndex);
	}

}
