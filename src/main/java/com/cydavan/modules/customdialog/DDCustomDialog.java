/*
 * Shows a message overlay inflated from custom_dialog_view and added directly into the activity's
 * decor view rather than as a platform dialog. Callers construct it, fill it with setTitle,
 * setMessage and addButton, then call show, which also makes the web view swallow all touches.
 * hide only sets the overlay to GONE and lets the web view handle touches again. Each button
 * reports its action and params to the callback given with it.
 */
package com.cydavan.modules.customdialog;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavan.MainActivity;
import com.cydavan.R;
import com.cydavan.modules.datamodules.Callback;
import app.webview.WebViewWrapper;
import app.bridge.DoubledownBridge;
import com.cydavan.modules.utils.FontUtils;
import com.cydavan.modules.utils.RenderTypeHelper;
import com.cydavan.modules.utils.RenderSize;
import netutil.CommonUtils;

/**
 * Sorry dialog - > Custom dialog
 */
public class DDCustomDialog {
    /**
     * Panel width in pixels, set in init and reused by addButton to size the buttons.
     */
    private int width = 0;
    private final Activity activity;
    private FrameLayout rootLayout;

    public DDCustomDialog( Activity activity ) {
        this.activity = activity;
        init();
    }

    private void init() {

        LayoutInflater mInflater = LayoutInflater.from( activity );

        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();

        rootLayout = (FrameLayout) mInflater.inflate( R.layout.custom_dialog_view, root, false);

        LinearLayout backGround = (LinearLayout) rootLayout.findViewById( R.id.custom_dialog_loyout_of_background );

        FrameLayout.LayoutParams backGroundParam = (FrameLayout.LayoutParams) backGround.getLayoutParams();
        RenderSize size = RenderTypeHelper.getSize();
        // Width starts from the main render height and is widened by 1.2 on non-pad devices. For
        // example, a height of 600 gives a panel 720 pixels wide and 600 high.
        width = size.main.height;
        if ( !RenderTypeHelper.isPad() ) {
            width = Float.valueOf( width * 1.2f ).intValue();
        }
        backGroundParam.width = width;
        backGroundParam.height = size.main.height;

        // In portrait the panel is rotated 90 degrees and keeps the width and height computed
        // above.
        if ( CommonUtils.equalsSafe( ((MainActivity)activity).getOrientation(), "portrait" ) ) {
            backGroundParam.height = size.main.height;
            backGround.setRotation( 90 );
        }

        backGround.setLayoutParams( backGroundParam );

        ImageView imgView = (ImageView) rootLayout.findViewById(R.id.custom_dialog_icon);
        imgView.setImageResource(R.drawable.icon_sorry);
    }

    /**
     * Adds the overlay on every call, so call show once per instance: adding a view that already
     * has a parent throws, and hide does not detach it.
     */
    public void show() {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        root.addView( rootLayout );

        WebViewWrapper webviewHollder = DoubledownBridge.getInstance().getWebView();
        if ( webviewHollder == null ) return;

        View webview = webviewHollder.getView();
        if ( webview == null ) return;
        // Returning true consumes every touch, so the web view beneath cannot react while the
        // overlay is up.
        webview.setOnTouchListener( ( v, event )-> {
            return true;
        });
    }

    void hide() {
        rootLayout.setVisibility( View.GONE );

        WebViewWrapper webviewHollder = DoubledownBridge.getInstance().getWebView();
        if ( webviewHollder == null ) return;

        View webview = webviewHollder.getView();
        if ( webview == null ) return;
        webview.setOnTouchListener( ( v, event )-> {
            return false;
        });
    }

    /**
     * Looks up the view and loads the font on every call. setMessage differs only in its target
     * view and scaled size, 18 instead of 20.
     */
    public void setTitle( String title ) {
        TextView titleView = (TextView) rootLayout.findViewById( R.id.custom_dialog_title );
        // Font load
        Typeface tf = FontUtils.getFont( "fonts/LeagueSpartan-Regular.ttf" );
        titleView.setTypeface(tf);
        titleView.setTextSize( FontUtils.scaleFont(20) );
        titleView.setText( title );
    }
    
    public void setMessage( String message ) {
        TextView titleView = (TextView) rootLayout.findViewById( R.id.custom_dialog_message );
        // Font load
        Typeface tf = FontUtils.getFont( "fonts/LeagueSpartan-Regular.ttf" );
        titleView.setTypeface(tf);
        titleView.setTextSize( FontUtils.scaleFont(18) );
        titleView.setText( message );

    }

    /**
     * Appends buttons in call order. The listener passes the clicked button's action and params to
     * callback, which must be non-null by the time a click happens.
     */
    public void addButton( String displayName, String action, Object params, Callback callback ) {

        CustomButton button = new CustomButton( activity, displayName, action, params );
        button.setOnClickListener( v -> {

            if ( v instanceof CustomButton ) {
                CustomButton btn = (CustomButton) v;
                callback.invoke( btn.action, btn.params );
            }
        });

        LinearLayout layoutOfButton = (LinearLayout) rootLayout.findViewById( R.id.custom_dialog_layout_of_button );
        // Each slot is a quarter of the panel. With a width of 720 a button is 720/4 - 20 = 160
        // wide and 90 high, and its two 10-pixel margins bring it back to 180, so four buttons
        // span the panel.
        int buttonLayoutWidth = Float.valueOf( width / 4f ).intValue() - 20;
        int buttonLayoutheight = Float.valueOf( width / 8f ).intValue();
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams( buttonLayoutWidth, buttonLayoutheight );
        layoutParams.leftMargin = 10;
        layoutParams.rightMargin = 10;
        layoutOfButton.addView( button, layoutParams );
    }


    /**
     * Carries the action and params handed back to the callback; name becomes the label.
     */
    class CustomButton extends Button {

        final String name;
        final String action;
        final Object params;
        CustomButton( Activity activity, String name, String action, Object params ) {
            super( activity );
            this.name = name;
            this.action = action;
            this.params = params;
            init();
        }

        /**
         * Called from the constructor after the fields are assigned, so name is already set for
         * the label.
         */
        void init() {
            setText( name );
            setTextSize( FontUtils.scaleFont(12) );
            Typeface tf = FontUtils.getFont( "fonts/LeagueSpartan-SemiBold.ttf" );
            setTypeface(tf);
            setBackgroundResource( R.drawable.btn_states );
        }
    }
}
