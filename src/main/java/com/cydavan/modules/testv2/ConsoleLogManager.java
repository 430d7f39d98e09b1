/*
 * Keeps every logged message in memory and mirrors the latest five in a ConsoleLog overlay added
 * to the activity's decor view. The single shared instance comes from getInstance. Messages logged
 * while no overlay exists are only stored, so show must run before anything appears on screen. The
 * text is put together on the caller's thread and handed to the UI thread for display.
 */
package com.cydavan.modules.testv2;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cydavan.MainApplication;

import java.util.ArrayList;

public class ConsoleLogManager {
    private ArrayList<String> logs = new ArrayList<>();
    private ConsoleLog consoleLog;

    static ConsoleLogManager instance;

    public static ConsoleLogManager getInstance() {
        if (instance == null) {
            instance = new ConsoleLogManager();
        }
        return instance;
    }

    /**
     * Joins every stored message, each followed by a newline, and also writes the result to the
     * debug log.
     */
    public String getAllLogs() {
        StringBuffer retval = new StringBuffer();
        try {
            for (int i = 0; i < logs.size(); i++) {
                retval.append(logs.get(i) + "\n");
            }
        } catch (Exception e) {
            Log.d("[ConsoleLogManager", e.toString());
        }

        Log.d("[RETVAL]", retval.toString());
        return retval.toString();
    }

    public void show() {
        Activity activity = MainApplication.getActivity();

        activity.runOnUiThread(()->{
            if (consoleLog == null) {
                consoleLog = new ConsoleLog(activity);
                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(5, 5, 5, 5);
                // The overlay is added once and never removed. hide only makes it invisible, so
                // later calls to show reuse it.
                decorView.addView(consoleLog, layoutParams);
            }
            consoleLog.setVisibility(View.VISIBLE);
        });
    }

    public void hide(){
        MainApplication.getActivity().runOnUiThread(()->{
            if(consoleLog == null) return;

            consoleLog.setVisibility(View.INVISIBLE);
        });
    }

    public synchronized void update(String message) {
        logs.add(message);
        updateUI();
    }

    private void updateUI() {

        if (consoleLog == null) return;

        if (logs.isEmpty()) return;

        StringBuffer buffer = new StringBuffer();

        // With seven messages the loop starts at index 2 and shows indices 2 to 6. With five or
        // fewer, all of them are shown.
        if (logs.size() > 5) {
            for (int i = logs.size() - 5; i < logs.size(); i++) {
                buffer.append(logs.get(i) + "\n");
            }
        } else {
            for (int i = 0; i < logs.size(); i++) {
                buffer.append(logs.get(i) + "\n");
            }
        }
        String msg = buffer.toString();

        MainApplication.getActivity().runOnUiThread(()->
                consoleLog.updateUI(msg));

    }
}
