/*
 * Collects log lines in memory in one shared instance made on the first getInstance call. update
 * appends a line, and getAllLogs returns every line followed by a newline, or an empty string when
 * none were added.
 */
package com.cydavan.modules.testview;

import android.util.Log;

import java.util.ArrayList;

public class ConsoleLogViewer {
    static ConsoleLogViewer instance;

    private ArrayList<String> logs = new ArrayList<>();

    public static ConsoleLogViewer getInstance() {
        if(instance == null ){
            instance = new ConsoleLogViewer();
        }
        return instance;
    }

    public String getAllLogs() {
        StringBuffer allLogs = new StringBuffer();
        try {
            for(int idx = 0; idx < logs.size(); idx++) allLogs.append(logs.get(idx)+"\n");
        } catch(Exception e) {
            Log.d("[ConsoleLogViewer]", e.toString());
        }
        Log.d("[RETVAL]", allLogs.toString());
        return allLogs.toString();
    }

    public synchronized void update(String log){
        logs.add(log);
        updateUI();
    }

    private void updateUI() {
        if(logs.isEmpty()) return;

        int LOG_COUNT = 5;
        StringBuffer burffer = new StringBuffer();
        if(logs.size() > LOG_COUNT) {
            // With more than five entries only the newest five are taken: for seven entries the
            // loop reads indexes 2 to 6.
            for(int idx = logs.size() - LOG_COUNT; idx < logs.size(); idx++) burffer.append(logs.get(idx)+"\n");
        } else {
            for(int idx = 0; idx < logs.size(); idx++) burffer.append(logs.get(idx)+"\n");
        }
    }
}
