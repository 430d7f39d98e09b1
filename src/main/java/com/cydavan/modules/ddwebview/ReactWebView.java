/*
 * Abstract FrameLayout base that passes the standard view constructors to FrameLayout and requires
 * subclasses to supply message and error handlers.
 */
package com.cydavan.modules.ddwebview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Abstract base for our webview containers; subclasses handle messages and errors.
 */
abstract public class ReactWebView extends FrameLayout {
    /**
     * Layout params that fill the parent in both directions, for children that must cover the
     * whole container.
     */
    protected final static FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );

    protected ReactWebView(Context context) {
        super(context);
    }
    protected ReactWebView(Context context, AttributeSet attr) {
        super(context, attr);
    }
    protected ReactWebView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }


    /**
     * Subclasses decide what to do with each message; DDWebView is one implementation.
     */
    abstract public void handleMessage(String message);
    abstract public void handleError(String error);
}
