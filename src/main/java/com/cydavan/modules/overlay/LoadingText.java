package com.cydavan.modules.overlay;

import android.content.res.Resources;

import com.cydavan.MainApplication;
import com.cydavan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Process-wide singleton that supplies loading messages. It starts with the progress bar list.
 */
public class LoadingText {
    private static final String TAG = "LoadingTextV2";

    public enum LOADING_TEXT_STATE {INDICATOR, PROGRESSBAR}

    private int textListIndex = 0;
    private LOADING_TEXT_STATE loadingState = LOADING_TEXT_STATE.PROGRESSBAR;

    /**
     * Reads resources when the instance is created, so MainApplication's context must already be
     * available at the first getInstance().
     */
    private Resources res = MainApplication.getContext().getResources();
    private List<String> textList = new ArrayList<>(Arrays.asList(res.getStringArray(R.array.loading_progressbar_string_array)));
    private Random textRandom = new Random();

    private LoadingText() {
        // Starts at a random message; an empty string array makes nextInt throw.
        textListIndex = textRandom.nextInt(textList.size());
    }

    public static LoadingText getInstance() {
        return Holder.instance;
    }

    public void setLoadingText(LOADING_TEXT_STATE state) {
        // The same state keeps the current list and position.
        if (this.loadingState == state) {
            return;
        } else {
            this.loadingState = state;
        }

        switch (state) {
            case PROGRESSBAR:
                textList = new ArrayList<>(Arrays.asList(res.getStringArray(R.array.loading_progressbar_string_array)));
                break;
            case INDICATOR:
                textList = new ArrayList<>(Arrays.asList(res.getStringArray(R.array.loading_indicator_string_array)));
                break;
            default:
                break;
        }
        textListIndex = textRandom.nextInt(textList.size());
    }

    public String getLoadingText() {
        if (textList == null) return " ";

        int currentIndex = textListIndex;
        // Cycles in order and wraps after the last entry; for example, with size 3 starting at 1:
        // 1, 2, 0, 1.
        if (currentIndex < textList.size() - 1) {
            textListIndex++;
        } else {
            textListIndex = 0;
        }
        String returnText = textList.get(currentIndex);
        return returnText;
    }

    /**
     * The holder class creates the instance lazily on the first getInstance(), and the JVM makes
     * that creation thread-safe.
     */
    private static class Holder {
        static final LoadingText instance = new LoadingText();
    }
}
