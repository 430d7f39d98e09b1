/*
 * Collects timestamped log lines in one shared TextView, created lazily on the first getInstance
 * call, which getLogs hands out for display.
 */
package com.cydavan.modules.test;

import android.os.Build;
import android.widget.TextView;

import com.cydavan.MainApplication;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class TestLog {
    private static TestLog instance;
    private TextView textView;

    private TestLog() {
        textView = null;
        // MainApplication's context must already be available before the first getInstance call.
        textView = new TextView(MainApplication.getContext());
    }

    public static TestLog getInstance() {
        if (instance == null) {
            instance = new TestLog();
        }
        return instance;
    }

    public void writeLog(String message) {
        String datetime;
        // API 26 and up writes the date with slashes and older devices with dashes, so entries
        // look different across versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            datetime = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss").format(LocalDateTime.now());
        } else {
            datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }
        // Each entry ends in a newline, so appended entries show one per line.
        String logEntry = "[" + datetime + "] " + message + "\n";
        textView.append(logEntry);
    }

    public TextView getLogs() {
        return textView;
    }
}
