/*
 * Shows the log TextView from the TestLog singleton in a scrolling white pane, with a back button
 * and a button that writes the log text to a private app file. The log view may already sit in
 * another parent, so it is detached before being moved into this panel's ScrollView each time the
 * panel is built.
 */
package com.cydavan.modules.test;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydavan.R;
import com.cydavan.modules.datamodules.Callback;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class TestViewForLog extends TestViewBase {

    private final String TAG = "TestViewForLog";

    public TestViewForLog(Activity _activity) {
        super(_activity);
    }

    @Override
    protected void init(){
        super.init();
        initLeft();
        initCenter();
        initRight();
    }

    private void initLeft(){

        LinearLayout view = layout.findViewById(R.id.left_layout_of_test_view);

        view.addView(new TestButton(activity, "back", new Callback() {
            @Override
            public void invoke(Object... _param) {
                hide();
            }
        }));

    }

    private void initCenter(){

        LinearLayout view = layout.findViewById(R.id.center_of_test_view);

        ScrollView scrollView = new ScrollView(activity);
        // Fills the center column so the log can scroll over the full column height.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        scrollView.setBackgroundColor(Color.WHITE);

        // Any failure getting or moving the log is only written to logcat, and the empty
        // ScrollView is still added.
        try {

            TextView log = TestLog.getInstance().getLogs();

            // A View can have only one parent; adding it while still attached elsewhere would
            // throw IllegalStateException.
            if(log.getParent() != null){
                ((ViewGroup) log.getParent()).removeView(log);
            }

            scrollView.addView(log);

        } catch (Exception e){
            Log.d(TAG, "Exception ::: " + e.toString());
        }

        view.addView(scrollView);

    }

    private void initRight(){

        LinearLayout view = layout.findViewById(R.id.right_layout_of_test_view);

        view.addView(new TestButton(activity, "save log", new Callback() {
            @Override
            public void invoke(Object... _param) {

                try {
                    // MODE_PRIVATE replaces any earlier errorLog.txt in the app's files directory
                    // rather than appending to it.
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(activity.openFileOutput("errorLog.txt", Activity.MODE_PRIVATE));
                    // Writes the log text as it stands at click time.
                    outputStreamWriter.write(TestLog.getInstance().getLogs().getText().toString());
                    outputStreamWriter.close();
                    Toast.makeText(activity.getApplicationContext(),"save log in /data/data/com.cydavan.test/files/errorLog.txt",Toast.LENGTH_SHORT).show();
                } catch (FileNotFoundException e) {
                    Log.d(TAG, "Exception ::: " + e.toString());
                } catch (IOException e) {
                    Log.d(TAG, "Exception ::: " + e.toString());
                } catch (Exception e) {
                    Log.d(TAG, "Exception ::: " + e.toString());
                }
            }
        }));

    }

}
