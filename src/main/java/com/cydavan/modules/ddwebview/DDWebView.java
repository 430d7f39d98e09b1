/*
 * Concrete ReactWebView container that can be created through any of the three standard view
 * constructors and gets its activity and context later through init.
 */
package com.cydavan.modules.ddwebview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.cydavan.modules.datamodules.Arguments;

/**
 * Made to make our webview based classes inherit functions
 */
public class DDWebView extends ReactWebView {
    /**
     * Both fields stay null until init is called, because no constructor sets them.
     */
    protected Context context;
    protected Activity activity;
    public DDWebView(Context context) {
        super(context);
    }
    public DDWebView(Context context, AttributeSet attr) {
        super(context, attr);
    }
    public DDWebView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    /**
     * Call this after construction and before any code reads activity or context.
     */
    public void init(Activity activity, Context context){
        this.activity = activity;
        this.context = context;
    }
    @Override
    public void handleMessage(String message){
        Arguments.createMap().putString("message", message);
    }

    @Override
    public void handleError(String error) {
        Arguments.createMap().putString("message", error);
    }
}
