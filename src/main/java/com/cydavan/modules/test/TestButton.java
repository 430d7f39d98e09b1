/*
 * Button showing a title and forwarding each click to a caller-supplied Callback.
 */
package com.cydavan.modules.test;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.cydavan.modules.datamodules.Callback;

public class TestButton extends Button {

    TestButton(Activity _activity){
        super(_activity);
    }
    public TestButton(Activity _activity, String _title, Callback _callback){
        super(_activity);
        setText(_title);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here this is the anonymous listener, not the button, so the callback receives
                // the listener.
                _callback.invoke(this);
            }
        });
    }

}
